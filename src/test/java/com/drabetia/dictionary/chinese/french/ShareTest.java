/*
 * Tests sharing and store promotion through the app's real activities under Robolectric. The
 * assertions look at views, the default shared preferences, the static DetailsFragment.fb_params
 * and the intents the activities start. Each test calls start() first and then uses helpers and
 * fields inherited from OnlineAppTest, such as main, controller, openDetails and idle(). The order
 * of steps inside each test matters. The package-manager entries are added before a details
 * activity is rebuilt, and the started-activity queue is cleared before the store link is read.
 */
package com.drabetia.dictionary.chinese.french;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class ShareTest extends OnlineAppTest {

	/** An entry goes to Facebook through the sign-in, and to Twitter only once Twitter is installed. */
	@Test
	public void shareEntryOnFacebookAndTwitter() {
		start();
		ResultDetails d = openDetails("chat", "chat");
		// This is checked before any Twitter package is registered, so it records the starting
		// state that the rebuild below changes.
		assertEquals(View.GONE, d.findViewById(R.id.twit_word).getVisibility());
		d.findViewById(R.id.fb_word).performClick();
		assertTrue(DetailsFragment.fb_params.getString("caption").startsWith("猫 [māo] / chat"));
		// The Facebook stub's authorize finishes at once with a token, so this single click is
		// enough for access_token to land in the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(d).contains("access_token"));

		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		pm.installPackage(twitter);
		ResolveInfo composer = new ResolveInfo();
		composer.activityInfo = new ActivityInfo();
		composer.activityInfo.packageName = twitter.packageName;
		composer.activityInfo.name = "Composer";
		// The resolver entry is keyed on a plain-text ACTION_SEND intent. Its activity name,
		// Composer, is what the tweet's component is compared with further down.
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), composer);
		// A fresh ResultDetails is built from the same intent after the Twitter entries exist. The
		// old d is replaced, not refreshed.
		d = Robolectric.buildActivity(ResultDetails.class, d.getIntent()).setup().get();
		idle();
		assertEquals(View.VISIBLE, d.findViewById(R.id.twit_word).getVisibility());
		d.findViewById(R.id.twit_word).performClick();
		Intent tweet = shadowOf(d).getNextStartedActivity();
		assertEquals("Composer", tweet.getComponent().getClassName());
		String text = tweet.getStringExtra(Intent.EXTRA_TEXT);
		// Passing text as the assertion message makes a failure print the whole tweet.
		assertTrue(text, text.contains("猫 [māo]") && text.endsWith("store?id=" + d.getPackageName()));
	}

	/** The rate prompt comes with the 15th lookup and opens the store; the cross-promotion panel opens the store link. */
	@Test
	public void ratePromptAfterLookupsAndPanelOpensStore() {
		start();
		type("chat");
		for (int i = 1; i <= 15; i++) {
			row("chat").performClick();
			idle();
			// pause().resume() runs between lookups. The null check after the 14th pass means the
			// dialog must first appear during the 15th.
			controller.pause().resume();
			if (i == 14)
				assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate this app", shadowOf(rate).getTitle());
		// Clearing the queue ensures the next started activity read below is the one the positive
		// button starts.
		shadowOf(main).clearNextStartedActivities();
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("https://example.com/store?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("rated", false));

		main.findViewById(R.id.sell_panel_click).performClick();
		assertEquals("https://example.com/store?id=com.example.phrasebook", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
