/*
 * Builds banner, smart banner, publisher, interstitial and search ad views and their requests
 * through static methods. Banner sizing converts a pixel width to dp with the display density and
 * picks the widest of the three slots in banner_widths that fits, searching from the last entry
 * down. Some builders clear the parent and add the new view themselves; the AdView overloads
 * taking an explicit id and generateSearchAds return a view the caller must place. Builders that
 * check WebViewDatabase return null when it gives no instance or when an exception is caught.
 */
package com.drabetia.dictionary.chinese.french;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebViewDatabase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.ads.search.SearchAdRequest;
import com.google.android.gms.ads.search.SearchAdView;

public class AdsController {
	/**
	 * Parallel to banners, so index i holds the dp width of banners[i]; the order must stay
	 * ascending because the loops search from the end down.
	 */
	static int[] banner_widths = { 320, 468, 728 };

	static AdSize[] banners = { AdSize.BANNER, AdSize.FULL_BANNER,
			AdSize.LEADERBOARD };

	public static AdView generateAds(Activity activity, ViewGroup parent) {
		// Uses the parent's current width, which is 0 before layout; any width under 320 dp finds
		// no slot and yields null.
		return generateAds(activity, parent, parent.getWidth());
	}

	public static AdView generateAds(Activity activity, ViewGroup parent,
			float width) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		Log.i("ec-dict", "w=" + width);
		// Example: 1080 px at density 3.0 gives 360 dp, so the loop stops at index 0 and uses
		// BANNER; 1536 px at density 2.0 gives 768 dp and LEADERBOARD.
		width = (int) (width / displaymetrics.density);
		Log.i("ec-dict", "w=" + width);

		try {
			WebViewDatabase m = WebViewDatabase.getInstance(activity);
			if (m == null)
				return null;

			for (int i = banner_widths.length - 1; i >= 0; i--) {
				if (banner_widths[i] <= width) {
					AdView adView = new AdView(activity);
					adView.setAdUnitId(activity.getResources().getString(
							R.string.admob_id));
					adView.setAdSize(banners[i]);

					// Replaces whatever the parent already holds, so the parent ends up with only
					// this ad view.
					if (parent.getChildCount() > 0)
						parent.removeAllViews();
					parent.addView(adView);
					AdRequest adRequest = generateAdRequest(0);
					adView.loadAd(adRequest);
					return adView;
				}
			}
		} catch (Exception e) {
			return null;
		}

