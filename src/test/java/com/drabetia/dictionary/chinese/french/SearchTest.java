/*
 * Covers the search path from several sides: typed queries and the grouped rows they produce under
 * different preferences, tapping index words, combined "+" searches, and MyDBHelper.searchForText
 * called directly. It also checks the helpers that drop accents, place tone marks, convert
 * traditional to simplified characters and pass keys to the input method. Results are compared as
 * row texts or, through groups, as "flag nature[words]" strings.
 */
package com.drabetia.dictionary.chinese.french;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

public class SearchTest extends AppTest {

	/** French (accents ignored), pinyin and Chinese list their matches, grouped in the "suggest" order, with highlight and phonetics per settings. */
	@Test
	public void searchAsYouTypeGroupsMatchesPerSettings() {
		start();
		// With default settings French comes before Pinyin; each group starts with its title row,
		// and each entry row is followed by a "[pinyin] definition" line.
		assertEquals(asList("French", "chat", "cheval", "Chine", "Pinyin", "吃醋 (v.)",
				"[chī cù] être jaloux / (lit.) manger du vinaigre / (fig.) être jaloux en amour"), type("ch"));
		// The "ch" typed in chat is one highlighted span.
		assertEquals(1, colored(row("chat")));
		// ÉTUD matches étudier because both case and accents are ignored.
		assertEquals(asList("学 (v.)", "[xué] étudier / apprendre / imiter / see also 學習|学习[xue2 xi2]", "学习 (v.)",
				"[xué xí] apprendre / étudier / see also 學|学[xue2]"), type("ÉTUD"));
		assertEquals(asList("马 (n.)", "[mǎ] cheval / CL:匹[pi3]", "马上 (adv.)",
				"[mǎ shàng] immédiatement / tout de suite / (lit.) sur le cheval"), type("ma3"));
		// A traditional character typed in is listed in simplified form.
		assertEquals(asList("猫 (n.)", "[māo] chat / CL:隻|只[zhi1]"), type("貓"));
		// a pinyin index word shows as "tone marks / word": the match is coloured in the word
		type("x");
		Spanned xue = (Spanned) ((TextView) row("xué / xue2").findViewById(R.id.word)).getText();
		// In "xué / xue2" the highlight starts at 6, which is the x of xue2 after the "xué / "
		// prefix.
		assertEquals(6, xue.getSpanStart(xue.getSpans(0, xue.length(), ForegroundColorSpan.class)[0]));
		// as Settings leaves them: pinyin first, no highlight, no phonetics
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("suggest", "py")
				.putBoolean("show_highlight", false).putBoolean("show_phonetic", false).commit();
		// Pausing and resuming makes main read the changed preferences again.
		controller.pause().resume();
		// The Pinyin group now comes first and the bracketed pinyin is gone.
		assertEquals(asList("Pinyin", "吃醋 (v.)", "être jaloux / (lit.) manger du vinaigre / (fig.) être jaloux en amour",
				"French", "chat", "cheval", "Chine"), type("ch"));
		assertEquals(0, colored(row("chat")));
	}

