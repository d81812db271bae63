/*
 * Base activity that chooses a phone or dialog-style presentation before the framework creates its
 * window. If R.layout.large inflates, the activity becomes a dimmed, centred floating window sized
 * from the display; otherwise it runs full screen in portrait. It records the usable width and the
 * display height in screen_w and screen_h for subclasses. It also pairs analytics and Flurry
 * sessions across onStart and onStop, refreshes the Facebook token on resume, and routes purchase
 * and Facebook-share results to its biller and fb helpers.
 */
package com.drabetia.dictionary.chinese.french;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

public class DialogActivityClass extends SherlockFragmentActivity 
{
	
    protected final String TAG = "ec-dict";
    /**
     * Holds the dialog width on large devices and the full display width otherwise; screen_h is
     * always the full display height.
     */
    protected float screen_w;
	protected float screen_h;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		isLarge = false;
		isLarge2 = false;
		isDialog = false;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int currentOrientation=this.getResources().getConfiguration().orientation;
		
		
		
		try {
			//check if it is large device
			LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating R.layout.large works as a probe: a returned view marks the device as
			// large, and a missing resource throws, which leads to the phone setup in the catch
			// below.
			View view=inflater.inflate(R.layout.large, null);
			
			if(view == null)
			{
				setTheme(R.style.Theme);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			}
			else
			{
				isDialog = true;
				isLarge = true;
				
				// The theme, orientation and window feature are set before super.onCreate, because
				// window features must be requested before any content is added.
				setTheme(R.style.DialogTheme);
				
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				requestWindowFeature((long) Window.FEATURE_ACTION_BAR);
			    //Set flag to allow the parent properties to show through
			 
			     getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
			                          WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			     
     
			 //layout attributes of the parent container
			 Window window = getWindow();
			     WindowManager.LayoutParams params = window.getAttributes();
			 
			     //Set the alpha, dimming, and gravity flags of the parent
			     params.alpha = 1.0f;
			     params.dimAmount = 0.5f;
			     params.gravity = Gravity.CENTER;
			 
			     //Apply the newly created set of params to the parent
			     getWindow().setAttributes(params);
			 
			     //Set the width and height of the dialog
			     getWindow().setLayout((int)(Math.min(displaymetrics.widthPixels,displaymetrics.heightPixels)*0.8),
			                           (int)(Math.max(displaymetrics.widthPixels,displaymetrics.heightPixels)*0.5));
			   
			     // screen_w matches the dialog width, which is 864 in the example above.
			     this.screen_w = (int)(Math.min(displaymetrics.widthPixels,displaymetrics.heightPixels)*0.8);
			
			}
		} catch (Exception e) 
		{
			setTheme(R.style.Theme);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		super.onCreate(savedInstanceState);
		// Small devices use the full display width, and portrait is requested again after
		// super.onCreate.
		if (!isLarge)
		{
			screen_w = 1.0f*displaymetrics.widthPixels;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		
		try {
			LayoutInflater inflater2=getLayoutInflater();
			// The same probe with R.layout.large2; any failure leaves isLarge2 false.
			View view2=inflater2.inflate(R.layout.large2, null);
			if(view2 != null)
			{
				isLarge2 = true;
			}
		} catch (Exception e) {
		}
		
		
		// Get Google Analytics tracker.
   	    ((DictApplication)getApplication()).getTracker(
   	        DictApplication.TrackerName.APP_TRACKER);
         
       ActionBar actionbar = getSupportActionBar();
       actionbar.setDisplayHomeAsUpEnabled(true);  
       actionbar.setHomeButtonEnabled(true);
       actionbar.setIcon(R.drawable.ic_launcher2);
       
       screen_h = 1.0f*displaymetrics.heightPixels;
       
       // Created only once per instance, and with the application context.
       if (fb == null)
   		fb = new FacebookConnector(getApplicationContext());

    
	}
	
	/**
	 * Only dialog-style windows close on an outside touch in onTouchEvent.
	 */
	protected boolean isDialog;
	protected boolean isLarge;
	protected boolean isLarge2;
	
	protected void onStart() {

		 // Analytics and Flurry sessions are started here and ended in onStop, so each visible
		 // period is reported once.
		 GoogleAnalytics.getInstance(this).reportActivityStart(this);
		 
		 FlurryAgent.setCaptureUncaughtExceptions(true);
		 
		 FlurryAgent.onStartSession(this, getString(R.string.flurry_id));

		super.onStart();
		
	}
	@Override
    protected void onRestart() {
        super.onRestart();
    }
	
	@Override
	protected void onResume() {
		
			super.onResume();
		
			if (fb != null)
			{
				fb.extendToken();
			}
			
	}
	
	protected void onPause()
	{
		super.onPause();
		
		// Set on every pause.
		pause = true;
	}
	
	
	protected void onStop() {
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    FlurryAgent.onEndSession(this);
	    
	    super.onStop();
	}

	@Override
	protected void onDestroy() {
		
		Typefaces.unbindDrawables(getWindow().getDecorView()); 
		
		
		super.onDestroy();
	}
   
	protected boolean pause;

	protected String getShareLink()
	{
		// Builds the share link by appending the package name to the market_link2 string.
		return getString(R.string.market_link2)+getPackageName();
	}
	
   protected BillingController biller;
   protected FacebookConnector fb;
   protected Bundle fb_params;
   
   @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
			super.onActivityResult(requestCode, resultCode, data);

			 Log.i(TAG, "onActivityResult "+requestCode+" "+resultCode);

			 // Purchase results are forwarded only when both the biller and its billing helper
			 // exist.
			 if (biller != null && requestCode == BravoDict.PURCHASE_RESULT)
			 {
		        	if (biller.getBiller() != null)
		        	{
		        		biller.getBiller().handleActivityResult(requestCode, resultCode, data);
		        	}
			 }
			 
	            // fb_params must already hold the share content, because publish runs right after
	            // authorizeCallback.
	            if (fb != null && requestCode == BravoDict.FB_SHARE && resultCode == Activity.RESULT_OK)
	            {
	            	fb.facebook.authorizeCallback(requestCode, resultCode, data);
	            	
	            	fb.publish(this, fb_params);
	            }

		}
	
   
   @Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		 if (isDialog)
		 {
			//touch outside the dialog closes it
			if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
				this.finish();
				return true;
			}
		 }
		
		return super.onTouchEvent(event);
		
	}
}