		return null;
	}

	public static AdView generateAds(Activity activity, ViewGroup parent,
			String id) {
		return generateAds(activity, parent, parent.getWidth(), id);
	}

	public static AdView generateAds(Activity activity, ViewGroup parent,
			float width, String id) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		Log.i("ec-dict", "w=" + width);
		width = (int) (width / displaymetrics.density);
		Log.i("ec-dict", "w=" + width);

		try {
			WebViewDatabase m = WebViewDatabase.getInstance(activity);
			if (m == null) {
				return null;
			}

			for (int i = banner_widths.length - 1; i >= 0; i--) {
				if (banner_widths[i] <= width) {
					// Unlike the overload above, this view is not added to any parent, so the
					// caller must place it.
					AdView adView = new AdView(activity);
					adView.setAdUnitId(id);
					adView.setAdSize(banners[i]);
					AdRequest adRequest = generateAdRequest(1);
					adView.loadAd(adRequest);
					return adView;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached when the width is below the smallest slot or after a caught exception.
		Log.i("ec-dict", "null ads");

		return null;
	}

	// Interstitial Ads
	public static PublisherInterstitialAd generateInterstitialAds(
			Activity activity) {
		// Loading starts at once, so the caller has to wait for the load to finish before showing
		// the ad.
		PublisherInterstitialAd interstitial = new PublisherInterstitialAd(
				activity);
		interstitial.setAdUnitId(activity.getResources().getString(
				R.string.admob_interstitial_id));

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

		interstitial.loadAd(adRequest);
		return interstitial;
	}

	// return the AdRequest of Admob Ads
	public static AdRequest generateAdRequest(int i) {
		// Each call builds a fresh Bundle of fixed color keys and wraps it as AdMob network
		// extras.
		Bundle bundle = new Bundle();
		bundle.putString("color_bg", "FFFFFF");
		bundle.putString("color_bg_top", "FFFFFF");
		bundle.putString("color_border", "FFFFFF");
		bundle.putString("color_link", "000000");
		bundle.putString("color_text", "000000");

		AdMobExtras target = new AdMobExtras(bundle);

		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtras(target).build();
		return adRequest;
	}

	// =================================================================== //
	// ==== Smart banner Ads ==== //
	// =================================================================== //
	public static AdView generateAds2(Activity activity, ViewGroup parent) {
		try {
			WebViewDatabase m = WebViewDatabase.getInstance(activity);
			if (m == null)
				return null;

			AdView adView = new AdView(activity);
			adView.setAdUnitId(activity.getResources().getString(
					R.string.admob_id));
			adView.setAdSize(AdSize.SMART_BANNER);

			if (parent.getChildCount() > 0)
				parent.removeAllViews();
			parent.addView(adView);
			AdRequest adRequest = generateAdRequest(0);
			adView.loadAd(adRequest);

			return adView;
		} catch (Exception e) {
			return null;
		}
	}

	public static AdView generateAds2(Activity activity, ViewGroup parent,
			String id) {
		try {
			WebViewDatabase m = WebViewDatabase.getInstance(activity);
			if (m == null)
				return null;

			// Returned without a parent, like the other id-taking overload.
			AdView adView = new AdView(activity);
			adView.setAdUnitId(id);
			adView.setAdSize(AdSize.SMART_BANNER);

			AdRequest adRequest = generateAdRequest(1);
			adView.loadAd(adRequest);

			return adView;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static PublisherAdRequest generateAdRequest2(int i) {
		Bundle bundle = new Bundle();
		bundle.putString("color_bg", "FFFFFF");
		bundle.putString("color_bg_top", "FFFFFF");
		bundle.putString("color_border", "FFFFFF");
		bundle.putString("color_link", "000000");
		bundle.putString("color_text", "000000");

		AdMobExtras target = new AdMobExtras(bundle);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.addNetworkExtras(target).build();
		return adRequest;

	}

	// =================================================================== //

	// =================================================================== //
	// ==== This method is used for generating DFP Ads ==== //
	public static PublisherAdView generateAds3(Activity activity,
			ViewGroup parent) {
		// Smart banner using the dfp_id string resource; the width-taking overload below uses a
		// fixed size instead.
		return generateAds3(activity, parent, true);
	}

	public static PublisherAdView generateAds3(Activity activity,
			ViewGroup parent, float width) {
		return generateAds3(activity, parent,
				activity.getResources().getString(R.string.dfp_id), false, width);
	}

	public static PublisherAdView generateAds3(Activity activity,
			ViewGroup parent, boolean smart_banner) {
		// parent.getWidth() is passed here but has no effect when smart_banner is true.
		return generateAds3(activity, parent,
				activity.getResources().getString(R.string.dfp_id), smart_banner,
				1.0f * parent.getWidth());
	}

	public static PublisherAdView generateAds3(Activity activity,
			ViewGroup parent, String id) {
		return generateAds3(activity, parent, id, true,
				1.0f * parent.getWidth());
	}

	public static PublisherAdView generateAds3(Activity activity,
			ViewGroup parent, String id, boolean smart_banner, float width) {
		Log.i("ec-dict", "adsid=" + id + " " + smart_banner);
		try {
			WebViewDatabase m = WebViewDatabase.getInstance(activity);
			if (m == null)
				return null;

			PublisherAdView adView = new PublisherAdView(activity);
			adView.setAdUnitId(id);

			// With width 0, all three standard sizes are offered. Otherwise one custom size is
			// built from the dp width and the height of the largest slot that fits. Example: 1536
			// px at density 2.0 gives 768 dp and index 2, so AdSize(768, 90); 600 px at density
			// 2.0 gives 300 dp, no slot fits, so AdSize(300, 50).
			if (smart_banner) {
				adView.setAdSizes(AdSize.SMART_BANNER);
			} else {
				if (width != 0) {
					DisplayMetrics displaymetrics = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay()
							.getMetrics(displaymetrics);

					width = (int) (1.0f * width / displaymetrics.density);

					int height = 50;
					for (int i = banner_widths.length - 1; i >= 0; i--) {
						if (banner_widths[i] <= width) {
							if (i == 1)
								height = 60;
							else if (i == 2)
								height = 90;

							break;
						}
					}

					adView.setAdSizes(new AdSize((int) width, height));
				} else
					adView.setAdSizes(AdSize.LEADERBOARD, AdSize.FULL_BANNER,
							AdSize.BANNER);
			}

			if (parent.getChildCount() > 0)
				parent.removeAllViews();
			parent.addView(adView);
			// Same fixed color extras as generateAdRequest, built as a publisher request.
			PublisherAdRequest adRequest = generateAdRequest3(0);

			adView.loadAd(adRequest);

			return adView;
		} catch (Exception e) {
			return null;
		}
	}

	public static PublisherAdRequest generateAdRequest3(int i) {
		Bundle bundle = new Bundle();
		bundle.putString("color_bg", "FFFFFF");
		bundle.putString("color_bg_top", "FFFFFF");
		bundle.putString("color_border", "FFFFFF");
		bundle.putString("color_link", "000000");
		bundle.putString("color_text", "000000");

		AdMobExtras target = new AdMobExtras(bundle);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.addNetworkExtras(target).build();
		return adRequest;
	}

	// =================================================================== //

	// =================================================================== //
	// ==== This method is used for generating Search Ads ==== //
	public static SearchAdRequest getSearchAdRequest(
			final Activity activity, String query) {

		// Builds a search request for the given query with fixed colors and border settings and
		// the channel from the adsense_channel resource.
		SearchAdRequest.Builder adRequest = new SearchAdRequest.Builder();

		adRequest.setQuery(query);
		adRequest
				.setCustomChannels(activity.getString(R.string.adsense_channel));
		adRequest.setBackgroundColor(Color.WHITE);
		adRequest.setBorderColor(Color.WHITE);
		adRequest.setBorderThickness(5);
		adRequest.setBorderType(3);
		adRequest.setAnchorTextColor(Color.BLACK);

		// Header text size is 20 on large screens as judged by Typefaces.isLargeScreen, and 16
		// otherwise.
		if (Typefaces.isLargeScreen(activity))
			adRequest.setHeaderTextSize(20);
		else
			adRequest.setHeaderTextSize(16);

		adRequest.setHeaderTextColor(Color.BLACK);
		adRequest.setDescriptionTextColor(Color.BLACK);

		return adRequest.build();
	}

	public static SearchAdView generateSearchAds(Activity activity,
			ViewGroup parent, String query) {
		return generateSearchAds(activity, parent, parent.getWidth(), query);
	}

	public static SearchAdView generateSearchAds(final Activity activity,
			ViewGroup parent, float width, String query) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		Log.i("ec-dict", "w=" + width);
		width = (int) (width / displaymetrics.density);
		Log.i("ec-dict", "w=" + width);
		// Same slot search as generateAds3, but the ad width is always the dp width itself; below
		// 320 dp the height stays 50.
		int height = 50;
		for (int i = banner_widths.length - 1; i >= 0; i--) {
			if (banner_widths[i] <= width) {
				if (i == 1)
					height = 60;
				else if (i == 2)
					height = 90;

				break;
			}
		}

		// Loading starts before return, but the view is not added to the parent; AdsActivity
		// attaches it in its onAdLoaded listener.
		SearchAdView adView = new SearchAdView(activity);
		adView.setAdUnitId(activity.getResources().getString(R.string.adsense_id));
		adView.setAdSize(new AdSize((int) width, height));
		SearchAdRequest adRequest = getSearchAdRequest(activity, query);
		adView.loadAd(adRequest);

		return adView;
	}
}
