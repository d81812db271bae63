// Stand-in for Google Play services ads (PublisherAdView): a placeholder banner of the first size
// given (no server picks among them), see BaseAdView.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class PublisherAdView extends BaseAdView {
	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdSizes(AdSize... adSizes) {
		setSize(adSizes[0]);
	}

	public void loadAd(PublisherAdRequest adRequest) {
		load();
	}
}
