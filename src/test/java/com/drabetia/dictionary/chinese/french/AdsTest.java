/*
 * Checks the ads flow for users with and without pro. The first test, for a non-pro user, checks
 * banners in the main and details screens, the interstitial made when Settings closes, and that
 * the ads step only releases Settings once the main screen is gone. The second test writes the
 * "noads" file before starting, so the app starts as pro. It then checks that the banners, the
 * remove-ads menu item, the Settings row and the interstitial are all absent.
 */
package com.drabetia.dictionary.chinese.french;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

public class AdsTest extends OnlineAppTest {

	@Before
	public void noInterstitialYet() {
		// static, so it would outlive the test that made it
		ReflectionHelpers.setStaticField(BravoDict.class, "interstitial_adview", null);
	}

	/** A user without pro gets banners in main and details, and an interstitial when Settings closes. */
	@Test
	public void nonProGetsBannersAndInterstitial() {
		start();
		assertBanner(main, true);
		assertBanner(openDetails("chat", "chat"), true);
		closeSettings();
		assertNotNull(ReflectionHelpers.getStaticField(BravoDict.class, "interstitial_adview"));
		// the ads step reached after main is gone only lets Settings go on
		int[] finished = { 0 };
		// Replaces Settings' finish handler with a counter, so the test can see how often the ads
		// step lets Settings finish.
		Settings.finish_handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				finished[0]++;
			}
		};
		// The handler is read before the main screen is destroyed, so the message can still be
		// sent to it afterwards.
		Handler ads = BravoDict.show_ads_handler;
		controller.pause().stop().destroy();
		ads.sendMessage(new Message());
		idle();
		// Exactly one call shows the ads step passed control on to Settings once, with no
		// interstitial shown in between.
		assertEquals(1, finished[0]);
	}

	/** For pro users ("noads" holding "T"): no banner, no remove-ads item or row, no interstitial. */
	@Test
	public void proGetsNoAds() throws Exception {
		// "noads" holding "T" must exist before start(), because the app reads it while starting
		// up; the pro assertion that follows depends on it.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("noads", 0)) {
			out.write("T".getBytes());
		}
		start();
		assertTrue(MainFragment.pro);
		assertBanner(main, false);
		ResultDetails d = openDetails("chat", "chat");
		assertBanner(d, false);
		// A standalone MenuBuilder lets the fragment's create and prepare callbacks run outside an
		// action bar, so the item's visibility can be read directly.
		MenuBuilder menu = new MenuBuilder(d);
		DetailsFragment f = (DetailsFragment) d.getSupportFragmentManager().findFragmentById(R.id.details_fragment);
		f.onCreateOptionsMenu(menu, d.getSupportMenuInflater());
		f.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.remove_ads_option).isVisible());
		Settings s = closeSettings();
		// The "Remove ads" text sits inside a row, and hiding that parent row is how the option
		// disappears.
		assertEquals(View.GONE, ((View) find(s.getWindow().getDecorView(), "Remove ads").getParent()).getVisibility());
		assertNull(ReflectionHelpers.getStaticField(BravoDict.class, "interstitial_adview"));
	}

	private static void assertBanner(android.app.Activity activity, boolean shown) {
		// The banner counts as shown only when its container is visible and holds exactly one
		// PublisherAdView. Both checks must agree with the value of shown.
		ViewGroup ad = (ViewGroup) activity.findViewById(R.id.adView);
		assertEquals(shown, ad.getVisibility() == View.VISIBLE);
		assertEquals(shown, ad.getChildCount() == 1 && ad.getChildAt(0) instanceof PublisherAdView);
	}

	private Settings closeSettings() {
		Settings s = openSettings();
		// Back starts the close. Waiting until Settings is finishing lets the asynchronous closing
		// steps, including the interstitial setup, run first.
		s.onBackPressed();
		waitFor(s::isFinishing);
		return s;
	}
}
