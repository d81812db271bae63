// Stand-in for Google Play services ads (AdRequest): there is no ad server to send it to.
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		/**
		 * Drops extras the library would send.
		 */
		public Builder addNetworkExtras(AdMobExtras extras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