	/** Tapping an index word lists its entries; a word with a single entry opens ResultDetails. */
	@Test
	public void tappingIndexWordListsEntriesOrOpensSingleEntry() {
		start();
		type("b");
		row("bonjour").performClick();
		// bonjour has three entries, each followed by its detail line, which makes six rows.
		waitFor(() -> rows().size() == 6 && !rows().contains("bien"));
		assertEquals(asList("你好 (interj.)", "您好 (interj.)", "早上好 (interj.)"), asList(rows().get(0), rows().get(2), rows().get(4)));
		type("ch");
		row("chat").performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent details = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ResultDetails.class.getName(), details.getComponent().getClassName());
		// The single entry travels as a HashMap extra whose "word" is 猫.
		assertEquals("猫", ((HashMap<?, ?>) details.getSerializableExtra("result")).get("word"));
	}

	/** On a large screen, the single entry opens in the details pane beside the results. */
	@Test
	@Config(qualifiers = "large")
	public void singleEntryOpensInDetailsPaneOnLargeScreen() {
		start();
		type("ch");
		row("chat").performClick();
		waitFor(() -> "猫".contentEquals(((TextView) main.findViewById(R.id.mainWord)).getText()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** "a+b" gives each term its own titled group; a term with no match shows the no-result row. */
	@Test
	public void combinedSearchGivesEachTermItsGroup() {
		start();
		assertEquals(asList("bonjour", "你好 (interj.)", "[nǐ hǎo] bonjour / salut", "您好 (interj.)", "[nín hǎo] bonjour (forme polie)",
				"早上好 (interj.)", "[zǎo shang hǎo] bonjour (le matin)", "chat", "猫 (n.)", "[māo] chat / CL:隻|只[zhi1]", "zzz", "No result"),
				type("bonjour+chat+zzz"));
	}

	/** MyDBHelper.searchForText: prefix, exact word, single letter, pinyin, both scripts, several words, "+" and no match. */
	@Test
	public void searchForTextFollowsIndexRules() {
		start();
		MyDBHelper db = MainFragment.dbConnect;
		// The flag is 1 for a normal search; the nature is the group title.
		assertEquals("1French[chat cheval Chine] 1Pinyin[吃醋]", groups(db.searchForText("ch", -1, "fr")));
		// The full word Chat lists its entry 貓 instead of index words, while a single letter still
		// lists index words.
		assertEquals("1French[貓]", groups(db.searchForText("Chat", -1, "fr")));
		assertEquals("1French[aimer ami amour apprendre] 1Pinyin[愛]", groups(db.searchForText("a", -1, "fr")));
		assertEquals("1Pinyin[馬 馬上]", groups(db.searchForText("ma3", -1, "fr")));
		// a look-up by language code matches the word exactly
		assertEquals("-1[馬 馬上]", groups(db.searchForText("ma3", 1, "fr")));
		// A character in either script gives a Mixture group of traditional entries.
		assertEquals("1Mixture[學 學習]", groups(db.searchForText("學", -1, "fr")));
		assertEquals("1Mixture[學 學習]", groups(db.searchForText("学", -1, "fr")));
		// several words keep the entries holding all of them
		assertEquals("1Mixture[學習]", groups(db.searchForText("学习", -1, "fr")));
		assertEquals("1Pinyin[你好]", groups(db.searchForText("ni3 hao3", -1, "fr")));
		assertEquals("1French[吃醋]", groups(db.searchForText("Être jal", -1, "fr")));
		// Spaces around "+" are trimmed; each term gets flag 0 and its own group, and zzz gets an
		// empty one.
		assertEquals("0bonjour[你好 您好 早上好] 0chat[貓] 0zzz[]", groups(db.searchForText("bonjour + chat+zzz", -1, "fr")));
		// A single term with no match returns no groups at all.
		assertEquals("", groups(db.searchForText("zzz", -1, "fr")));
	}

	/** SearchResultList: accents dropped one for one, tone digits turned into marks on the right vowel. */
	@Test
	public void accentsAndToneMarks() {
		assertEquals("Etudier a l'ecole, naive", SearchResultList.removeAccents("Étudier à l'école, naïve"));
		// Tones 1 to 4 become marks and 5 drops its digit. "u:" and "v" become ü. m2 has no vowel
		// and is kept as typed.
		assertEquals("Zhōng guó gǒu liú lǜ nǚ shang r m2",
				new SearchResultList(0, "", "", "", "Zhong1 guo2 gou3 liu2 lu:4 nv3 shang5 r5 m2", "").getPinyinSound());
		// getPinyinTone marks the index word ma3 as mǎ and leaves a word with no tone digit
		// unchanged.
		assertEquals("mǎ", new SearchResultList(0, "ma3", "ma3", 1).getPinyinTone());
		assertEquals("être", new SearchResultList(0, "être", "etre", 1).getPinyinTone());
	}

	/** SearchInput leaves a typed key to the input method first, so the view does not take it before. */
	@Test
	public void searchInputLeavesKeysToTheInputMethod() {
		SearchInput input = new SearchInput(RuntimeEnvironment.getApplication());
		// The key is not consumed here and no text is entered.
		assertFalse(input.onKeyPreIme(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals("", input.getText().toString());
	}

	/** MyDBHelper.tradToSimpChinese: after loadDictionary each traditional character maps to its simplified one. */
	@Test
	public void tradToSimpConvertsEachCharacter() {
		start();
		assertEquals("学习 中国 猫马上, 你好 abc", MainFragment.dbConnect.tradToSimpChinese("學習 中國 貓馬上, 你好 abc"));
	}

	/**
	 * Uses the entry's characters when the index word is empty, otherwise the display word.
	 */
	private static String groups(SearchResults[] results) {
		StringBuilder s = new StringBuilder();
		for (SearchResults r : results) {
			s.append(s.length() > 0 ? " " : "").append(r.getFlag()).append(r.getNature()).append("[");
			for (SearchResultList w : r.getList())
				s.append(s.charAt(s.length() - 1) == '[' ? "" : " ").append(w.getIndexWord().isEmpty() ? w.getCht() : w.getDisplayWord());
			s.append("]");
		}
		return s.toString();
	}

	/** The number of highlighted parts in a result row's word. */
	private static int colored(View row) {
		CharSequence word = ((TextView) row.findViewById(R.id.word)).getText();
		return word instanceof Spanned ? ((Spanned) word).getSpans(0, word.length(), ForegroundColorSpan.class).length : 0;
	}
}
