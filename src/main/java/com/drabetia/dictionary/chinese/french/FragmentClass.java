/*
 * Base fragment that records screen facts for its subclasses and unbinds drawables from
 * parent_view when destroyed. onActivityCreated sets isLarge or isLarge2 when the R.layout.large
 * or R.layout.large2 resource inflates for the current configuration. It also stores the display
 * size in pixels in screen_w and screen_h. The checkScreenWidth methods then recompute screen_w
 * from that value, using orientation, density and the AdsController banner widths. They depend on
 * onActivityCreated having filled screen_w first. onPause sets the pause flag, which nothing here
 * clears.
 */
package com.drabetia.dictionary.chinese.french;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;

@SuppressWarnings("deprecation")
public class FragmentClass extends SherlockFragment{

	protected boolean isLarge;
	protected boolean isLarge2;

	protected float screen_w,screen_h;
	protected View parent_view;
	protected boolean pause;


	protected final  String TAG = "ec-dict";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"Fragment onCreate");
		
		this.isLarge = false;
		this.isLarge2 = false;
		
	}
	
	@Override
	public void onResume(){
        super.onResume();
	}

	
	@Override
	public void onStop(){
		super.onStop();
	}
	

	@Override
	public void onPause() {
		Log.i(TAG,"Fragment Pause");
        super.onPause();
		
		// The flag is only set here; subclasses must reset it themselves.
		pause = true;
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG,"Fragment onSaveInstanceState");
	}
	
	@Override
	public void onDestroy(){

		Log.i(TAG,"Fragment onDestroy");
	    
	    // parent_view is unbound first, and only then is the reference dropped.
	    Typefaces.unbindDrawables(this.parent_view);
	    
	    
	    
	    this.parent_view = null;
	    
	    super.onDestroy();
	    
	}
	
	
	@Override
	public void onStart() {

		super.onStart();

	}
	   
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		 super.onActivityCreated(savedInstanceState);

		try{
			// If the layout does not exist for this configuration, inflate throws, the exception
			// is swallowed, and the flag stays false.
			if(getActivity().getLayoutInflater().inflate(R.layout.large, null) != null) isLarge = true;
		}catch(Exception e){
			
		}
		
		try{
			if(getActivity().getLayoutInflater().inflate(R.layout.large2, null) != null) isLarge2 = true;
		}catch(Exception e){
			
		}
		
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		this.screen_w = displaymetrics.widthPixels * 1.0f;
		this.screen_h = displaymetrics.heightPixels * 1.0f;

	}


	protected String getShareLink(){
		return getString(R.string.market_link2)+getActivity().getPackageName();
	}
	
	/**
	 * On large layouts this subtracts a 468dp or 320dp strip from screen_w. It starts from the
	 * current screen_w, so each call subtracts again from the previous result.
	 */
	protected void checkScreenWidth(){
		if(getActivity() != null){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		float w = this.screen_w * 1.0f;


		if(isLarge){

			if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				// Landscape compares the display width in dp with banner_widths[1] plus
				// banner_widths[2]. For example, 2560px at density 2 is 1280dp; if that sum is at
				// most 1280, w is 2560 minus 936, which is 1624.
				if(((displaymetrics.widthPixels/displaymetrics.density) >= (AdsController.banner_widths[1]  +AdsController.banner_widths[2]))){
					w = w - 468*displaymetrics.density;
				}else{
					w= w - 320*displaymetrics.density;
				}
			}else{
				// Portrait screens narrower than 640dp, and screens that are not large, keep
				// screen_w unchanged.
				if((displaymetrics.widthPixels/displaymetrics.density) >= 640){
					w= w - 320*displaymetrics.density;
				}
			}
		}
		

			
			screen_w = w;
		}
		
	}
	
	/**
	 * Sets screen_w to the 468dp or 320dp width itself instead of subtracting it. In landscape it
	 * tests the current screen_w rather than the display width.
	 */
	protected void checkScreenWidth2(){
		if(getActivity() != null){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		float w = this.screen_w * 1.0f;


		if(isLarge){

			if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				if((w/displaymetrics.density) >= (AdsController.banner_widths[1]  +AdsController.banner_widths[2])){
					w = 468*displaymetrics.density;
				}else{
					w = 320*displaymetrics.density;
				}
			}else{
				if((displaymetrics.widthPixels/displaymetrics.density) >= 640){
					w = 320*displaymetrics.density;
				}
			}
		}
		

			
			screen_w = w;
		}
		
	}
}
