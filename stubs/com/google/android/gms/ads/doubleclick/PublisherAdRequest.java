// Stand-in for Google Play services ads (PublisherAdRequest): there is no ad server to send it to.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class PublisherAdRequest {
	private PublisherAdRequest() {
	}

	public static final class Builder {
		/**
		 * Drops extras the library would send.
		 */
		public Builder addNetworkExtras(AdMobExtras extras) {
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
