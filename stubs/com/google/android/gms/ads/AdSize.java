// Stand-in for Google Play services ads (AdSize): banner sizes in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
	public static final int FULL_WIDTH = -1;
	public static final int AUTO_HEIGHT = -2;

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

	private final int width, height;

	public AdSize(int width, int height) {
		// Accepts any numbers, whereas the library's constructor throws IllegalArgumentException
		// for a negative size other than FULL_WIDTH or AUTO_HEIGHT.
		this.width = width;
		this.height = height;
	}

	public int getWidthInPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return width == FULL_WIDTH ? dm.widthPixels : Math.round(width * dm.density);
	}

	// An auto height follows the screen height: 32 dp up to 400 dp, 50 dp up to 720 dp, else 90 dp.
	public int getHeightInPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int h = height;
		if (h == AUTO_HEIGHT) {
			float screen = dm.heightPixels / dm.density;
			h = screen <= 400 ? 32 : screen <= 720 ? 50 : 90;
		}
		return Math.round(h * dm.density);
	}
}
