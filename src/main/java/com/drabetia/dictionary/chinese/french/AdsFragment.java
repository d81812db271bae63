/*
 * Shows a banner ad and an optional search ad inside the `adView_wrapper` view group, and pauses,
 * resumes, hides or releases them as the fragment's lifecycle runs. Nothing is loaded while
 * `MainFragment.pro` is set. `generateAds` either reloads the existing banner or builds one
 * through `AdsController`, keeping it hidden until an ad arrives. `generateSearchAds` builds or
 * reloads the search ad and falls back to `generateAds` when loading fails. Every method does
 * nothing while `adView_wrapper` is null, so it must be assigned before ads can appear.
 */
package com.drabetia.dictionary.chinese.french;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.search.SearchAdView;

public class AdsFragment extends FragmentClass {
	/**
	 * Declared as `ViewGroup`, but every use casts it to `PublisherAdView`, so only a
	 * `PublisherAdView` may be stored here.
	 */
	protected ViewGroup adView;
	protected SearchAdView adView_search;
	protected ViewGroup adView_wrapper;
	protected String ads_id;
	/**
	 * Read again when a search ad finishes loading, so clearing it in the meantime removes the
	 * loaded ad instead of showing it.
	 */
	protected boolean has_search_ads = false;
	
	/**
	 * Both ads are paused before `super.onPause`; any exception is swallowed so the lifecycle call
	 * always completes.
	 */
	public void onPause() {
		try{
			if (adView != null)
				((PublisherAdView) adView).pause();
			if(adView_search!=null)
				adView_search.pause();
		}catch(Exception e){}
		super.onPause();
	}

	/**
	 * Visibility is decided again from `MainFragment.pro` on every resume, so a change to that
	 * flag takes effect the next time the fragment resumes.
	 */
	public void onResume() {
		super.onResume();
		try{
			if (adView != null)
				((PublisherAdView) adView).resume();
			if(adView_search!=null)
				adView_search.resume();
		}catch(Exception e){}
		if (MainFragment.pro) {
			hideAds();
		}
		else{
			showAds();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}


	/**
	 * Does nothing when the wrapper is null, the activity is missing or finishing, `pro` is set,
	 * or `ads_id` is null; an existing banner only gets a fresh request.
	 */
	protected void generateAds() {
		if (adView_wrapper != null && getActivity()!=null && !getActivity().isFinishing()){
			if (!MainFragment.pro && ads_id!=null) {		
				
				Log.i("ec-dict", "gen Ads "+ads_id);
				if (adView != null)
					((PublisherAdView) adView).loadAd(AdsController.generateAdRequest3(1));
				else {
					// When `isLarge` is set, the overload without `ads_id` is used.
					if(isLarge){
						adView = AdsController.generateAds3(getActivity(),adView_wrapper, screen_w);
					}
					else{
						adView = AdsController.generateAds3(getActivity(),adView_wrapper, ads_id, false, screen_w);
					}
				
					if (adView != null) {
						// stays hidden until an ad has been received
						adView.setVisibility(View.GONE);
						// Only a successful load makes the banner visible; a failure only logs, so
						// the wrapper is shown with the banner still gone.
						AdListener listener = new AdListener() {													
							@Override
							public void onAdLoaded() {
								if(adView!=null)
									adView.setVisibility(View.VISIBLE);
								Log.i("ec-dict", "Receive Ads");
							}
							
							@Override
							public void onAdFailedToLoad(int errorCode){
								
								Log.i("ec-dict", "FAil Ads " + AdRequest.ErrorCode.values()[errorCode].toString()+" ");
							}
						};
						((PublisherAdView) adView).setAdListener(listener);					
					}
				}
				adView_wrapper.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Needs a wrapper, `has_search_ads` and a non-null query. An existing search ad is reloaded
	 * instead of replaced, and the early return skips creating a second view.
	 */
	protected void generateSearchAds(final Activity activity, String str) {
		if (adView_wrapper != null && has_search_ads && str!=null) {
			if(adView_search!=null){				
				adView_search.pause();				
				boolean connected = false;	
				ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo[] netInfo = cm.getAllNetworkInfo();
				// `connected` becomes true if any network of type WIFI or MOBILE reports
				// connected; other network types are ignored.
				for (NetworkInfo ni : netInfo) {
					if (ni.getTypeName().equalsIgnoreCase("WIFI"))
						if (ni.isConnected())
							connected = true;
					if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
						if (ni.isConnected())
							connected = true;
				}
				if(connected){
					adView_search.loadAd(AdsController.getSearchAdRequest(activity, str));	
				}
				else{
					// With no connection, the search ad is detached from the wrapper rather than
					// reloaded.
					if (adView_search.getParent() != null)
						adView_wrapper.removeView(adView_search);
			
				}
				return;
			}
			
			// `onAdLoaded` appends this view to the wrapper only when it has no parent, so a view
			// that is already attached is never added twice.
			adView_search = AdsController.generateSearchAds(getActivity(), adView_wrapper, screen_w, str);
			adView_wrapper.setVisibility(View.VISIBLE);
			adView_search.setAdListener(new AdListener() {				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// fall back to the regular banner
					if(adView_wrapper!=null)
						adView_wrapper.removeView(adView_search);
					// `generateAds` applies its own checks, so no banner replaces the search ad
					// when `pro` is set or `ads_id` is null.
					generateAds();
					Log.i("ec-dict", "onAdFailedToLoad search "+errorCode);
				}

				
				@Override
				public void onAdLoaded() {
					if (has_search_ads) {						
						if (adView_wrapper!=null && adView_search.getParent() == null) {
							adView_wrapper.addView(adView_search,  adView_wrapper.getChildCount());
						}
					}
					else{
						if(adView_wrapper!=null)
							adView_wrapper.removeView(adView_search);
					}
					Log.i("ec-dict", "Receive Ads search ");
				}
			});	  
		}	

	}
	
	
	/**
	 * With a null wrapper nothing is hidden or paused.
	 */
	protected void hideAds() {
		if (adView_wrapper != null) {
			adView_wrapper.setVisibility(View.GONE);
			try{
				if (adView != null)
				((PublisherAdView) adView).pause();
				if(adView_search!=null)
					adView_search.pause();
			}catch(Exception e){}
		}
	}

	/**
	 * Only changes visibility; nothing is loaded or resumed here.
	 */
	protected void showAds() {
		if (adView_wrapper != null) {
			adView_wrapper.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Clearing the wrapper first turns every other ad method into a no-op until it is assigned
	 * again; the views are nulled so the next `generateAds` builds new ones.
	 */
	protected void destroyAds() {
		adView_wrapper = null;
		if (adView != null)
			((PublisherAdView) adView).destroy();
		adView = null;
		if (adView_search != null)
			adView_search.destroy();
		adView_search = null;
	}

	protected void setHandler() {
	}

}
