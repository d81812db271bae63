/*
 * Owns a banner view and an optional search ad view inside one wrapper, pausing and resuming them
 * with the lifecycle and hiding the wrapper for pro users. generateAds builds the banner once
 * through AdsController and shows it only after it loads. generateSearchAds builds or reloads the
 * search view; when a search ad fails, it removes that view and falls back to the banner.
 * destroyAds clears the wrapper first, so later generate calls and pending listeners find null and
 * do nothing.
 */
package com.drabetia.dictionary.chinese.french;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.search.SearchAdView;

public class AdsActivity extends DialogActivityClass {
	protected ViewGroup adView_wrapper;
	/**
	 * Typed as ViewGroup, but every ad call on it casts it to PublisherAdView.
	 */
	protected ViewGroup adView;
	protected SearchAdView adView_search;

	protected String ads_id;

	protected boolean has_search_ads;

	public void onPause() {
		super.onPause();

		try {
			if (adView != null)
				((PublisherAdView) adView).pause();
			if (adView_search != null)
				adView_search.pause();
		} catch (Exception e) {

		}
	}

	public void onResume() {
		super.onResume();
		try {
			if (adView != null)
				((PublisherAdView) adView).resume();
			if (adView_search != null)
				adView_search.resume();

			// Runs after the views are resumed, so a pro flag set while paused hides the wrapper
			// and pauses the views again.
			if (MainFragment.pro)
				hideAds();
			else
				showAds();
		} catch (Exception e) {

		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	protected void generateAds() {
		if (adView_wrapper == null)
			return;
		if (ads_id != null) {
			Log.i(TAG, "gen Ads " + ads_id);
			// The banner is built only once, and repeat calls just show the wrapper. In a dialog
			// the ad is sized from the full screen pixel width; otherwise a smart banner is used.
			if (adView == null) {
				if (isDialog)
					adView = AdsController.generateAds3(this, adView_wrapper,
							screen_w);
				else
					adView = AdsController.generateAds3(this, adView_wrapper);
				if (adView != null) {
					// Kept GONE until onAdLoaded, so an empty slot is never shown.
					adView.setVisibility(View.GONE);

					AdListener listener = new AdListener() {
						@Override
						public void onAdLoaded() {
							if (adView != null)
								adView.setVisibility(View.VISIBLE);
							Log.i(TAG, "Receive Ads");
						}
					};

					((PublisherAdView) adView).setAdListener(listener);

				}
			}

			adView_wrapper.setVisibility(View.VISIBLE);
		}

	}

	protected void generateSearchAds(final Activity activity, String query) {
		if (adView_wrapper == null || !has_search_ads || query == null)
			return;

		// Reuse path: pause, look for a connected WIFI or MOBILE network, then reload with the new
		// query or detach the view when offline. The listener set at creation stays attached, so a
		// later successful load re-adds the view.
		if (adView_search != null) {
			adView_search.pause();

			boolean is_online = false;
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected())
						is_online = true;
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected())
						is_online = true;
			}

			if (is_online) {
				adView_search.loadAd(AdsController.getSearchAdRequest(activity,
						query));
			} else {
				if (adView_search.getParent() != null) {
					adView_wrapper.removeView(adView_search);
				}
			}

			return;
		}

		// The new view is not placed in the wrapper here; onAdLoaded appends it after the existing
		// children, so nothing appears until a search ad arrives.
		adView_search = AdsController.generateSearchAds(this, adView_wrapper,
				screen_w, query);
		adView_wrapper.setVisibility(View.VISIBLE);

		adView_search.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorcode) {
				if (adView_wrapper != null)
					adView_wrapper.removeView(adView_search);

				// Fall back to the banner ads
				generateAds();
			}

			@Override
			public void onAdLoaded() {
				if (adView_wrapper != null && adView_search.getParent() == null)
					adView_wrapper.addView(adView_search,
							adView_wrapper.getChildCount());
			}

		});
	}

	protected void hideAds() {
		if (adView_wrapper != null) {
			adView_wrapper.setVisibility(View.GONE);

			try {
				if (adView != null)
					((PublisherAdView) adView).pause();
				if (adView_search != null)
					adView_search.pause();
			} catch (Exception e) {

			}
		}
	}

	protected void showAds() {
		if (adView_wrapper != null)
			adView_wrapper.setVisibility(View.VISIBLE);
	}

	protected void destroyAds() {
		// Cleared before anything else, so the listeners above and later generate calls return
		// early.
		adView_wrapper = null;
		try {
			if (adView != null)
				((PublisherAdView) adView).destroy();
			adView = null;
			if (adView_search != null)
				adView_search.destroy();
		} catch (Exception e) {

		}

		adView_search = null;
	}

	protected void setHandler() {

	}

}
