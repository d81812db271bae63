// Stand-in for Google Play services search ads (SearchAdView): a placeholder, see BaseAdView.
package com.google.android.gms.ads.search;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class SearchAdView extends BaseAdView {
	public SearchAdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		setSize(adSize);
	}

	public void loadAd(SearchAdRequest adRequest) {
		load();
	}
}
