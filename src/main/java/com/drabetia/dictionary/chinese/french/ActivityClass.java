/*
 * Fixes the screen orientation on creation and records size flags and the screen size for
 * subclasses. Whether the large layout resource can be inflated decides between locking the
 * current orientation and forcing portrait. Lifecycle callbacks open and close analytics sessions
 * in matching pairs, starting in onStart and stopping in onStop. Activity results are routed to
 * the billing helper and the share helper held in MainFragment's static fields. Subclasses can
 * rely on isLarge, isLarge2, screen_w and screen_h only after onCreate has run.
 */
package com.drabetia.dictionary.chinese.french;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

public class ActivityClass extends SherlockFragmentActivity {
	protected final String TAG = "ec-dict";

	/**
	 * True only when inflating R.layout.large returned a view; in that case the orientation is
	 * locked to the one in effect at creation instead of forced to portrait.
	 */
	protected boolean isLarge;
	protected boolean isLarge2;
	protected boolean pause;

	/**
	 * Full display width and height in raw pixels as floats, filled near the end of onCreate;
	 * AdsActivity passes screen_w as the ad width when shown as a dialog.
	 */
	protected float screen_w;
	protected float screen_h;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		isLarge = false;
		isLarge2 = false;

		int currentOrientation = getResources().getConfiguration().orientation;

		try {
			LayoutInflater inflater = getLayoutInflater();
			View result = inflater.inflate(R.layout.large, null);
			// Any exception from inflation is swallowed below, leaving isLarge false so the
			// portrait lock after the block applies.
			if (result != null) {

				final Display display = getWindowManager().getDefaultDisplay();
				final int rotation = display.getRotation();

				// Locks the orientation currently shown, choosing reverse variants from the
				// rotation; below SDK 9 only the plain constants are used. Example: landscape at
				// ROTATION_270 gives REVERSE_LANDSCAPE, while on the manufacturer matched by the
				// string check the two landscape results are swapped.
				if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (rotation == Surface.ROTATION_0
							|| rotation == Surface.ROTATION_90
							|| Build.VERSION.SDK_INT < 9) {
						if (Build.VERSION.SDK_INT >= 9
								&& Build.MANUFACTURER.equals("Amazon")) {
							this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						} else {
							this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
					} else if (Build.VERSION.SDK_INT >= 9
							&& Build.MANUFACTURER.equals("Amazon")) {
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
				} else {
					// Portrait counterpart: rotation 0 or 270 keeps normal portrait, and 90 or 180
					// give reverse portrait.
					if (rotation == Surface.ROTATION_0
							|| rotation == Surface.ROTATION_270
							|| Build.VERSION.SDK_INT < 9) {
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					}
				}
				isLarge = true;
			}
		} catch (Exception e) {
		}

		if (!isLarge)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		try {
			LayoutInflater inflater = getLayoutInflater();
			View result = inflater.inflate(R.layout.large2, null);
			if (result != null) {
				isLarge2 = true;
			}
		} catch (Exception e) {
		}

		((DictApplication) getApplication())
				.getTracker(DictApplication.TrackerName.APP_TRACKER);

		// Raw pixel sizes, not dp; AdsController divides by the display density later.
		DisplayMetrics displaymetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screen_w = 1.0f * displaymetrics.widthPixels;
		screen_h = 1.0f * displaymetrics.heightPixels;

		getSupportActionBar().setIcon(R.drawable.ic_launcher2);
	}

	protected void onStart() {
		// This start is paired with reportActivityStop and onEndSession in onStop, so removing
		// either side leaves sessions unbalanced.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));

		super.onStart();
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();

		// The static helper may still be null if MainFragment has not created it, hence the check.
		if (MainFragment.fb != null)
			MainFragment.fb.extendToken();
	}

	protected void onPause() {
		super.onPause();
		pause = true;
	}

	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		FlurryAgent.onEndSession(this);

		super.onStop();
	}

	protected void onDestroy() {
		// Releases drawables from the whole view tree before the superclass tears the activity
		// down.
		Typefaces.unbindDrawables(getWindow().getDecorView());
		super.onDestroy();
	}

	protected String getShareLink() {
		// Appends the running package name to the market link string resource.
		return getString(R.string.market_link2) + getPackageName();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
		// Request code 100 goes to the billing helper. FB_SHARE reaches Facebook only on RESULT_OK,
		// so a cancelled login publishes nothing.
		if (MainFragment.biller != null && requestCode == 100
				&& MainFragment.biller.getBiller() != null) {
			MainFragment.biller.getBiller().handleActivityResult(requestCode,
					resultCode, data);
		}

		if (MainFragment.fb != null && requestCode == BravoDict.FB_SHARE
				&& resultCode == Activity.RESULT_OK) {
			MainFragment.fb.facebook.authorizeCallback(requestCode, resultCode,
					data);
			MainFragment.fb.publish(this, DetailsFragment.fb_params);
		}
	}
}
