/*
 * Runs under the large-screen qualifier, where tapping a result fills the details pane inside the
 * main activity instead of starting ResultDetails. The test then checks that searches launched
 * from that pane, and from the flash cards it starts, end up as queries in the main search box.
 * FlashCard is still a separate activity, and its result goes straight back to main.
 */
package com.drabetia.dictionary.chinese.french;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class LargeScreenTest extends AppTest {

	/** Results and details side by side; searches from the details pane and its cards run in the main pane. */
	@Test
	@Config(qualifiers = "large")
	public void detailsPaneBesideResults() {
		start();
		type("学习");
		row("学习").performClick();
		idle();
		// No activity is started, because the details are shown in main's own pane.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("学习", ((TextView) main.findViewById(R.id.mainWord)).getText().toString());
		ViewGroup senses = (ViewGroup) main.findViewById(R.id.explanation_container);
		// The first sense row is child 1 of the container here.
		assertEquals("1. apprendre", ((TextView) senses.getChildAt(1).findViewById(R.id.explanation)).getText().toString());

		senses.getChildAt(1).findViewById(R.id.search).performClick();
		idle();
		// Item 0 searches the sense text "apprendre" in the same window, so main keeps running and
		// the query changes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(main.isFinishing());
		assertEquals("apprendre", search().getQuery().toString());
		waitFor(() -> rows().contains("学 (v.)"));

		// the cards open as a dialog sized for the tablet
		main.findViewById(R.id.card_word).performClick();
		Intent cards = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<FlashCard> controller = Robolectric.buildActivity(FlashCard.class, cards).setup();
		FlashCard card = controller.get();
		WindowManager.LayoutParams window = card.getWindow().getAttributes();
		// Four fifths of 480 by half of 640, which gives a 384 by 320 window.
		assertEquals(480 * 8 / 10, window.width);
		assertEquals(640 / 2, window.height);
		controller.windowFocusChanged(true);
		RoboMenu menu = new RoboMenu(card);
		card.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		card.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.search_option));
		idle();
		// Item 1 searches the whole word 学习.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Main started the cards itself here, so it receives their result directly.
		shadowOf(main).receiveResult(cards, Activity.RESULT_OK, shadowOf(card).getResultIntent());
		assertEquals("学习", search().getQuery().toString());
	}
}
