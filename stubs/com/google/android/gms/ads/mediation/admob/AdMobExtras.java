// Stand-in for Google Play services ads (AdMobExtras): the extras style ads no server sends here.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {
	/**
	 * Drops the bundle, which the library keeps.
	 */
	public AdMobExtras(Bundle extras) {
	}
}
