// Stand-in for Google Play services ads (AdView): a placeholder banner, see BaseAdView.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		// Can be set again; the library throws on a second size.
		setSize(adSize);
	}

	public void loadAd(AdRequest adRequest) {
		load();
	}
}
