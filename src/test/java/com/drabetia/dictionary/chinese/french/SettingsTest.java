/*
 * Walks every Settings row as a user would, checking the preference keys each one writes and the
 * intents the link rows start. It then checks that pressing back finishes with RESULT_OK and that
 * main, once it receives that result and resumes, applies the new values. Main is paused before
 * Settings opens, so the later resume is the point where the values are read again.
 */
package com.drabetia.dictionary.chinese.french;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends OnlineAppTest {

	/** Settings stores each choice, opens its pages, mail, store, share and about links; back passes the ads step and refreshes the main screen. */
	@Test
	public void settingsStoreChoicesAndBackRefreshesMain() {
		start();
		// Pausing main here means the resume at the end reloads the preferences.
		controller.pause();
		Settings s = openSettings();
		View root = s.getWindow().getDecorView();
		tap(root, "Chinese script");
		tapInDialog("Traditional");
		tap(root, "Suggestion order");
		tapInDialog("Pinyin first");
		tap(root, "Highlight matches");
		tap(root, "Show pinyin");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(s);
		// The single "Chinese script" choice writes both the details key and the overview key.
		assertEquals("cht", prefs.getString("details", null));
		assertEquals("cht", prefs.getString("overview", null));
		assertEquals("py", prefs.getString("suggest", null));
		assertFalse(prefs.getBoolean("show_highlight", true));
		assertFalse(prefs.getBoolean("show_phonetic", true));
		// hide-app is pro only: for others the row offers to remove ads
		tap(root, "Hide the app corner");
		assertEquals("Remove ads", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Dismissing the dialog leaves the hide_app preference unwritten.
		assertFalse(prefs.contains("hide_app"));

		tap(root, "Tips");
		GeneralInfo tips = Robolectric.buildActivity(GeneralInfo.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// The tips screen shows the tips_text string as one exact TextView.
		assertTrue(find(tips.getWindow().getDecorView(), s.getString(R.string.tips_text)) != null);
		tap(root, "Acknowledgements");
		assertEquals(R.layout.ack, shadowOf(s).getNextStartedActivity().getIntExtra("layout", 0));
		tap(root, "Feedback");
		assertEquals("mailto:support@example.com", shadowOf(s).getNextStartedActivity().getDataString());
		tap(root, "Rate this app");
		assertEquals("https://example.com/store?id=" + s.getPackageName(), shadowOf(s).getNextStartedActivity().getDataString());
		tap(root, "Share");
		tapInDialog("E-mail");
		Intent mail = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("store?id=" + s.getPackageName()));
		tap(root, "About");
		tapInDialog("About us");
		assertEquals("https://example.com/", shadowOf(s).getNextStartedActivity().getDataString());

		// Back has to get past the ads step before Settings finishes.
		s.onBackPressed();
		waitFor(s::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// The result is given to main by hand; only RESULT_OK and an empty intent are needed here.
		shadowOf(main).receiveResult(new Intent(main, Settings.class), Activity.RESULT_OK, new Intent());
		controller.resume();
		// After the resume, MainFragment's static fields carry the new values.
		assertEquals("py", MainFragment.SUGGEST);
		assertEquals("cht", MainFragment.setting_overview);
		assertFalse(MainFragment.show_highlight);
		waitFor(() -> rows().contains("你好 (interj.)"));
	}
}
