/*
 * Base class for the app's Robolectric tests. It puts the app's static state back to that of a
 * fresh install before each test and closes the databases afterwards. It launches the main
 * activity the way the launcher does. Its helpers type into the search bar, read result rows and
 * menu dialogs, and poll the main looper until a condition holds. Work moves through the main
 * looper and background threads, so every check goes through waitFor or idle instead of asserting
 * at once.
 */
package com.drabetia.dictionary.chinese.french;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.drabetia.dictionary.chinese.french.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does and waits on the main looper; statics reset per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ActivityController<BravoDict> controller;
	protected BravoDict main;

	/**
	 * Static fields keep their values from one test to the next, so each one the app uses is reset
	 * to its initial state. Otherwise a test would start as pro or with an open database left by
	 * an earlier test.
	 */
	@Before
	public void resetStatics() {
		MainFragment.pro = false;
		MainFragment.first_load = false;
		MainFragment.hide = false;
		MainFragment.start_db = true;
		MainFragment.dbConnect = null;
		MainFragment.historyDB = null;
		MainFragment.biller = null;
		MainFragment.fb = null;
		MainFragment.DB_PATH = null;
		MainFragment.chosen_translate = null;
		MainFragment.currentActivity = null;
		Settings.finish_handler = null;
		DetailsFragment.fb_params = null;
		// Makes the remove-ads item unowned in IabHelper's test store; billing tests switch it on
		// when they need it.
		IabHelper.setOwnedForTest("remove_ads", false);
		// the phone's free storage; a test of a full phone registers less
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
	}

	@After
	public void closeDatabases() {
		// The database connections are static and would otherwise stay open into the next test.
		if (MainFragment.dbConnect != null)
			MainFragment.dbConnect.close();
		if (MainFragment.historyDB != null)
			MainFragment.historyDB.close();
	}

	/** Opens BravoDict from the launcher and waits until its search bar is ready. */
	protected BravoDict start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(BravoDict.class, launch).setup();
		main = controller.get();
		// Start-up counts as done only once the search bar accepts input, the splash view is gone
		// and the result list shows rows.
		waitFor(() -> search().isEnabled() && BravoDict.splash.getVisibility() == View.GONE && rows().size() > 0);
		return main;
	}

	protected SearchView search() {
		return (SearchView) main.getSupportActionBar().getCustomView().findViewById(R.id.search_view);
	}

	/** Types into the search bar and waits until the rows change (row() waits for the row it taps). */
	protected List<String> type(String text) {
		List<String> before = rows();
		search().setQuery(text, false);
		// Waits for the rows to differ from those before typing. Text that leaves the rows
		// unchanged therefore ends in a timeout.
		waitFor(() -> rows().size() > 0 && !rows().equals(before));
		return rows();
	}

	/** The visible texts of the main result list, in order. */
	protected List<String> rows() {
		List<String> texts = new ArrayList<>();
		texts(main.findViewById(R.id.resultList), texts);
		return texts;
	}

	protected static void texts(View v, List<String> out) {
		// Hidden views and everything under them are skipped, so only what the user would see is
		// collected.
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		// A TextView with text is collected as one entry. Empty TextViews are skipped and not
		// searched further, and other groups are walked depth-first.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * The clickable result row whose texts include text, once the rows show it: a search still under way
	 * for the text typed before may show its rows first.
	 */
	protected View row(String text) {
		View[] found = new View[1];
		try {
			// The one-element array lets the lambda hand the found row out, because lambdas may
			// capture only effectively final variables.
			waitFor(() -> (found[0] = shownRow(text)) != null);
		} catch (AssertionError e) {
			// Replaces the bare timeout with the text looked for and the rows then on screen.
			throw new AssertionError("no row " + text + " in " + rows());
		}
		return found[0];
	}

	private View shownRow(String text) {
		// The result list's first child holds the row views, and each row's texts are gathered
		// from its own subtree.
		ViewGroup list = (ViewGroup) ((ViewGroup) main.findViewById(R.id.resultList)).getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			List<String> t = new ArrayList<>();
			texts(v, t);
			// Only children with a tag count. The texts are joined with spaces, so a match may
			// span several TextViews of the same row.
			if (v.getTag() != null && String.join(" ", t).contains(text))
				return v;
		}
		return null;
	}

	/** The items of the menu dialog opened last. */
	protected static List<String> dialogItems() {
		// Idles first so that a dialog opened by the last click is already showing.
		idle();
		List<String> items = new ArrayList<>();
		Adapter adapter = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add(adapter.getItem(i).toString());
		return items;
	}

	protected static void idle() {
		// The sleep gives background threads time to post their results before the next idle or
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}
	}

	/** Idles the main looper until done holds, for at most about 15 seconds. */
	protected static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 1000; i++) {
			idle();
			try {
				// A RuntimeException from the check, such as a view not yet in place, counts as
				// not done, and polling goes on.
				if (done.getAsBoolean())
					return;
			} catch (RuntimeException e) {
			}
		}
		throw new AssertionError("timed out");
	}
}
