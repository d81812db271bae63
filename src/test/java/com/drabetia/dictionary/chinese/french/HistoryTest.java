/*
 * Exercises search history at two levels: through the UI, where lookups are recorded, listed on
 * the empty search screen and edited in History, and directly on HistoryDBHelper. Both tests share
 * MainFragment.historyDB, which start() makes available. History is opened from the intent main
 * queued, and a word tapped there returns to main through receiveResult.
 */
package com.drabetia.dictionary.chinese.french;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class HistoryTest extends AppTest {

	/** Lookups are counted; an empty box shows the latest 8 in simplified; History searches again, reorders, deletes and clears (confirmed). */
	@Test
	public void historyRecordsListsReordersDeletesAndClears() {
		start();
		// Seven stored words plus the lookups below push the count past 8, which makes the "Show
		// all history" row appear.
		for (String w : new String[] { "un", "deux", "trois", "quatre", "cinq", "six", "sept" })
			MainFragment.historyDB.insert(w);
		// 学习 is opened twice, once through xue and once through xi2, and stays one record (8).
		// Looking up chat adds a ninth.
		lookUp("xue", "学习 (v.)", 8);
		lookUp("xi2", "学习 (v.)", 8);
		lookUp("chat", "猫 (n.)", 9);
		search().setQuery("", false);
		waitFor(() -> rows().contains("Show all history"));
		// Newest first: 猫 and then 学习, each followed by its count line, then the seeded words from
		// the latest one back.
		assertEquals(asList("猫", "searched once", "学习", "searched 2 times", "sept"), rows().subList(0, 5));
		// The latest 8 words with one count line each give 16 rows, and the "Show all history" row
		// makes 17.
		assertEquals(17, rows().size());

		row("Show all history").performClick();
		History history = openHistory();
		assertEquals("History (9)", ((TextView) history.findViewById(R.id.result_title)).getText().toString());
		DragSortListView list = (DragSortListView) history.findViewById(R.id.historyList);
		menuEdit(history);
		// Moves 猫 from the top to position 2, which leaves 学习 at row 0.
		list.moveItem(0, 2);
		idle();
		list.getChildAt(0).findViewById(R.id.del).performClick();
		assertEquals("Delete \"学习\"?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		menuEdit(history);
		// After the move and the deletion, 8 words remain in the new order.
		assertEquals(asList("sept", "猫", "six", "cinq"), words().subList(0, 4));
		assertEquals(8, words().size());

		// a tapped word is handed back to BravoDict, which searches it again
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		// DragSortListView wraps each row
		((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
		assertTrue(history.isFinishing());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(history).getResultIntent());
		waitFor(() -> rows().contains("猫 (n.)"));
		assertEquals("猫", search().getQuery().toString());

		// Opens History a second time, this time through the main menu.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(main).findItem(R.id.history_option));
		history = openHistory();
		menuEdit(history);
		history.findViewById(R.id.btn_clear).performClick();
		confirm();
		// Clearing, once confirmed, empties the table and closes History.
		assertEquals(0, MainFragment.historyDB.checkHistoryNum());
		assertTrue(history.isFinishing());
	}

	/** HistoryDBHelper: counts ignore case and "(...)", newest first, apostrophes kept, reorder and delete by the stored text. */
	@Test
	public void historyDBCountsOrderQuotesAndDelete() {
		start();
		HistoryDBHelper db = MainFragment.historyDB;
		// Starts from an empty table so that only the four inserts below count.
		db.clear();
		db.insert("l'eau");
		// The "(v.)" is dropped; history() shows display/index, so the display is simplified 学习
		// and the stored index is traditional 學習.
		db.insert("學習 (v.)");
		// Matches l'eau regardless of case, so the count becomes 2 and the later spelling L'EAU is
		// shown.
		db.insert("L'EAU");
		db.insert("chat");
		assertEquals(asList("chat 1", "L'EAU 2", "学习/學習 1"), history(db));
		// get(1) is L'EAU; after the update it sorts above chat.
		db.updateHistory(db.query().get(1), 10);
		assertEquals(asList("L'EAU 2", "chat 1", "学习/學習 1"), history(db));
		// insert2 leaves chat at the top with a count of 0.
		db.insert2("chat");
		assertEquals("chat 0", history(db).get(0));
		// The apostrophe is passed doubled, and the record is still found. 學習 is removed by its
		// traditional index text.
		db.delete("l''eau");
		db.delete("學習");
		assertEquals(asList("chat 0"), history(db));
	}

	/**
	 * Waits until the stored count reaches recorded, then takes the details start that the tap
	 * queued, so the next lookup and openHistory find the queue empty.
	 */
	private void lookUp(String text, String entry, int recorded) {
		type(text);
		row(entry).performClick();
		waitFor(() -> MainFragment.historyDB.checkHistoryNum() == recorded);
		shadowOf(main).getNextStartedActivityForResult();
	}

	/**
	 * Peeks rather than takes, so the intent stays queued for the result given later.
	 */
	private History openHistory() {
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(History.class.getName(), intent.getComponent().getClassName());
		History history = Robolectric.buildActivity(History.class, intent).setup().get();
		idle();
		return history;
	}

	private static RoboMenu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private static void menuEdit(History history) {
		history.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(history).findItem(R.id.edit_option));
		idle();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The words the main screen's history would show, as stored now. */
	private static List<String> words() {
		List<String> words = new ArrayList<>();
		for (SearchResultList w : MainFragment.historyDB.query2())
			words.add(w.getDisplayWord());
		return words;
	}

	/**
	 * Formats each record as "display/index count"; the display part is left out when it equals
	 * the index.
	 */
	private static List<String> history(HistoryDBHelper db) {
		List<String> rows = new ArrayList<>();
		for (SearchResultList w : db.query())
			rows.add((w.getDisplayWord().equals(w.getIndexWord()) ? "" : w.getDisplayWord() + "/") + w.getIndexWord() + " " + w.getCount());
		return rows;
	}
}
