/*
 * Base class for tests that need named network types and that reach Settings and ResultDetails
 * through taps, as a user would. The helpers build each started activity from the intent main or a
 * dialog queued, and then idle. tap finds a view by its exact text, climbs to something clickable
 * and clicks it, routing list rows through their AdapterView.
 */
package com.drabetia.dictionary.chinese.french;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A phone on the mobile network (the app reads network type names), with Settings and details reached as a user does. */
public abstract class OnlineAppTest extends AppTest {

	/**
	 * Runs before each test and writes the WIFI or MOBILE name straight into each NetworkInfo's
	 * private field.
	 */
	@Before
	public void nameNetworks() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo())
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
	}

	/** Taps the main menu's settings item and opens the Settings it starts. */
	protected Settings openSettings() {
		RoboMenu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.setting_option));
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		Settings s = Robolectric.buildActivity(Settings.class, intent).setup().get();
		idle();
		return s;
	}

	/** Types word, taps its row and opens the details it starts. */
	protected ResultDetails openDetails(String word, String row) {
		type(word);
		row(row).performClick();
		// The details start can arrive after the lookup finishes, so the method waits until the
		// intent is queued before taking it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ResultDetails d = Robolectric.buildActivity(ResultDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		return d;
	}

	/** Clicks the view (its list item, or its nearest clickable parent) showing exactly text under root. */
	protected static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null)
			throw new AssertionError("no " + text);
		// Climbs parents until it reaches a clickable view or a direct child of a list.
		while (!v.isClickable() && !(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		// A list row is clicked through its AdapterView with its position and id, so the list's
		// item-click listener fires; a plain performClick on the row would not trigger it.
		if (v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int i = list.getPositionForView(v);
			list.performItemClick(v, i, list.getItemIdAtPosition(i));
		} else
			v.performClick();
		idle();
	}

	/** The same in the window of the dialog opened last. */
	protected static void tapInDialog(String text) {
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search that returns the first TextView, in child order, whose text equals text
	 * exactly, or null.
	 */
	protected static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
