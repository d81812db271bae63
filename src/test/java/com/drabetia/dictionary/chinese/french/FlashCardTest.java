/*
 * Drives the flash-card flow end to end: a lookup opens ResultDetails, its card button starts
 * FlashCard, and the test then checks the pages, the page dots and the copy and search menus. Each
 * activity is built from the intent the previous one started, and each result is handed back with
 * receiveResult, so every hop from main to details to cards and back is explicit. The card field
 * is shared with the helpers, so menu and filledDot work only after the test has set it.
 */
package com.drabetia.dictionary.chinese.french;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FlashCardTest extends AppTest {

	/**
	 * The FlashCard under test; the test sets it before any helper reads it.
	 */
	private FlashCard card;

	/** The card button opens one page per character with its pinyin and dots; its menus copy or search. */
	@Test
	public void cardsShowEachCharacterAndReturnSearches() {
		start();
		type("学习");
		row("学习").performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		ResultDetails details = Robolectric.buildActivity(ResultDetails.class, request).setup().get();
		waitFor(() -> details.findViewById(R.id.wrapper).getVisibility() == View.VISIBLE);
		details.findViewById(R.id.card_word).performClick();
		Intent cards = shadowOf(details).getNextStartedActivityForResult().intent;
		ActivityController<FlashCard> controller = Robolectric.buildActivity(FlashCard.class, cards).setup();
		card = controller.get();
		// Focus is given the way a shown window would get it, and the pages are read only after
		// this and the idle that follows.
		controller.windowFocusChanged(true);
		idle();
		List<String> pages = new ArrayList<>();
		// Each page contributes its character and then its pinyin, so two pages give four strings
		// in page order.
		texts(card.findViewById(R.id.viewpager), pages);
		assertEquals(Arrays.asList("学", "xué", "习", "xí"), pages);
		// Dot 0 is filled while the first page is current.
		assertEquals(0, filledDot());

		((ViewPager) card.findViewById(R.id.viewpager)).setCurrentItem(1);
		idle();
		assertEquals(1, filledDot());
		// On page 1 the single-character choice names 习, the second names the whole word, and
		// Cancel closes the dialog.
		assertEquals(Arrays.asList("Copy \"习\"", "Copy \"学习\"", "Cancel"), menu(R.id.copy_option));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("习", ((ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("\"习\" copied to the clipboard", ShadowToast.getTextOfLatestToast());

		assertEquals(Arrays.asList("Search \"习\"", "Search \"学习\"", "Search \"学\", \"习\"", "Cancel"), menu(R.id.search_option));
		// Item 2 searches the characters separately; its result is checked below as the combined
		// query 学+习.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		// the search goes back through the details to the main screen
		shadowOf(details).receiveResult(cards, Activity.RESULT_OK, shadowOf(card).getResultIntent());
		// The details screen passes the card's searchWord extra on unchanged.
		assertEquals("学+习", shadowOf(details).getResultIntent().getStringExtra("searchWord"));
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		// A "+" query gives each character its own group, so both 学 (v.) and 习 show as rows.
		waitFor(() -> rows().contains("学 (v.)") && rows().contains("习") && search().getQuery().toString().equals("学+习"));
	}

	/** Opens a menu from the action bar and returns its items. */
	private List<String> menu(int option) {
		RoboMenu menu = new RoboMenu(card);
		card.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		card.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(option));
		return dialogItems();
	}

	/**
	 * Returns the index of the dot drawn from circle_fill, or -1 if none is. The two-dot check
	 * holds because 学习 has two characters.
	 */
	private int filledDot() {
		ViewGroup dots = (ViewGroup) card.findViewById(R.id.indicatorHolder);
		assertEquals(2, dots.getChildCount());
		for (int i = 0; i < dots.getChildCount(); i++)
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.circle_fill)
				return i;
		return -1;
	}
}
