// Stand-in for the in-app billing helper: there is no store here, so it answers unpaid. Setup
// succeeds, inventories hold no purchase and a purchase flow fails; callbacks arrive on the main
// thread. Only a test may mark an item owned, through setOwnedForTest.
package com.drabetia.dictionary.chinese.french.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	private static final Set<String> owned = new HashSet<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean setup, debug;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * The context and key are ignored; the library's helper keeps them to reach the billing
	 * service and verify purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	// For tests only (no app code calls it): the store's answer that sku is owned, or no longer.
	public static synchronized void setOwnedForTest(String sku, boolean isOwned) {
		if (isOwned)
			owned.add(sku);
		else
			owned.remove(sku);
	}

	private static synchronized boolean isOwned(String sku) {
		return owned.contains(sku);
	}

	public void enableDebugLogging(boolean enable) {
		debug = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				setup = true;
				log("setup finished");
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Setup successful."));
			}
		});
	}

	public boolean isSetup() {
		return setup;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(true, null, listener);
	}

	/**
	 * querySkuDetails and moreSkus are ignored, whereas the library's helper asks the store for
	 * those items' details.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		checkSetup("queryInventory");
		final Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			for (String sku : owned)
				inventory.addPurchase(new Purchase(sku, 0));
		}
		log("inventory holds " + owned.size() + " purchase(s)");
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Inventory refreshed."), inventory);
			}
		});
	}

	/**
	 * No purchase activity is started, whereas the library's helper opens the store's purchase
	 * screen and reports back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		checkSetup("launchPurchaseFlow");
		final IabResult result;
		final Purchase purchase;
		if (isOwned(sku)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned.");
			purchase = new Purchase(sku, 0);
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing unavailable: there is no store on this device.");
			purchase = null;
		}
		log("purchase of " + sku + ": " + result);
		handler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	// The purchase flow starts no activity, so no result is waiting here.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		setup = false;
		handler.removeCallbacksAndMessages(null);
	}

	private void checkSetup(String operation) {
		if (!setup)
			throw new IllegalStateException("IAB helper is not set up: " + operation);
	}

	private void log(String msg) {
		if (debug)
			Log.i("ec-dict", "IabHelper " + msg);
	}
}
