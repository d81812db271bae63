// Stand-in for Google Play services ads (AdListener): there is no ad server here.
package com.google.android.gms.ads;

/**
 * Lacks the library's onAdOpened, onAdClosed and onAdLeftApplication.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
