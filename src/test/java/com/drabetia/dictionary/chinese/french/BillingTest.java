/*
 * Checks the remove-ads purchase flow in the Robolectric environment. The first test drives
 * purchase and restore from the details menu and from Settings, expects failure messages, and
 * checks that the user stays non-pro with "noads" holding "F". The second test calls
 * BillingController directly, switching IabHelper's test ownership, to check when init, purchase
 * and restore turn pro on and write "T". Each action reports back through a Handler message whose
 * bundle holds "action" and "message", and purchase() collects that message.
 */
package com.drabetia.dictionary.chinese.french;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.drabetia.dictionary.chinese.french.util.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BillingTest extends OnlineAppTest {

	/** Buying or restoring from the details menu and from Settings answers unpaid; the empty pro key unlocks nothing. */
	@Test
	public void removeAdsStaysUnpaid() throws Exception {
		start();
		// Clears the query typed during start-up, so the details screen is opened from a fresh
		// search.
		search().setQuery("", false);
		idle();
		ResultDetails d = openDetails("chat", "chat");
		DetailsFragment f = (DetailsFragment) d.getSupportFragmentManager().findFragmentById(R.id.details_fragment);
		MenuBuilder menu = new MenuBuilder(d);
		f.onCreateOptionsMenu(menu, d.getSupportMenuInflater());
		f.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.remove_ads_option);
		// The item is visible because resetStatics left the user non-pro.
		assertTrue(item.isVisible());
		f.onOptionsItemSelected(item);
		tapInDialog("Buy");
		// Buying with no store answers with an error dialog, and the user stays non-pro.
		assertEquals("Billing unavailable: there is no store on this device.", latestMessage());
		f.onOptionsItemSelected(item);
		tapInDialog("Restore purchase");
		assertEquals(d.getString(R.string.purchase_result_fail_restore), latestMessage());
		// A failed restore leaves the banner in place.
		assertEquals(View.VISIBLE, d.findViewById(R.id.adView).getVisibility());

		Settings s = openSettings();
		tap(s.getWindow().getDecorView(), "Remove ads");
		tapInDialog("Buy");
		assertEquals("Billing unavailable: there is no store on this device.", latestMessage());
		tap(s.getWindow().getDecorView(), "Remove ads");
		tapInDialog("Restore purchase");
		assertEquals(s.getString(R.string.purchase_result_fail_restore), latestMessage());
		assertFalse(MainFragment.pro);
		// After the failed attempts the "noads" file holds "F", not "T", and pro stays off.
		assertEquals("F", new String(Files.readAllBytes(new File(main.getFilesDir(), "noads").toPath())));
	}

	/** BillingController's results: purchase errors unless owned, restore finds only an owned item, init's query turns pro on (writing "T") only when asked and owned. */
	@Test
	public void billingResultsFollowTheStore() throws Exception {
		// A bare Activity is enough here because BillingController only needs a context and its
		// files directory.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		File noads = new File(a.getFilesDir(), "noads");
		BillingController biller = new BillingController(a);
		// Right after init the controller reports ready and supporting billing. The remove-ads
		// item is unowned, so neither pro nor the file is set.
		biller.init(true);
		idle();
		assertTrue(biller.isReady() && biller.getSupportBilling());
		assertFalse(MainFragment.pro || noads.exists());
		assertEquals("error Billing unavailable: there is no store on this device.", purchase(biller, true));
		assertEquals("error " + a.getString(R.string.purchase_result_fail_restore), purchase(biller, false));
		assertFalse(MainFragment.pro || noads.exists());

		// From here on the test store reports remove_ads as owned.
		IabHelper.setOwnedForTest("remove_ads", true);
		// init(false) does not turn pro on even for an owned item, so only init(true) makes the
		// query that grants it.
		new BillingController(a).init(false);
		idle();
		assertFalse(MainFragment.pro || noads.exists());
		new BillingController(a).init(true);
		idle();
		assertTrue(MainFragment.pro);
		assertEquals("T", new String(Files.readAllBytes(noads.toPath())));

		// Resets both pro and the file, so the restore below has to set them itself.
		MainFragment.pro = false;
		noads.delete();
		assertEquals("paid " + a.getString(R.string.purchase_result_success_restore), purchase(biller, false));
		assertTrue(MainFragment.pro && noads.exists());
		MainFragment.pro = false;
		// With the item owned, a purchase also succeeds and turns pro on.
		assertEquals("paid " + a.getString(R.string.purchase_result_success), purchase(biller, true));
		assertTrue(MainFragment.pro);
	}

	/** Runs a purchase (or a restore) and gives the action and message handed back. */
	private static String purchase(BillingController biller, boolean buy) {
		List<String> results = new ArrayList<>();
		// The handler runs on the main looper, which waitFor keeps idling, so the result arrives
		// while waitFor polls.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				results.add(data.getString("action") + " " + data.getString("message"));
			}
		};
		if (buy)
			biller.startPurchase(handler);
		else
			biller.startRestore(handler);
		waitFor(() -> results.size() == 1);
		return results.get(0);
	}

	private static String latestMessage() {
		// Waits until the latest dialog is no longer the "Remove ads" chooser, which means the
		// result dialog has opened. Dismissing it keeps it from being taken for the next result.
		waitFor(() -> !"Remove ads".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}
}
