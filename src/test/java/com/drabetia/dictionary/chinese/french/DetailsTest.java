/*
 * Checks the details screen end to end. open() searches a word on the main screen, taps its row
 * and builds ResultDetails from the intent main started for a result. Each test then reads the
 * headword, the sense rows and the menus those rows open. The "details" preference decides which
 * script is shown first, and tapping the headword switches it. Search items finish the details
 * with a "searchWord" result that searched() sends back to main. Sound tests script
 * ShadowMediaPlayer so that each reading either plays or never prepares, which exercises the
 * fall-back to text-to-speech.
 */
package com.drabetia.dictionary.chinese.french;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class DetailsTest extends AppTest {

	private Intent request;
	private ResultDetails details;

	/** The headword in the chosen script, pinyin, part of speech, numbered senses; a tap switches script. */
	@Test
	public void detailsShowTheEntryAndTheHeadwordSwitchesScript() {
		// With "ts" the traditional form is shown first, even though the simplified word was
		// typed.
		setting("ts");
		open("学习");
		assertEquals("學習", text(R.id.mainWord));
		assertEquals("Traditional", text(R.id.subtitle));
		assertEquals("xué xí", text(R.id.pinyin));
		assertEquals("verb", text(R.id.pos).trim());
		// Several senses are titled "Meanings" and numbered. The third shows a "see also"
		// reference in its raw trad|simp[pin] form.
		assertEquals(Arrays.asList("Meanings", "1. apprendre", "2. étudier", "3. see also 學|学[xue2]"), senses());
		// Each tap on the headword toggles between the two scripts and updates the subtitle.
		details.findViewById(R.id.mainWord).performClick();
		assertEquals("学习", text(R.id.mainWord));
		assertEquals("Simplified", text(R.id.subtitle));
		details.findViewById(R.id.mainWord).performClick();
		assertEquals("學習", text(R.id.mainWord));
	}

	/** Copy menus put text on the clipboard with a toast; a search menu sends the word back to the main screen. */
	@Test
	public void copyAndSearchFromDetails() {
		open("学习");
		// The headword's copy menu offers the word, the tone-marked pinyin, the numbered pinyin
		// and Cancel, in that order, so pick(1) copies the marked pinyin.
		assertEquals(Arrays.asList("Copy \"学习\"", "Copy \"xué xí\"", "Copy \"xue2 xi2\"", "Cancel"), menu(details.findViewById(R.id.copy_word)));
		pick(1);
		assertEquals("xué xí", clipboard());
		assertEquals("\"xué xí\" copied to the clipboard", ShadowToast.getTextOfLatestToast());
		// sense(1) is the first sense, because row 0 holds the "Meanings" title.
		menu(sense(1).findViewById(R.id.copy));
		pick(0);
		assertEquals("apprendre", clipboard());
		assertEquals("Meaning 1 copied to the clipboard", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Search \"apprendre\"", "Cancel"), menu(sense(1).findViewById(R.id.search)));
		// Picking the search item sends "apprendre" back to the main screen. Main then puts it in
		// the search bar and shows its results, including the entry 学 (v.).
		assertEquals("apprendre", searched(0));
		assertEquals("apprendre", search().getQuery().toString());
		waitFor(() -> rows().contains("学 (v.)"));
	}

	/** The sound button plays the reading; a failed player falls back to speech after the voice data check. */
	@Test
	public void soundPlaysAndFallsBackToSpeech() throws Exception {
		String headword = "http://translate.google.com/translate_tts?q=" + URLEncoder.encode("學習", "UTF-8") + "&ie=UTF-8&tl=zh-CN";
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// the headword's reading can be fetched; the others never answer
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(500, source.equals(DataSource.toDataSource(headword)) ? 0 : -1));
		open("学习");
		tap(details.findViewById(R.id.sound));
		waitFor(() -> players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(View.VISIBLE, details.findViewById(R.id.sound).getVisibility());

		sense(1).findViewById(R.id.sound).performClick();
		// While the sense's reading is being prepared, its loading indicator replaces the sound
		// button.
		assertEquals(View.VISIBLE, sense(1).findViewById(R.id.soundLoading).getVisibility());
		// A player error brings the sound button back and starts the voice data check with request
		// code 4, from which the fall-back to speech continues.
		players.get(1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(View.VISIBLE, sense(1).findViewById(R.id.sound).getVisibility());
		ShadowActivity.IntentForResult check = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		assertEquals(4, check.requestCode);
		// French is made available before the check's result arrives, so the speech engine accepts
		// the French text.
		ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
		shadowOf(details).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The pending sense is spoken only after the engine reports successful initialisation.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("apprendre", tts.getLastSpokenText());
	}

	/** Senses with examples show the sample button; it opens Examples with the word and translation highlighted. */
	@Test
	public void sampleButtonOpensHighlightedExamples() {
		open("学习");
		assertEquals(View.VISIBLE, sense(1).findViewById(R.id.sample).getVisibility());
		// The "see also" sense has no example, so its sample button is gone.
		assertEquals(View.GONE, sense(3).findViewById(R.id.sample).getVisibility());
		sense(1).findViewById(R.id.sample).performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		// Examples receives the word and the sense joined by "|" and shows them in the title with
		// spaces around the bar.
		assertEquals("学习|apprendre", intent.getStringExtra("word"));
		Examples examples = Robolectric.buildActivity(Examples.class, intent).setup().get();
		assertEquals("学习 | apprendre", examples.getTitle().toString());
		List<String> lines = new ArrayList<>();
		texts(examples.findViewById(R.id.examples_container), lines);
		assertEquals(Arrays.asList("Example", "我想学习法语。", "Je veux apprendre le français."), lines);
		assertEquals("学习", highlighted(examples, 1));
		assertEquals("apprendre", highlighted(examples, 2));
	}

	/** Classifiers: trad|simp[pin] offers the shown script first, then the other and the pinyin; one-script ones offer one. */
	@Test
	public void classifierMenusFollowTheShownScript() {
		setting("st");
		open("猫");
		assertEquals(Arrays.asList("Meaning", "chat", "Classifier", "隻|只[zhi1]"), senses());
		// With "st" the simplified form 只 comes first, then the traditional 隻, then the pinyin, so
		// pick(2) copies "zhi1".
		assertEquals(Arrays.asList("Copy \"只\"", "Copy \"隻\"", "Copy \"zhi1\"", "Cancel"), menu(sense(3).findViewById(R.id.copy)));
		pick(2);
		assertEquals("zhi1", clipboard());
		details.findViewById(R.id.mainWord).performClick();
		// After switching to traditional, the classifier items swap their order to follow the
		// shown script.
		assertEquals(Arrays.asList("Search \"隻\"", "Search \"只\"", "Search \"zhi1\"", "Cancel"), menu(sense(3).findViewById(R.id.search)));
		assertEquals("只", searched(1));

		// main is still running from the first open, so this search reuses it instead of starting
		// again.
		open("朋友");
		assertEquals(Arrays.asList("Meanings", "1. ami", "2. amie", "Classifiers", "1. 個|个[ge4]", "2. 位[wei4]"), senses());
		// A classifier with only one script, 位, offers one word, its pinyin and Cancel.
		assertEquals(Arrays.asList("Copy \"位\"", "Copy \"wei4\"", "Cancel"), menu(sense(5).findViewById(R.id.copy)));
		assertEquals(Arrays.asList("Search \"个\"", "Search \"個\"", "Search \"ge4\"", "Cancel"), menu(sense(4).findViewById(R.id.search)));
		assertEquals("个", searched(0));
	}

	/** (lit.) / (fig.) senses leave the meanings for their own sections, each with its own menus and reading. */
	@Test
	public void literalAndFigurativeSensesHaveTheirOwnSections() throws Exception {
		List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Every reading is given a preparation delay of -1, so no player ever finishes preparing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(500, -1));
		open("吃醋");
		// Senses marked (lit.) or (fig.) leave the "Meaning" section for "Literal sense" and
		// "Figurative sense" sections of their own.
		assertEquals(Arrays.asList("Meaning", "être jaloux", "Literal sense", "manger du vinaigre", "Figurative sense", "être jaloux en amour"), senses());
		tap(details.findViewById(R.id.sound));
		sense(3).findViewById(R.id.sound).performClick();
		// The literal sense's player is the third created, and it is still preparing its French
		// reading.
		assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(2).getState());
		assertEquals(DataSource.toDataSource("http://translate.google.com/translate_tts?q=manger+du+vinaigre&ie=UTF-8&tl=fr"), players.get(2).getDataSource());
		menu(sense(3).findViewById(R.id.copy));
		pick(0);
		assertEquals("manger du vinaigre", clipboard());
		assertEquals("Literal sense copied to the clipboard", ShadowToast.getTextOfLatestToast());
		// A multi-word sense offers one search item listing every word. The word sent back joins
		// them with "+".
		assertEquals(Arrays.asList("Search \"être\", \"jaloux\", \"en\", \"amour\"", "Cancel"), menu(sense(5).findViewById(R.id.search)));
		assertEquals("être+jaloux+en+amour", searched(0));

		open("马上");
		// 马上 has only a literal sense, so no "Figurative sense" section follows.
		assertEquals(Arrays.asList("Meanings", "1. immédiatement", "2. tout de suite", "Literal sense", "sur le cheval"), senses());
	}

	/** "see also trad|simp[pin]" copies and searches only the referenced word, in the shown script. */
	@Test
	public void seeAlsoSearchesTheReferencedWord() {
		setting("st");
		open("学习");
		// A "see also" reference copies only the referenced word in the shown script. The toast
		// names the meaning number.
		assertEquals(Arrays.asList("Copy \"学\"", "Cancel"), menu(sense(3).findViewById(R.id.copy)));
		pick(0);
		assertEquals("学", clipboard());
		assertEquals("Meaning 3 copied to the clipboard", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.mainWord).performClick();
		assertEquals(Arrays.asList("Search \"學\"", "Cancel"), menu(sense(3).findViewById(R.id.search)));
		assertEquals("學", searched(0));
	}

	private void setting(String details) {
		// commit() writes the preference synchronously, so the details read it when they open.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("details", details).commit();
	}

	/** Looks the word up, taps its entry row and opens the details the main screen asked for. */
	private void open(String word) {
		if (main == null)
			start();
		type(word);
		row(word).performClick();
		// Taking the started intent consumes it, so the next open() reads the request made by the
		// next tap.
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		details = Robolectric.buildActivity(ResultDetails.class, request).setup().get();
		// The wrapper becomes visible once the entry has loaded, and the text and sense checks
		// rely on that.
		waitFor(() -> details.findViewById(R.id.wrapper).getVisibility() == View.VISIBLE);
	}

	private String text(int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	/** The section titles and senses, in order. */
	private List<String> senses() {
		List<String> out = new ArrayList<>();
		ViewGroup body = (ViewGroup) details.findViewById(R.id.explanation_container);
		for (int i = 0; i < body.getChildCount(); i++) {
			List<String> row = new ArrayList<>();
			texts(body.getChildAt(i), row);
			// Only the first text of each row is kept. That is the section title or the sense text
			// with its number, which leaves out buttons and other texts.
			out.add(row.get(0));
		}
		return out;
	}

	/** Row n of the senses (row 0 is the first title). */
	private View sense(int n) {
		return ((ViewGroup) details.findViewById(R.id.explanation_container)).getChildAt(n);
	}

	/** Taps a button and returns the items of the menu it opens. */
	private List<String> menu(View button) {
		button.performClick();
		return dialogItems();
	}

	private void pick(int item) {
		// clickOnItem runs the dialog's listener as a tap would, and idle() lets its effects, such
		// as a toast or the clipboard write, complete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private String clipboard() {
		return ((ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	/** Picks a search item: the details finish with it, and the main screen gets it as the user returns. */
	private String searched(int item) {
		pick(item);
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		String word = shadowOf(details).getResultIntent().getStringExtra("searchWord");
		// The result is passed to main with the original request, as on returning from details, so
		// main applies the search word.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		idle();
		return word;
	}

	/** Taps the headword's sound button once the players are ready (until then a tap does nothing). */
	private static void tap(View sound) {
		// Clicks repeatedly until the button hides. A click before the players are ready leaves
		// the button visible, so the loop keeps clicking.
		waitFor(() -> sound.performClick() && sound.getVisibility() != View.VISIBLE);
	}

	/** The highlighted part of an example's line (the title and a divider come first). */
	private static String highlighted(Activity activity, int line) {
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.examples_container);
		Spanned text = (Spanned) ((TextView) container.getChildAt(line + 1).findViewById(R.id.explanation)).getText();
		// Only the first ForegroundColorSpan is read, which holds the highlighted word or sense.
		ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}
}
