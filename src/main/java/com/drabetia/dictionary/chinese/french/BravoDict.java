/*
 * Runs the dictionary's main screen. It reads the pro flag from a small private file, sets up
 * billing for non-pro users, and exposes static handlers that other screens post to.
 * show_progress_handler covers the UI with a splash and starts CheckDBSizeTask, which fills the
 * progress bar by polling the database file's size. show_ads_handler decides whether to wait for
 * an interstitial ad, then posts to Settings.finish_handler either at once, when the ad loads, or
 * through interstitial_fail_handler on failure or after AdsTimerTask's timeout. Static views,
 * handlers and the task are nulled in onDestroy, and results from launched screens are routed back
 * in onActivityResult.
 */
package com.drabetia.dictionary.chinese.french;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.drabetia.dictionary.chinese.french.util.Base64;
import com.drabetia.dictionary.chinese.french.util.Base64DecoderException;
import com.google.ads.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class BravoDict extends ActivityClass{

	private boolean back_press;
	/**
	 * Becomes true once the current interstitial has loaded or failed, and on pause. While it is
	 * false, AdsTimerTask's timeout posts the failure message.
	 */
	private boolean load_ads;
	
	/**
	 * Request codes matched in onActivityResult. READ_HISTORY, SETTING, REQ_TTS_STATUS_CHECK and
	 * RESULT_DETAILS have their own cases, while SEARCH_WORD and FB_SHARE reach the default search
	 * branch here.
	 */
	public static final int SEARCH_WORD = 1;  
	public static final int READ_HISTORY = 0; 
	public static final int FB_SHARE = 2;	//facebook share dialog
	public static final int SETTING = 3; 	//settings activity
	public static final int RESULT_DETAILS = 5; 

	//request tts status check
	public static final int REQ_TTS_STATUS_CHECK = 4;
	/**
	 * DialogActivityClass.onActivityResult checks this code to forward purchase results to the
	 * billing helper.
	 */
	public static final int PURCHASE_RESULT = 100;
	
	public MainFragment mainFragment;
	/**
	 * Static self-reference set in onCreate and cleared in onDestroy. show_ads_handler uses it
	 * both as a liveness test and as the Context for the connectivity check and ad creation.
	 */
	private static BravoDict activity;
	/**
	 * Replaced on each run of show_ads_handler and dropped on failure. onActivityResult shows it
	 * when Settings returns OK.
	 */
	private static PublisherInterstitialAd interstitial_adview;
	/**
	 * These handlers are static so other screens can post to them; they are null after onDestroy,
	 * so senders must check for null first.
	 */
	public static Handler show_progress_handler; 
	public static Handler show_ads_handler;
	/**
	 * Runs on the main thread and receives both the ad-failure callback and the timeout from
	 * AdsTimerTask, whose Timer thread must not touch UI state directly.
	 */
	Handler interstitial_fail_handler;
	AdsTimerTask timer_task;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		// Defaults to starting the database; the check below turns this off for a small screen in
		// landscape.
		MainFragment.start_db = true;
		
		int currentOrientation=this.getResources().getConfiguration().orientation;
		super.onCreate(savedInstanceState);
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && !isLarge)
			MainFragment.start_db = false;
		// Billing has not yet been released by a back press.
		clear_biller = false;
		
		
		back_press = false;
		
		// Failure path: forget the ad and let Settings continue without it.
		interstitial_fail_handler = new Handler()
		{
			@Override
            public void handleMessage( Message msg) 
			{
				super.handleMessage(msg);
				if (interstitial_adview != null)
				{
					interstitial_adview = null;
					
				}
				
				//start db in the settings now
				if (Settings.finish_handler != null)
					Settings.finish_handler.sendMessage(new Message());
			}
		};
		
		// Shows the splash with a reset progress bar over the whole screen, then starts the
		// database-size poll.
		show_progress_handler = new Handler()
		{
			@Override
            public void handleMessage( Message msg) 
			{
				super.handleMessage(msg);
				
				Log.i("ec-dict", "show_progress_handler");
				ActionBar actionbar = getSupportActionBar();
				// The action bar is hidden so the splash can cover the full screen.
				actionbar.hide();
				
				if (progress_bar != null)
				{
					progress_bar.setProgress(0);
					progress_bar.setVisibility(View.VISIBLE);
				}
				// The splash image is decoded at the screen size recorded by the base activity. It
				// is placed in the splash layout's first child, which must be an ImageView.
				BitmapDrawable bmp = new BitmapDrawable(Typefaces.decodeSampledBitmapFromResource(BravoDict.this.getResources(),R.drawable.splash,BravoDict.this.screen_w,BravoDict.this.screen_h));
				((ImageView)((ViewGroup) BravoDict.splash).getChildAt(0)).setImageDrawable(bmp);
				
				BravoDict.splash.setVisibility(View.VISIBLE);
				if (task != null)
				{
					Log.i("ec-dict", "start progress task");
					// An AsyncTask can be executed only once. A second message makes execute throw
					// IllegalStateException, which is caught here, so a repeat only re-shows the
					// splash.
					try {
						
						task.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
			}
		};
		
		
		show_ads_handler = new Handler()
		{
			@Override
            public void handleMessage( Message msg) 
			{
				super.handleMessage(msg);
				// A finish message is still sent when the activity is gone, so Settings is not
				// left waiting. Nothing more is done without the activity.
				if (BravoDict.activity == null)
				{
					if (Settings.finish_handler != null)
						Settings.finish_handler.sendMessage(new Message());
					return;
				}
					
				//no ads in the pro version, start db immediately
				if (MainFragment.pro)
				{
					if (Settings.finish_handler != null)
						Settings.finish_handler.sendMessage(new Message());
					return;
				}
				
				// The previous ad is dropped, so onActivityResult cannot show an ad from an
				// earlier round.
				if (interstitial_adview !=null)
				{
					interstitial_adview = null;
				}
				
				// Only WIFI and MOBILE network types count. Any connected one of them clears the
				// flag.
				boolean no_conection = true;
				
				ConnectivityManager connect = (ConnectivityManager)activity.getSystemService(
						Context.CONNECTIVITY_SERVICE);
				
				NetworkInfo[] networkInfo = connect.getAllNetworkInfo();
				
				for (NetworkInfo ni:networkInfo)
				{
					if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					{
						if (ni.isConnected())
							no_conection = false;
					}
					if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					{
						if (ni.isConnected())
							no_conection = false;
					}
				}
				// Reset so that the new timer's timeout can take the failure path.
				load_ads = false;
				
				if (!no_conection)
				{
					Log.i("ec-dict", " gen ads");
					interstitial_adview = AdsController.generateInterstitialAds(activity);
					interstitial_adview.setAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(int errorCode)
						{
							// The error code is used as an index into AdRequest.ErrorCode for
							// logging only.
							Log.i("ec-dict", "onAdFailedToLoad "+
									AdRequest.ErrorCode.values()[errorCode].toString()+
									" " );
							load_ads = true;
							if (timer_task != null)
								timer_task.cancel();
							if (interstitial_fail_handler != null)
								interstitial_fail_handler.sendMessage(new Message());
						}
						
						@Override
						public void onAdLoaded() 
						{
							// If the user became pro while the ad was loading, the ad is
							// discarded.
							if (MainFragment.pro)
							{
								if (interstitial_adview != null)
									interstitial_adview = null;
								return;
							}
							
							Log.i("ec-dict", "onAdLoaded");
							// Setting load_ads keeps a late timeout silent, and cancelling the
							// task also stops its Timer thread.
							load_ads = true;
							if (timer_task != null)
								timer_task.cancel();
							
							if (Settings.finish_handler != null)
								Settings.finish_handler.sendMessage(new Message());
						}
					});
					
					//waiting 10 sec, then go on without the ad
					timer_task = new AdsTimerTask();
					// Each Timer has its own thread. The task keeps a reference to it so it can
					// stop that thread itself.
					Timer timer = new Timer();
					timer_task.timer = timer;
					timer.schedule(timer_task, 10000);
				}
				else
				{
					//start irrespective as internet is off
					if (Settings.finish_handler != null)
						Settings.finish_handler.sendMessage(new Message());
					 
				}
			}
		};
		
		
		// Created here but executed only when show_progress_handler receives a message.
		task = new CheckDBSizeTask();
		
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setHomeButtonEnabled(false);
		// The custom search view fills the action bar and is aligned to the right.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
		            ActionBar.LayoutParams.MATCH_PARENT,
		            ActionBar.LayoutParams.MATCH_PARENT,
		            Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		    
		    View custom_v = LayoutInflater
		            .from(this)
		            .inflate(
		                    R.layout.search_layout,
		                    null);
		    
		    actionbar.setCustomView(custom_v, lp);
		    
		   actionbar.setDisplayOptions(
                   ActionBar.DISPLAY_SHOW_HOME
                           | ActionBar.DISPLAY_SHOW_CUSTOM |ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_TITLE);
		    
		   
		    setContentView(R.layout.main_fragment);
		    
		   splash = this.findViewById(R.id.splash);
			//block fragment click
			splash.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			
			splash.setVisibility(View.INVISIBLE);
			
			progress_bar = (ProgressBar)this.findViewById(R.id.loading_bar);
			//set visible when the progress starts
			progress_bar.setVisibility(View.GONE);
			
		if (this == null || isFinishing())
			return ;
		// Paths, the package name and key strings are shared with other classes through
		// MainFragment's static fields.
		MainFragment.currentActivity = this;
		MainFragment.dir = this.getFilesDir();
		MainFragment.package_name = getPackageName();
		MainFragment.public_key = getResources().getString(R.string.public_key);
		MainFragment.pro_id = getResources().getString(R.string.pro_id);
		
		//the stored key is base64 encoded
		try {
			// If decoding fails, public_key keeps the raw resource string.
			MainFragment.public_key = new String(Base64.decode(MainFragment.public_key));
		} catch (Base64DecoderException e1) {
		}
		
		activity = this;
		
		//try find the noads file now
		File file = new File(MainFragment.dir, "noads");
		// The "noads" file exists only after a first run, so its absence marks the first launch.
		if (file.exists())
		{
			MainFragment.first_load = false;
		}
		else
		{
			MainFragment.first_load = true;
		}
		if (MainFragment.first_load)
		{
			
			try {
				// Mode 0 is Context.MODE_PRIVATE. The file starts with "F", which means not pro.
				FileOutputStream fos = this.openFileOutput("noads", 0x0);
				fos.write("F".getBytes());
				
				fos.close();
			} catch (Exception e) {
			}
			
		}
		else
		{
			//read value from the text file
			try {
				FileInputStream fis = this.openFileInput("noads");
				
				// available() sizes the buffer for this small local file. A file holding exactly
				// "T" sets pro; "F" or any other content leaves pro unchanged.
				int size = fis.available();

				byte[] input = new byte[size];
				
				while (fis.read(input) != -1) {
				}
				
				String get_value = new String(input);
				if (!get_value.equals(""))
				{
					if (get_value.equals("T"))
						MainFragment.pro = true;
				}
				
				fis.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
			
			
		}
		// Billing is created only for non-pro users, and init is told whether this is the first
		// run.
		if (MainFragment.pro == false)
		{
			MainFragment.biller = new BillingController(this);
			if (MainFragment.first_load)
			{
				MainFragment.biller.init(true);
			}
			else
			{
				MainFragment.biller.init(false);
			}
		}
		
		mainFragment =
				(MainFragment) getSupportFragmentManager()
                .findFragmentById(R.id.search_fragment);
		
		
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
	    back_press = false;
	    return super.onKeyDown(keycode, e);
	}
	
	@Override
	public void onBackPressed()
	{
		Log.i("ec-dict", "press back ");
		//ignore back while the splash is shown
		if (splash != null)
		{
			if (splash.getVisibility() == View.VISIBLE)
			{
				return;
			}
			else
			{
				// Billing is released here and clear_biller is set, so onDestroy does not release
				// it a second time.
				if (MainFragment.biller != null && !MainFragment.pro)
				{
					if (MainFragment.biller.getBiller() != null)
					{
						MainFragment.biller.clear();
					}
					MainFragment.biller = null;
					clear_biller = true;
				}
				
				super.onBackPressed();
				
				return;
			}
		}
		else
		{
			// The splash view is not available here, so back is not blocked, but billing is still
			// released before leaving.
			if (MainFragment.biller != null && !MainFragment.pro)
			{
				if (MainFragment.biller.getBiller() != null)
				{
					MainFragment.biller.clear();
				}
				MainFragment.biller = null;
				clear_biller = true;
			}
			
			super.onBackPressed();
		}
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    back_press = false;
	    return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Reports how far the database file has grown toward MyDBHelper.DATABASE_SIZE. It returns true
	 * once the file reaches that size, and false if there is no connection, on cancellation or on
	 * error.
	 */
	class CheckDBSizeTask extends AsyncTask<Void, Integer, Boolean> {
		
		
		@Override
        protected Boolean doInBackground(Void... params) {
			if (MainFragment.dbConnect == null)
				return false;
			File db_file = new File(MainFragment.dbConnect.getFilePath());
	
			double number = 0;
			
			//expected size of the full database file
			try {
				// Polls without sleeping. For example, a file at a quarter of DATABASE_SIZE gives
				// 0.25 and publishes 25. Cancellation is checked on each pass, so onDestroy's
				// cancel(true) ends the loop.
				do
				{
					number = ((double)db_file.length())*1.0/MyDBHelper.DATABASE_SIZE;
					publishProgress((int)(number*100));
					
					if (isCancelled())
						return false;
					
				}while( db_file.length() < MyDBHelper.DATABASE_SIZE);
				
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			
		}
		
		
		@Override
		protected void onProgressUpdate(Integer... value) {
			if (progress_bar != null)
				progress_bar.setProgress(value[0]);
		
	     super.onProgressUpdate(value);
		}
		
		@Override
        protected void onPostExecute(Boolean result) {
			
			// The last progress value published may fall short of 100 if the file grew after it
			// was sent, so success sets the bar to 100 explicitly.
			if (result)
			{
				try {
					if (progress_bar != null)
						progress_bar.setProgress(100);
				} catch (Exception e) {
				}
				
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * These static fields are shared with the static handlers. The views are looked up in onCreate
	 * and cleared in onDestroy.
	 */
	public static ProgressDialog progressDialog;
	public static ProgressBar progress_bar;
	public static View splash;
	public static CheckDBSizeTask task;
	
	/**
	 * One-shot ten-second timeout for the interstitial load.
	 */
	class AdsTimerTask extends TimerTask
	{
		// The timer runs only this task, so its thread ends with it.
		Timer timer;

		@Override
		public void run() 
		{
			// This runs on the Timer thread, so the failure is posted through the handler. If
			// load_ads is true, the ad has already loaded or failed, or the activity has paused.
			if (!load_ads && interstitial_fail_handler  != null)
			{
				interstitial_fail_handler.sendMessage(new Message());
			}
			timer.cancel();
		}

		@Override
		public boolean cancel()
		{
			// Stopping the timer here ends its thread even if run never happens. The timer field
			// must already be assigned when cancel is called.
			timer.cancel();
			return super.cancel();
		}
	}
	/**
	 * Set by onBackPressed once billing has been released there.
	 */
	private boolean clear_biller = false;
	@Override
	public void onDestroy() {
		// Billing is released here only if the back press has not already done it.
		if (MainFragment.biller != null && !clear_biller && !MainFragment.pro)
		{
			
			if (MainFragment.biller.getBiller() != null)
			{
				MainFragment.biller.clear();
			}
			MainFragment.biller = null;
		}
		
	 	if (task != null && !task.isCancelled())
			task.cancel(true);
		// Static references are cleared so handlers and views do not outlive this activity;
		// show_ads_handler checks activity for exactly this state.
		progress_bar = null;
		activity = null;
		splash = null;
		show_ads_handler = null;
		show_progress_handler = null;
		interstitial_fail_handler = null;
	 	
		task = null;
		mainFragment = null;
		
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("ec-dict", requestCode+" "+resultCode );
		
		// Each search case passes the returned searchWord to mainFragment without adding it to
		// history, as the false argument indicates.
		switch (requestCode) {
		case READ_HISTORY:
        	Log.i("ec-dict", "READ HISTORY");
        	if (resultCode == Activity.RESULT_OK)
        	{
        		if (data != null)
        		{
        			String searchWord = data.getStringExtra("searchWord");
        			mainFragment.performSearchOutside(searchWord,false);
        		}
	        }
        	break;
		case SETTING:
			Log.i("ec-dict", "SETTING");
			
			if (resultCode == Activity.RESULT_OK)
        	{
				// Settings returning OK is the point where an interstitial loaded during the
				// settings step gets shown.
				if (!MainFragment.pro && interstitial_adview != null)
        			interstitial_adview.show();
				DetailsFragment details_frag = (DetailsFragment)getSupportFragmentManager().findFragmentById(R.id.details_fragment);
		        if (details_frag != null && details_frag.isInLayout()) {
		        	details_frag.updateView();
		        }
		        else
		        {
		        	
		        	Log.i("ec-dict", "NULL DETAILS");
		        	
		        }
        	}
			break;
			
	        case REQ_TTS_STATUS_CHECK:
		        
	            // Only CHECK_VOICE_DATA_PASS enables speech in the details pane; every other
	            // result code disables it.
	            switch (resultCode) {
	            case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
	                // the TTS was installed correctly
	            	Log.i("ec-dict", "TTS OK");
	            	DetailsFragment details_frag = (DetailsFragment)getSupportFragmentManager().findFragmentById(R.id.details_fragment);
	    	        if (details_frag != null && details_frag.isInLayout()) {
	    	        	details_frag.setTTS(true);
	    	        }
	                break;
	            case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
	            	details_frag = (DetailsFragment)getSupportFragmentManager().findFragmentById(R.id.details_fragment);
	    	        if (details_frag != null && details_frag.isInLayout()) {
	    	        	details_frag.setTTS(false);
	    	        }
	            	 break;
	            case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
	            	details_frag = (DetailsFragment)getSupportFragmentManager().findFragmentById(R.id.details_fragment);
	    	        if (details_frag != null && details_frag.isInLayout()) {
	    	        	details_frag.setTTS(false);
	    	        }
	            	
	                break;
	            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
	            	details_frag = (DetailsFragment)getSupportFragmentManager().findFragmentById(R.id.details_fragment);
	    	        if (details_frag != null && details_frag.isInLayout()) {
	    	        	details_frag.setTTS(false);
	    	        }
	                
	            	break;
	            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
	            	details_frag = (DetailsFragment)getSupportFragmentManager().findFragmentById(R.id.details_fragment);
	    	        if (details_frag != null && details_frag.isInLayout()) {
	    	        	details_frag.setTTS(false);
	    	        }
	            	break;
	            default:
	            	details_frag = (DetailsFragment)getSupportFragmentManager().findFragmentById(R.id.details_fragment);
	    	        if (details_frag != null && details_frag.isInLayout()) {
	    	        	details_frag.setTTS(false);
	    	        }
	            	
	            	break;
	            }
	        	break;
        case RESULT_DETAILS:
			Log.i("ec-dict", "RESULT DETAILS");
			
			if (resultCode == Activity.RESULT_OK)
        	{
				
				//auto update search form here
				if (data != null)
        		{
        			String searchWord = data.getStringExtra("searchWord");
        			mainFragment.performSearchOutside(searchWord,false);
        		}
				
        	}
			break;
        //search word get from element
        default:
        	// Only this branch skips the search when the searchWord extra is missing.
        	if (resultCode == Activity.RESULT_OK)
        	{
        		if (data != null)
        		{
        			String searchWord = data.getStringExtra("searchWord");
        			if (searchWord != null)
        			mainFragment.performSearchOutside(searchWord,false);
        		}
	        }
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // A fixed entry is added, so the bundle passed to super is never empty.
	    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Preferences are re-applied on every resume, so changes made in other screens take
	    // effect.
	    mainFragment.loadAndApplyPreferences();
	    
	    	back_press = false;

		// Billing is rebuilt if a back press or onDestroy released it and the user is still not
		// pro.
		if (MainFragment.biller == null && !MainFragment.pro)
		{
			MainFragment.biller = new BillingController(this);
			MainFragment.biller.init(false,this);
		    Log.i("ec-dict", "recreate biller");
		}
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	
	
	@Override
	public void onPause() {
		
		super.onPause();
		
		// Marks the ad as settled, so a timeout firing after pause sends no failure message.
		load_ads = true;
		
	}
	
}
