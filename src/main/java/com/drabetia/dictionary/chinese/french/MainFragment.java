/*
 * Runs a dictionary search screen. A background thread opens the dictionary and history databases
 * and reports back through MyHandler, using small integer message codes. Searches run on worker
 * threads. Each calls dbConnect.searchForText, builds a SearchListAdapter and posts it with code 2
 * (open one entry) or code 3 (show a list), while negative codes report load errors, search errors
 * or empty results. Once loading ends, readyHandler enables the search field and replays the last
 * keyword or the history. The static flag allowSearch gates searching, and it is switched off
 * around programmatic setQuery calls so the text listener does not start a second search.
 */
package com.drabetia.dictionary.chinese.french;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends AdsFragment {
    /**
     * Checked before the custom dialogs of codes -4 and -1 are shown; when it is null or finishing
     * those dialogs are skipped.
     */
    public static Activity currentActivity;

    /**
     * Delay in milliseconds for the one-shot Timer that fires readyHandler; at 0 the task runs as
     * soon as the Timer thread picks it up.
     */
    final public static int splash_time = 0;
    public static final int normal_reload_time = 25;
    public static final int hotmob_reload_time = 25;
    public static final int interstitial_timeout = 10;
    
    /**
     * Set when a result row is clicked, to word plus definition for a full entry or to the word
     * alone for a cross-reference; cleared when the typed text no longer matches keyword, and kept
     * across recreation through the "translate" key.
     */
    public static String chosen_translate;
    int t;
    /**
     * Counts opened entries; showRateDialog compares it with search_criteria and resets it to 0
     * once the dialog has been shown.
     */
    private int search_count;
    /**
     * Threshold for the rate dialog, set in message code 0 to 15 on phones or 40 on large screens;
     * it stays 0 until that message arrives, so before then a single opened entry already
     * satisfies showRateDialog.
     */
    private int search_criteria;
    private int start_time;
    /**
     * Posts row selection to the main thread so that it runs after the current click has finished.
     */
    ClearSelectHandler clearSelectHandler= new ClearSelectHandler();
    
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the fragment; worker threads post to it so that all view changes happen on that thread.
     */
    MyHandler handler = new MyHandler();
    
    class MyHandler extends Handler{
    	
	    /**
	     * Messages can arrive after the fragment has been detached or its activity has started
	     * finishing; every code is dropped in that case.
	     */
	    public void handleMessage(Message msg){
	    	if(getActivity() == null || getActivity().isFinishing() || isRemoving()){
	    		return;
	    	}
	    	Bundle data;		
			data = msg.getData();
	    	
	    	switch(msg.what){
	    	// Code -4 comes from the load thread when no database file was found: searching stays
	    	// off, the ready step still runs, and a dialog reports the space the database needs.
	    	case -4:
	        	// With allowSearch false, readyHandler disables the input and cancels
	        	// BravoDict.task instead of replaying a search.
	        	allowSearch = false;
	        	try{
	        		// The timer thread only posts to readyHandler, which runs on the main thread;
	        		// cancelling the timer after its single run ends that thread.
	        		final Timer timer = new Timer();
	        		TimerTask task = new TimerTask(){
						@Override
						public void run() {
							readyHandler.sendMessage(new Message());
							timer.cancel();
						}
	        		};
	        		
	        		timer.schedule(task, splash_time);
	        	}catch(Exception e){
	        		
	        	}
	    		
	        	{
	        		DisplayMetrics displaymetrics = new DisplayMetrics();
	        		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        		int widthPixels = displaymetrics.widthPixels;
	        		int heightPixels = displaymetrics.heightPixels;
	        	}
	    		// Large screens follow the user's rotation; phones are only locked to portrait in
	    		// code 0.
	    		if(isLarge){
	    			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	    		}

				data.getString("error");

			    {
				    LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    AlertDialog.Builder rate_dialog = null;
				    AlertDialog dialog = null;
		
				    // The dialog body reuses center_dialog; any failure while building or showing
				    // it is swallowed, so the dialog may simply not appear.
				    if(currentActivity != null && !currentActivity.isFinishing() && !isRemoving()){		
						try{
							View dialoglayout = li.inflate(R.layout.center_dialog, null);
							
						    rate_dialog = new AlertDialog.Builder(getActivity());
						    // The message is db_no_space with every % replaced by
						    // AvailableSpaceHandler.getInMB(MyDBHelper.DATABASE_SIZE), so the user
						    // sees how much room the database needs.
						    rate_dialog.setView(dialoglayout);
						    ((TextView) dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.sorry);
						    
						    ((TextView) dialoglayout.findViewById(R.id.dialog_msg)).setText(getActivity().getResources().getString(R.string.db_no_space).replaceAll("%", AvailableSpaceHandler.getInMB(MyDBHelper.DATABASE_SIZE)+""));
						    
						    rate_dialog.setNeutralButton(getActivity().getResources().getString(R.string.close), new OnClickListener() {
				
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss(); 
								}
						    });
		
							dialog = rate_dialog.create();
							// Dialog width is a fixed 450 px on large screens and the full window
							// width elsewhere; the height always wraps the content.
							if(isLarge){
								dialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
							}else{
								dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
							}
							dialog.show();
				    	}catch(Exception e){
				    		
				    	}
					}
			    }
				
				// The ad area is hidden at view creation and only made visible here or in code -1,
				// and only when pro is false.
				if(pro){
					parent_view.findViewById(R.id.adView).setVisibility(View.GONE);
				}else{
					parent_view.findViewById(R.id.adView).setVisibility(View.VISIBLE);
				}
	    		
	    		break;
	    	// Code -3 shows an empty result: a zero-length adapter with no click listener, so the
	    	// list area holds only the adapter's generated view.
	    	case -3://search/suggestion no result
	    		if(getActivity() == null || getActivity().isFinishing() || isRemoving()){
	    	    		return;
	    	    }
	    		SearchResults[] map = new SearchResults[0]; 
	    		SearchListAdapter adapter = new SearchListAdapter(getActivity(), R.layout.result_list_item, map, (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), null, "");
				adapter.createView(resultList);
			
			
				Typefaces.unbindDrawables(resultList);
				
				resultList.addView(adapter.getGeneratedView(), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	    		break;
	    	// Code -2 is posted when searchForText throws SQLiteException; it uses a plain titled
	    	// dialog rather than center_dialog.
	    	case -2: //search error
	    		if(getActivity() == null || getActivity().isFinishing() || isRemoving()){
	    			return;
	    		}
	    		
	    		try{
					AlertDialog.Builder rate_dialog = new AlertDialog.Builder(getActivity());
					rate_dialog.setTitle(R.string.sorry);
					rate_dialog.setMessage(R.string.db_notfound);
					
					rate_dialog.setNeutralButton(getActivity().getResources().getString(R.string.close), new OnClickListener() {
			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss(); 
						}
					});
	
					AlertDialog dialog = rate_dialog.create();
					if(isLarge){
						dialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
					}else{
						dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					}
					dialog.show();
	    		}catch(Exception e){
	    			
	    		}
	    		break;
	    	// Code -1 comes from the load thread when opening or loading a database threw; the
	    	// bundle's "error" entry holds the exception message.
	    	case -1:
	        	allowSearch = false;
	        	try{
	        		final Timer timer = new Timer();
	        		TimerTask task = new TimerTask(){
						@Override
						public void run() {
							readyHandler.sendMessage(new Message());
							timer.cancel();
						}
	        		};
	        		
	        		timer.schedule(task, splash_time);
	        	}catch(Exception e){
	        		
	        	}
	    		
	        	{
	        		DisplayMetrics displaymetrics = new DisplayMetrics();
	        		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        		int widthPixels = displaymetrics.widthPixels;
	        		int heightPixels = displaymetrics.heightPixels;
	        	}
	    		if(isLarge){
	    			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	    		}
	    		
	    		if(data != null){
	    			if(data.getString("error") != null){
	    				String message = data.getString("error");
		    			// With a non-blank DB_PATH the dialog text becomes the exception message,
		    			// a CRLF, then the db_error string; with a blank path only the exception
		    			// message is shown.
		    			if(!DB_PATH.trim().equals("")){
		    				message += "\r\n"+getActivity().getResources().getString(R.string.db_error);
		    			}
							
						final String error_msg = message;
	    					
					    LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					    AlertDialog.Builder rate_dialog = null;
					    AlertDialog dialog = null;
			
					    if(currentActivity != null && !currentActivity.isFinishing() && !isRemoving()){				    	
					    	try{
								View dialoglayout = li.inflate(R.layout.center_dialog, null);
								rate_dialog = new AlertDialog.Builder(getActivity());
								rate_dialog.setView(dialoglayout);
								
							    ((TextView) dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.sorry);
							    
							    ((TextView) dialoglayout.findViewById(R.id.dialog_msg)).setText(error_msg);
							    
							    rate_dialog.setNeutralButton(getActivity().getResources().getString(R.string.close), new OnClickListener() {
					
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss(); 
									}
								});
				
					    		dialog = rate_dialog.create();
								if(isLarge){
									dialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
								}else{
									dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
								}						
							
								dialog.show();
					    	}catch(Exception e){
					    		
					    	}
						}
	    			}
	    		}
				
				if(pro){
					parent_view.findViewById(R.id.adView).setVisibility(View.GONE);
				}else{
					parent_view.findViewById(R.id.adView).setVisibility(View.VISIBLE);
				}
	    		
	    		break;
	    	// Code 0 means the databases are open: searching is enabled, readyHandler is
	    	// scheduled, and the rate threshold and orientation are set by screen size.
	    	case 0:
	    		allowSearch = true;
	    		Log.i("ec-dict", "allow search");
	    		
				try{
					final Timer timer = new Timer();
					TimerTask task = new TimerTask(){
						@Override
						public void run() {
							readyHandler.sendMessage(new Message());
							timer.cancel();
						}
				
					};
					
					timer.schedule(task, splash_time);
				}catch(Exception e){
					
				}
				if(getActivity() == null){
	    			return;
	    		}else{
	    			DisplayMetrics displaymetrics = new DisplayMetrics();
	    			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    			int widthPixels = displaymetrics.widthPixels;
	    			int heightPixels = displaymetrics.heightPixels;
	    			// Example: on a phone the rate dialog waits for 15 opened entries, on a large
	    			// screen for 40.
	    			search_criteria = 15;
	    			if(isLarge){
	    				search_criteria = 40;
	    				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	    			}else{
	    				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    			}
	    		}
	    		break;
	    	// Code 2 comes from performSearch with a language code other than -1; createResultList
	    	// may open the single matching entry directly.
	    	case 2:
	    		if(msg.obj != null && data.get("word") != null){
    			 	createResultList((SearchListAdapter) msg.obj, data.get("word").toString(), data.getBoolean("auto_go"), data.getInt("lang"));
    		 	}
    		 	break;
	    	// The history list (lang -2) is always shown. Any other list is shown only if its word
	    	// still equals the query text. Example: results for "ab" that arrive after the user
	    	// has typed "abc" are dropped.
	    	case 3:
	    		if(data.getInt("lang") == -2 && msg.obj != null && data.get("word") != null){
	    			createSuggestionList((SearchListAdapter) msg.obj, data.get("word").toString(), data.getInt("lang"));
	    		 }else if(msg.obj != null && data.get("word") != null && data.get("word").equals(editInput.getQuery().toString())){
		    		createSuggestionList((SearchListAdapter) msg.obj, data.get("word").toString(), data.getInt("lang"));
		    	}
	    		break;
	    	}
	    	
	    	// Every startup and error code (what below 1) makes sure a FacebookConnector exists;
	    	// it is created once and kept in the static field.
	    	if(msg.what < 1){
    			if(fb == null && getActivity() != null){
    				fb = new FacebookConnector(getActivity().getApplicationContext());
    			}
    		}
	        
	        super.handleMessage(msg);
	     }
	 }
    
    /**
     * Runs on the main thread once loading has settled. It hides the splash view, shows the action
     * bar and expands the search item. When searching is allowed it starts the first search: the
     * fixed word for first_load, or the saved keyword and use_lang while search_last is true.
     * performSearchOutside sets search_last to false once the input exists, so this replay happens
     * only once. When searching is not allowed, the input is disabled instead.
     */
    Handler readyHandler = new Handler(){
    	public void handleMessage(Message msg){
    		if(BravoDict.splash != null){
    			BravoDict.splash.setVisibility(View.GONE);
    		}
    		if(getSherlockActivity() != null){
    			getSherlockActivity().getSupportActionBar().show();

				if(search_item != null){
					search_item.expandActionView();
				}
	    			
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int widthPixels = displaymetrics.widthPixels;
				int heightPixels = displaymetrics.heightPixels;
    			if(allowSearch){
    	    		if(first_load){
    	    			performSearchOutside("Bonjour", -1);
    	    		}else if(search_last){
    	    			Log.i("ec-dict", "check keyword");
    	    			// Without a saved keyword, stored history is shown if there is any;
    	    			// otherwise the same fixed word as first_load is searched.
    	    			if(keyword == null || keyword.equals("")){
    	    				Log.i("ec-dict", "null keyword");
    	    				if(historyDB.checkHistoryNum() > 0){
    	    					auto_run = true;
    	    					showHistory(true);
    	    				}else{
    	    					performSearchOutside("Bonjour", -1);
    	    				}
    	    			}else{
    	        			auto_run = true;
    	    				performSearchOutside(keyword, use_lang);
    	    			}
    	    		}
    	    		
    	    		// Opens the search field permanently; on phones the magnifier icon is also
    	    		// cleared and sized to 0×0 so that it takes no space.
    	    		editInput.setIconified(false);
    	    		editInput.setIconifiedByDefault(false);
    	    		if(!isLarge){
    	    				((ImageView) editInput.findViewById(R.id.abs__search_mag_icon)).setImageDrawable(null);
	    	    			((ImageView) editInput.findViewById(R.id.abs__search_mag_icon)).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    	    		}
    	    	}else{
    	    		// Loading failed or found no database, so the pending BravoDict.task is
    	    		// cancelled and the input stays unusable.
    	    		if(BravoDict.task != null && !BravoDict.task.isCancelled()){
    	    			BravoDict.task.cancel(true);
    	    		}

					editInput.setEnabled(false);
    	    	}
    		
    			super.handleMessage(msg);
    		}
    	}
    };
    
    /**
     * Phone-only behaviour unless hide is set: scrolling away from the top hides the sell panel
     * with an animation and collapses bottom_spacing, and returning to scroll position 0 shows
     * them again. bottom_spacing's visibility serves as the state that stops the animation from
     * restarting on every scroll event.
     */
    ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener(){
    	@Override
    	public void onScrollChanged(){
    		try{
    			if(!isLarge && !hide){
    				if(((ScrollView) parent_view.findViewById(R.id.scroll_view)).getScrollY() > 0){
    					if(bottom_spacing.getVisibility() == View.VISIBLE){
    						sell_panel.startAnimation(animate_hide);
    						bottom_spacing.setVisibility(View.GONE);
    					}
    				}else if(bottom_spacing.getVisibility() == View.GONE){
    					sell_panel.startAnimation(animate_show);
    					bottom_spacing.setVisibility(View.VISIBLE);
    				}
    			}
    		}catch(Exception e){
    			
    		}
    	}
    };
    
    /**
     * Values of a result's "key" that resultListListener maps to search codes: index 0 gives code
     * 2, index 1 gives 1, index 2 gives 0.
     */
    public static final String[] DICT_TYPE = {"Chinese", "Pinyin", "French"};
    
    private final int max_history = 8;
    
    ImageButton btnHistoryOrClear;
    
    
    ImageView chinaBusiness;
	ImageView chineseflashcard;
	ImageView learnChinese;
    ImageView finance;
    
    
    
    private boolean setting_autoComplete;
    public static String setting_overview;
    private String setting_details;
    public static String SUGGEST;
    
    private View sell_panel;
    /**
     * Volatile because worker threads read it: the load thread waits for it to become non-null,
     * and search threads compare its query with their word.
     */
    volatile SearchView editInput;
    MenuItem search_item;
    
    public static boolean show_highlight = false;
    public static boolean show_phonetic;
    
    /**
     * Switched on by typing the pro_key text; when true, ads stay hidden and the hide preference
     * is honoured.
     */
    public static boolean pro = false;
    
    private Animation animate_show;
    private Animation animate_hide;
    
    /**
     * When true, readyHandler searches a fixed word instead of replaying the saved keyword;
     * onCreate resets it to false.
     */
    public static boolean first_load = false;
    /**
     * Tracks whether the soft keyboard was last shown or hidden by this class; getKeyboard returns
     * it.
     */
    private boolean keyboard = true;
    /**
     * True until the first performSearchOutside call with a ready input; while true, readyHandler
     * replays keyword.
     */
    private boolean search_last = true;
    /**
     * When true, the next onResume re-runs the keyword search; onResume always resets it, so each
     * request replays once.
     */
    private boolean clear_word = true;
    /**
     * Set to false when the field gains focus while holding text, so that the next result click
     * keeps the keyboard open; that click restores it to true.
     */
    private boolean hide_keyboard = true;
    
    private View bottom_spacing;
    Context dictThis;
    /**
     * Only true for pro users whose hide_app preference is set; while true, the sell panel and
     * bottom spacing stay hidden.
     */
    public static boolean hide = false;
    /**
     * Gates both the database setup in onActivityCreated and the start of the load thread.
     */
    public static boolean start_db = true;
    /**
     * Static search gate. It is false until message code 0 arrives. It is also switched off
     * briefly around programmatic setQuery calls, so that onQueryTextChange does not start a
     * search for text set by code.
     */
    private static boolean allowSearch = false;
    
    LinearLayout resultList;
    /**
     * The adapter whose view is currently shown; it is cleared before being replaced, and
     * resultListListener reads entries from it by row tag.
     */
    private SearchListAdapter resultListAdapter;

    /**
     * Last searched word; saved in instance state and replayed by readyHandler and onResume. An
     * empty or null value makes those paths show history instead.
     */
    private String keyword;
    private String keyword2;
    /**
     * Language code of the last search: -1 free text, 0, 1 or 2 a dictionary section, -2 history.
     */
    private int use_lang;

	/**
	 * Passed to both database helpers; a non-blank value adds the db_error text to code -1
	 * dialogs.
	 */
	public static String DB_PATH;
	public static File dir;
	
    /**
     * Marks a search started by code rather than by typing. While true, onQueryTextChange ignores
     * changes, createResultList shows a list instead of opening the entry, history inserts are
     * skipped, and the selected row is clicked automatically in two-pane layouts.
     */
    private boolean auto_run = false;
    
    public static String public_key = "";
    public static String package_name = "";
    public static String pro_id = "";
    
    public static BillingController biller;
    public static FacebookConnector fb;
    /**
     * Static, so the open helper outlives fragment recreation; onActivityCreated drops it when
     * checkDataBase fails.
     */
    static MyDBHelper dbConnect;
    public static HistoryDBHelper historyDB;
    
    /**
     * Name of the private file written with "T" when the pro key is entered.
     */
    public static final String NOADS_FILE = "noads";
    
    /**
     * Whether the dictionary database was located; the load thread reports code 0 when true and -4
     * when false.
     */
    private boolean find_db;

    /**
     * Resets per-instance state and static flags on every creation, then restores keyword,
     * translation and language from the keys written by onSaveInstanceState. A missing "lang"
     * falls back to -1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without this, onCreateOptionsMenu is not called, yet editInput is only assigned there
        // and the load thread waits for it before posting its result.
        setHasOptionsMenu(true);
        
        Random r = new Random();
        t = r.nextInt();

    	keyword = null;
    	chosen_translate = null;

    	hide_keyboard = true;
    	
    	first_load = false;
    	
    	clear_word = false;
    	search_last = true;
    	auto_run = false;
    	
    	allowSearch = false;

    	show_highlight = false;
    	
    	use_lang = -1;
    	find_db = false;
    	has_search_ads = false;
    	pause = false;
    	
    	setHandler();
    	
    	keyword2 = "";
    	if(savedInstanceState != null){
    		keyword = savedInstanceState.getString("keyword");
    		keyword2 = savedInstanceState.getString("keyword2");
    		chosen_translate = savedInstanceState.getString("translate");
    		use_lang = savedInstanceState.getInt("lang", -1);
    		if(keyword != null){
    			Log.i("ec-dict", "get keyword " + keyword);
    		}
    		if(chosen_translate != null){
    			Log.i("ec-dict", "get translate " + chosen_translate);
    		}
    		Log.i("ec-dict", "get lang " + use_lang);
    	}
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	parent_view = (RelativeLayout) inflater.inflate(R.layout.main, container, false);
    	Log.i("ec-dict", "create view");
    	
		resultList = (LinearLayout) parent_view.findViewById(R.id.resultList);
	    
	    View sell_product = parent_view.findViewById(R.id.sell_panel_click);
	    sell_panel = parent_view.findViewById(R.id.sell_panel);
	    if(sell_product != null){
		    // The tag carries the sell_id string, which bravoAppListener treats as a package name
		    // to launch or look up.
		    sell_product.setTag(this.getString(R.string.sell_id));
		    sell_product.setOnClickListener(bravoAppListener);
	    }
		    
		    ((ScrollView) parent_view.findViewById(R.id.scroll_view)).setFadingEdgeLength(0);
	    	
			// When the list is shorter than the scroll view, a move gesture hides the panel and
			// lifting the finger shows it; otherwise the scroll listener takes over. Returning
			// false lets the ScrollView still handle the touch.
			parent_view.findViewById(R.id.scroll_view).setOnTouchListener(new OnTouchListener(){
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					try{
						if(!isLarge && !hide){
							if(resultList.getHeight() < parent_view.findViewById(R.id.scroll_view).getHeight()){
						        if(event.getAction() == MotionEvent.ACTION_MOVE){
						        	Log.i("ec-dict", "ACTION MOVE");
									if(bottom_spacing.getVisibility() == View.VISIBLE){
										sell_panel.startAnimation(animate_hide);
										bottom_spacing.setVisibility(View.GONE);
									}
						        }else if(event.getAction() == MotionEvent.ACTION_UP){
						        	if(bottom_spacing.getVisibility() == View.GONE){
						        		sell_panel.startAnimation(animate_show);
										bottom_spacing.setVisibility(View.VISIBLE);
						        	}
					        	}
							}else{
								// list taller than the scroll view: follow the scroll position instead
								ViewTreeObserver observer = parent_view.findViewById(R.id.scroll_view).getViewTreeObserver();
								// removed first, so that each touch leaves one copy
								observer.removeOnScrollChangedListener(onScrollChangedListener);
								observer.addOnScrollChangedListener(onScrollChangedListener);
							}
						}
					}catch(Exception e){
						
					}
					return false;
				}
									
			});
			
	    	// Any touch on the background hides the keyboard without consuming the event.
	    	parent_view.setOnTouchListener(new OnTouchListener(){
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					return false;
				}
	    	});

		bottom_spacing = (ViewGroup) parent_view.findViewById(R.id.bottom_spacing);
		adView_wrapper = (ViewGroup) parent_view.findViewById(R.id.adView);
			
		// Stays hidden until message codes -4 or -1 set it from pro.
		adView_wrapper.setVisibility(View.GONE);
		
    	return parent_view;
	}

    /**
     * Builds the panel animations, opens or reuses the databases, starts the load thread, starts
     * ads when not pro, and defers bitmap work until the first layout pass, when view sizes are
     * known.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Nothing is set up for a finishing activity, so no thread is started and no helper is
        // created.
        if(getActivity().isFinishing()){
        	return;
        }
        
        animate_show = AnimationUtils.loadAnimation(getActivity(), R.anim.show);
        animate_hide = AnimationUtils.loadAnimation(getActivity(), R.anim.hide);
        
        // The show animation makes the panel visible only when it ends, and the hide animation
        // removes it when it ends; bottom_spacing changes at once in the callers.
        animate_show.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
	        	try{
	        		sell_panel.setVisibility(View.VISIBLE);
	        		parent_view.findViewById(R.id.sell_panel_click).setVisibility(View.VISIBLE);
	        	}catch(Exception e){
	        		
	        	}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
        	
        });
        
        animate_hide.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
	        	try{
	        		sell_panel.setVisibility(View.GONE);
	        		parent_view.findViewById(R.id.sell_panel_click).setVisibility(View.GONE);
	        	}catch(Exception e){
	        		
	        	}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
        	
        });
        
    	dictThis = getActivity().getApplicationContext();
    	
    	// A static helper left from an earlier instance is closed and dropped if its database
    	// check fails, so that a new helper is built below.
    	if(dbConnect != null && start_db && !dbConnect.checkDataBase()){//if db deleted
    		dbConnect.close();
    		dbConnect = null;
    	}
    	
    	// Typefaces.setDB reports whether a database was found. A new helper whose check fails
    	// triggers BravoDict.show_progress_handler.
    	if(dbConnect == null && start_db){
    		find_db = Typefaces.setDB(getActivity());
    		if(find_db){
    			Log.i("ec-dict", " create db "+DB_PATH);
    			dbConnect = new MyDBHelper(dictThis, DB_PATH);
			
		        if(!dbConnect.checkDataBase() && BravoDict.show_progress_handler != null){
		        	BravoDict.show_progress_handler.sendMessage(new Message());
		        }
    		}
    	}else{
    		// Reached when a helper already exists or start_db is false; find_db is then true
    		// without any lookup.
    		find_db = true;
    	}
    	// On recreation an existing history helper is kept; on a fresh start a new one always
    	// replaces it.
    	if(savedInstanceState != null){
    		if(historyDB == null){
    			historyDB = new HistoryDBHelper(dictThis, DB_PATH);
			}
    	}else{
    		historyDB = new HistoryDBHelper(dictThis, DB_PATH);
    	}
    	
    	loadAndApplyPreferences();
    	
	 	// Opens the dictionary (open, then loadIndex, then loadDictionary, in that order) only if
	 	// it is not open yet, then opens history. It reports 0 or -4, or -1 with the exception
	 	// message if any step threw.
	 	Thread loadDbThread = new Thread(){
			public void run(){
				super.run();
				
				 if(getActivity() == null || getActivity().isFinishing()){
					 return;
				 }
				 
				Message message = new Message();
				
				try{
					if(find_db && !dbConnect.isOpen()){
						dbConnect.open();
	            		dbConnect.loadIndex();
	            	    dbConnect.loadDictionary();
					}
					
					if(!historyDB.isOpen()){
						historyDB.open();
			    	}


					// When find_db is false the dictionary calls are skipped by short-circuit, so
					// a null dbConnect is not touched.
					message.what = find_db ? 0 : -4;
				}catch(Exception e){

					message.what = -1;
					Bundle data = new Bundle();
					
					data.putString("error", e.getMessage());

					message.setData(data);
				}

				// Spins until onCreateOptionsMenu assigns editInput; the volatile field lets this
				// thread see that assignment.
				while(editInput == null){
					//keep waiting
				}
				
				// The fragment may have been removed during the wait; the result is then
				// discarded.
				if(getActivity() == null || getActivity().isFinishing() || isRemoving()){
					return;
				}

					handler.sendMessage(message);
			
			}
		};
		
	 	if(start_db){
	    	loadDbThread.start();
	 	}

		checkScreenWidth2();
	
		ads_id = getString(R.string.dfp_id);
			
		// Ads are only generated for non-pro users; ads_id has to be set first.
		if(!pro){
			generateAds();
		}
			
		ViewTreeObserver vto = parent_view.getViewTreeObserver();
		// Runs after layout so that widths and heights are non-zero. The listener removes itself
		// at the end of the try block, so if an earlier step throws it stays registered and runs
		// again on the next layout.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			public void onGlobalLayout(){
				try{
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);    	
					
					// On screens other than isLarge2 the panel gets a StateListDrawable. The
					// pressed state adds a click-colour layer over the wood, and the default state
					// shows shadow and wood only.
					if(!isLarge2){
				    	float phoneDensity = getResources().getDisplayMetrics().density;
				    	// Five density-independent pixels; for example, density 2.0 gives 10 px.
				    	int padding = (int) (5*phoneDensity);
						
				    	Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.wood);
						Drawable wood = new BitmapDrawable(bmp);
						Drawable shadow = new BitmapDrawable(Typefaces.createOutline(bmp, 10*phoneDensity));

						Drawable click_shadow = new BitmapDrawable(Typefaces.createShader(bmp, getResources().getColor(R.color.click_effect), parent_view.findViewById(R.id.sell_panel_click)));
													
						// The shadow is inset by padding at left and top, and the wood and click
						// layers at right and bottom, so the shadow shows padding pixels beyond
						// the wood's lower-right edge.
						LayerDrawable wood_drawable_click = new LayerDrawable(new Drawable[] { shadow, wood, click_shadow });
						wood_drawable_click.setLayerInset(0,
								padding,
								padding,
								0,
								0);
						wood_drawable_click.setLayerInset(1, 
								0,
								0,
								padding,
								padding);
						
						wood_drawable_click.setLayerInset(2, 
								0,
								0,
								padding,
								padding);
						
						LayerDrawable wood_drawable_normal = new LayerDrawable(new Drawable[] { shadow, wood });
						wood_drawable_normal.setLayerInset(0,
								padding,
								padding,
								0,
								0);
						wood_drawable_normal.setLayerInset(1, 
								0,
								0,
								padding,
								padding);
						
						StateListDrawable wood_drawable = new StateListDrawable();
						wood_drawable.addState(new int[] { android.R.attr.state_pressed }, wood_drawable_click);
						wood_drawable.addState(new int[] { }, wood_drawable_normal);
					
						((ImageView) parent_view.findViewById(R.id.dictionary_wood)).setBackgroundDrawable(wood_drawable);
					
						TextView tv = (TextView) parent_view.findViewById(R.id.dictionary_text);
					
						String str = getString(R.string.phrasebook);

					
						tv.setText(str);
						Paint paint = tv.getPaint();
						Rect rect = new Rect();
						paint.getTextBounds(str, 0, str.length(), rect);
					
						float cur_width = 1*rect.width();
						float max_width = parent_view.findViewById(R.id.sell_panel_click).getWidth()*0.6f;
			
						// shrink the label so it fits the panel
						if(cur_width > max_width*0.9){
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 5);
							paint.getTextBounds(str, 0, str.length(), rect);
							int unit_width2 = rect.width();
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (max_width/unit_width2)*5);
						}
							
				        ((TextView) parent_view.findViewById(R.id.dictionary_text)).setShadowLayer(2, 0, 2, Color.BLACK);
				        
				        parent_view.findViewById(R.id.sell_panel_click).setVisibility(View.VISIBLE);
					}
					
					// The bottom bitmap is scaled to the screen width and to bottom_bg's height,
					// then cropped from the top-left corner to bottom_bg's width.
					if(isLarge2){
						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_bottom);
						Bitmap scale_bmp = Bitmap.createScaledBitmap(bmp, displaymetrics.widthPixels, parent_view.findViewById(R.id.bottom_bg).getHeight(), true);
						Bitmap cropped_bmp = Bitmap.createBitmap(scale_bmp, 0, 0, parent_view.findViewById(R.id.bottom_bg).getWidth(), parent_view.findViewById(R.id.bottom_bg).getHeight());
						BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), cropped_bmp);
						
						ImageView iv = (ImageView) parent_view.findViewById(R.id.bottom_bg);
						iv.setImageDrawable(bitmapDrawable);
					}else if(isLarge){
						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_bottom);
						Bitmap scale_bmp = Bitmap.createScaledBitmap(bmp, displaymetrics.widthPixels, parent_view.findViewById(R.id.bottom_bg).getHeight(), true);
						Bitmap cropped_bmp = Bitmap.createBitmap(scale_bmp, 0, 0, parent_view.findViewById(R.id.bottom_bg).getWidth(), parent_view.findViewById(R.id.bottom_bg).getHeight());
						BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), cropped_bmp);
						
						ImageView iv = (ImageView) parent_view.findViewById(R.id.bottom_bg);
						iv.setImageDrawable(bitmapDrawable);
					}
					
					// Removed once the work is done, so the bitmaps are not rebuilt on every later
					// layout.
					ViewTreeObserver obs = parent_view.getViewTreeObserver();
					obs.removeGlobalOnLayoutListener(this);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		});
		
    }
    
    @Override
    public void onStop(){
    	Log.i("ec-dict", "on stop ");
    	
    	super.onStop();
    }
    
    @Override
    public void onStart(){
    	Log.i("ec-dict", "on start ");
    	
    	super.onStart();
    }
    
    /**
     * Replays the keyword search when clear_word was requested, shows history when there is no
     * keyword, checks the rate dialog, and restores panel visibility. The replay and history only
     * run once editInput exists.
     */
    @Override
    public void onResume(){
    	Log.i("ec-dict", "on resume");
    	
    	super.onResume();
    	
    	if(editInput != null){
	    	if(clear_word && keyword != null && !keyword.equals("")){
	    		auto_run = true;
	    		performSearchOutside(keyword, use_lang);
	    	}
	    	Log.i("ec-dict", "on start "+keyword);
	    	if(keyword == null || keyword.equals("")){
	    		showHistory(true);
	    	}
    	}
    	showRateDialog();
    	
    	try{
			if(sell_panel != null){ //on resume may be called before views are created
		    	if(hide){
		    		sell_panel.setVisibility(View.GONE);
		    		bottom_spacing.setVisibility(View.GONE);
				}else if(isLarge){
					sell_panel.setVisibility(View.VISIBLE);
					bottom_spacing.setVisibility(View.VISIBLE);
				}else if(!isLarge && !pause){
					sell_panel.setVisibility(View.VISIBLE);
					bottom_spacing.setVisibility(View.VISIBLE);
				}
			}
		}catch(Exception e){
			
		}
		
    	// Both one-shot flags are reset so that the next resume does not repeat the replay.
    	clear_word = false;
    	pause = false;
    }
    
    /**
     * Reads display settings from the default shared preferences. Both overview and details fall
     * back to the default_details string, and the highlight and phonetic options default to true.
     */
    protected void loadAndApplyPreferences() {
    	if(getActivity() != null){
	        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

	        setting_overview = sharedPrefs.getString("overview", getActivity().getString(R.string.default_details));
	        setting_details = sharedPrefs.getString("details", getActivity().getString(R.string.default_details));
	        SUGGEST = sharedPrefs.getString("suggest", getActivity().getString(R.string.default_suggest));
	        show_highlight = sharedPrefs.getBoolean("show_highlight", true);
			show_phonetic = sharedPrefs.getBoolean("show_phonetic", true);
	
	        // hide_app is honoured only for pro users and defaults to true for them; everyone else
	        // always has hide false.
	        if(pro){
	        	hide = sharedPrefs.getBoolean("hide_app", true);
	        }else{
	        	hide = false;
	        }
    	}
    }
    
    /**
     * Handles message code 2. When the adapter holds a single-word map, auto_go is set and this is
     * not an automatic run, the entry opens directly: in the details pane if it is in the layout,
     * otherwise in ResultDetails. Otherwise the results are shown as a list and the query text is
     * set to the word.
     */
    private void createResultList(SearchListAdapter adapter, String word, boolean auto_go, final Integer lang){
    	if(getActivity() == null || getActivity().isFinishing() || isRemoving()){
    		return;
    	}
    	
    	final int cur_lang = lang;
    	Log.i("ec-dict", "create result "+word);
        
		HashMap<String, String> result = adapter.getSingleWordMap();
		
        if(result != null && auto_go && !auto_run){
        	use_lang = -1;
        	
		 	// A result reached from history leaves keyword empty, so the next resume shows history
		 	// again.
		 	if(lang == -2){
				keyword = "";
			}
			
			search_count++;
			final String rawWord = result.get("history_word");
			// Words with an empty history_word are not recorded. The insert runs off the main
			// thread, and for history results historyHandler then refreshes the list on the main
			// thread.
			if(!rawWord.equals("")){
				Thread DBThread = new Thread(){
	            	public void run(){
	            		super.run();
				  		Log.i("ec-dict", "insert word2 "+rawWord);
				 
						historyDB.insert(rawWord);
						if(cur_lang == -2 && historyHandler != null){
				    		historyHandler.sendMessage(new Message());
				    	}
	            	}
				};
				DBThread.start();
			}
			// A details fragment that is in the layout means a two-pane screen; the entry is shown
			// beside the list instead of in a new activity.
			DetailsFragment detailsFragment = (DetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.details_fragment);
			
			generateAds();
	
			if(detailsFragment != null && detailsFragment.isInLayout()){
				detailsFragment.updateView(result, setting_details, setting_overview);
				showRateDialog();
			}else{
				clear_word = false;

				Intent intent = new Intent(dictThis, ResultDetails.class);
				intent.putExtra("result", result);
				intent.putExtra("setting_details", setting_details);
				intent.putExtra("setting_overview", setting_overview);
				getActivity().startActivityForResult(intent, 0);
			}
        }else{
			// Search is switched off while the query is set, so that onQueryTextChange does not
			// start a second search for the same word.
			allowSearch = false;
			editInput.setQuery(word, false);  	
			allowSearch = true;
			
			// The old views' drawables are unbound and the old adapter is cleared before the new
			// one takes its place.
			Typefaces.unbindDrawables(resultList);
			if(resultListAdapter != null){
				resultListAdapter.clear();
			}
			resultListAdapter = adapter;
			
			((ScrollView) resultList.getParent()).scrollTo(0, 0);
			
			// The list is scrolled back to the top, so the sell panel is brought back on phones.
			if(!isLarge && !hide){
				if(bottom_spacing.getVisibility() == View.GONE){
	        		sell_panel.startAnimation(animate_show);
					bottom_spacing.setVisibility(View.VISIBLE);
	        	}
			}
			
			resultList.addView(adapter.getGeneratedView(), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			View v = adapter.getSelectedView();
			// For an automatic run in two-pane mode, the list scrolls to the adapter's selected
			// row and clicks it unless it is already selected, so that the details pane fills.
			if(v != null && auto_run){
				DetailsFragment detailsFragment = (DetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.details_fragment);
				
				if(detailsFragment != null && detailsFragment.isInLayout()){
					((ScrollView) resultList.getParent()).scrollTo(0, v.getTop());
					if(!v.isSelected()){
						v.performClick();
					}
				}
			}
			        	
			// keyword is only updated on the list path; opening an entry directly leaves it as it
			// was, or sets it to empty for history.
			keyword = word;
        }
		
        // Cleared on both paths, so each automatic run affects only the first result that arrives.
        auto_run = false;
    }
    
    /**
     * Replaces the shown list with the adapter's view. On an automatic run in two-pane mode it
     * scrolls to the selected row and clicks it. For history (-2) that click happens even if the
     * row is already selected, so its entry is reopened.
     */
    private void createSuggestionList(SearchListAdapter adapter, String word, int lang){
    	if(getActivity() == null || getActivity().isFinishing() || isRemoving()){
    		return;
    	}
    	
    	Log.i("ec-dict", "create suggest "+word);
		
		Typefaces.unbindDrawables(resultList);
		if(resultListAdapter != null){
			resultListAdapter.clear();
		}
		resultListAdapter = adapter;
		
		((ScrollView) resultList.getParent()).scrollTo(0, 0);
		
		if(!isLarge && !hide){
			if(bottom_spacing.getVisibility() == View.GONE){
        		sell_panel.startAnimation(animate_show);
				bottom_spacing.setVisibility(View.VISIBLE);
        	}
		}
		
		resultList.addView(adapter.getGeneratedView(), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// auto_run is cleared only when there is at least one child; with an empty list it stays
		// set for the next result.
		if(resultList.getChildCount() > 0 && auto_run){
			View v = resultListAdapter.getSelectedView();
			if(v != null && auto_run){
				Log.i("ec-dict", lang +" find word");
				DetailsFragment detailsFragment = (DetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.details_fragment);
				
				if(detailsFragment != null && detailsFragment.isInLayout()){
					((ScrollView) resultList.getParent()).scrollTo(0, v.getTop());
					if(lang != -2){
						if(!v.isSelected()){
							v.performClick();
						}
					}else{
						v.performClick();
					}
				}
			}
			
			auto_run = false;
		}
    	
    }
    

    
    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is the only case
     * that yields false.
     */
    private boolean isExist(String package_name){
    	PackageManager packageManager = dictThis.getPackageManager();
    	
    	boolean app_installed = false;
		try{
			packageManager.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}catch(PackageManager.NameNotFoundException ex){
			app_installed = false;
		}
		return app_installed;
    }
    
    /**
     * The view's tag is read as a package name. An installed package is launched through its
     * launch intent; otherwise the market_link string with the package name appended is opened.
     * Any failure is swallowed.
     */
    View.OnClickListener bravoAppListener = new View.OnClickListener(){
    	public void onClick(View v){
    		try{
				if(isExist((String) v.getTag())){	
					hideKeyboard();
						
					Intent appStartIntent;
					PackageManager pm = dictThis.getPackageManager();
					appStartIntent = pm.getLaunchIntentForPackage((String) v.getTag());
						
					// getLaunchIntentForPackage returns null for packages with no launcher
					// activity; nothing starts then.
					if(null != appStartIntent){
						getActivity().startActivity(appStartIntent);
					}
				}else{
					String url = getActivity().getString(R.string.market_link)+v.getTag();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getActivity().startActivity(intent);
				}
    		}catch(Exception e){
    			
    		}
		}
    };
    
    public boolean getKeyboard(){
    	return keyboard;
    }
    
    /**
     * Returns the current query with surrounding whitespace removed.
     */
    public String getInputText(){
    	return editInput.getQuery().toString().trim();
    }
    
    /**
     * Besides closing the soft keyboard, the input is disabled, made unfocusable and unfocused, so
     * focus does not jump back to it.
     */
    public void hideKeyboard(){
    	if(editInput != null){
    		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
			editInput.setEnabled(false);
			editInput.setFocusable(false);
			editInput.clearFocus();
			
			keyboard = false;
    	}
    }
    
    /**
     * Forces the keyboard open for editInput; the field is not re-enabled here.
     */
    private void showKeyboard(){
    	if(editInput != null){
	    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.showSoftInput(editInput, InputMethodManager.SHOW_FORCED);
	    	keyboard = true;
    	}
    }
    
    /**
     * Clears keyword, translation, query and list. When allowSearch is true, clearing the query
     * reaches onQueryTextChange, which posts the history list, and that list is shown after the
     * views are removed.
     */
    public void resetSeatch(){
    	keyword = null;
    	chosen_translate = null;
    	editInput.setQuery("", false);
		resultList.removeAllViews();
    }
    
    /**
     * Opens the keyboard, then sets the query to empty and back to its trimmed text. The empty
     * step runs only while searching is allowed and is silent. Setting the word back then reaches
     * onQueryTextChange, so for example "chat" is searched again.
     */
    public void focusSearch(){
    	showKeyboard();

		String word = editInput.getQuery().toString().trim();
		 
		if(allowSearch){
			allowSearch = false;
			editInput.setQuery("", false);
			allowSearch = true;
		}
		editInput.setQuery(word, false);
    }
    
    /**
     * Searches the current query as free text; performSearch only starts a thread for that when
     * auto_run is set or searching is blocked.
     */
    public void performSearchOutside(){
    	if(editInput != null){
    		String rawWord = editInput.getQuery().toString();
    		performSearch(rawWord);
    	}
    }
    
    /**
     * Before the input exists, only keyword and language are stored, for readyHandler to replay
     * while search_last is still true. Afterwards the list is cleared and the query replaced. The
     * setQuery call also reaches onQueryTextChange when searching is allowed and auto_run is
     * false, and then the search runs with the given code.
     */
    public void performSearchOutside(String rawWord, int lang){
    	if(editInput == null){
			use_lang = lang;
			keyword = rawWord;
    	}else{
		    	search_last = false;
		    	
				keyword = rawWord;
			
				resultList.removeAllViews();
			
				// Clearing first under a blocked gate makes the following setQuery a real change
				// even when the text is the same.
				if(allowSearch){
					allowSearch = false;
					editInput.setQuery("", false);
					allowSearch = true;
				}
				editInput.setQuery(rawWord, false);
				performSearch(rawWord, lang);
		}
    }
    
    /**
     * Same as the language form with code -1, but it uses editInput and resultList without first
     * checking them.
     */
    public void performSearchOutside(String rawWord, String word2){
    	search_last = false;
    	
		keyword = rawWord;
	
		resultList.removeAllViews();
	
		
		if(allowSearch){
			allowSearch = false;
			editInput.setQuery("", false);
			allowSearch = true;
		}
		editInput.setQuery(rawWord, false);
	
		performSearch(rawWord, -1);
		
    }
    
    /**
     * With search true the word goes through the single-argument form, which repeats the list and
     * query steps; otherwise the query is set and a free-text search is requested.
     */
    public void performSearchOutside(String rawWord, boolean search){
    	if(editInput == null){
			use_lang = -1;
			keyword = rawWord;
    	}else{
			search_last = false;
	    	keyword = rawWord;
		
			resultList.removeAllViews();
			if(search){
				performSearchOutside(rawWord);
			}else{
				if(allowSearch){
					allowSearch = false;
					editInput.setQuery("", false);
					allowSearch = true;
				}
				editInput.setQuery(rawWord, false);
	    	
				performSearch(rawWord, -1);		
			}
    	}
    }
    
    public void performSearchOutside(String rawWord){
    	if(editInput == null){
			use_lang = -1;
			keyword = rawWord;
    	}else{
    		search_last = false;
    		keyword = rawWord;
		
    		resultList.removeAllViews();
		
			if(allowSearch){
				allowSearch = false;
				editInput.setQuery("", false);
				allowSearch = true;
			}
			editInput.setQuery(rawWord, false);
    	
			performSearch(rawWord);
    	}
    }
    
    public void performSearch(String rawWord){
    	performSearch(rawWord, -1);
    }
    
    /**
     * Runs searchForText on a new thread and posts the outcome to handler. A null result gives -3.
     * A result set becomes an adapter posted as code 2 with auto_go for a language search, or as
     * code 3 for free text. SQLiteException gives -2, and any other exception gives -3.
     */
    public void performSearch(String rawWord, int code){
    	final String hWord = rawWord;
    	final int lang = code;
    	
	 	Thread loadResultThread = new Thread(){
			public void run(){
				super.run();
				SearchResults[] searchResultMap;
				
				try {
					searchResultMap = dbConnect.searchForText(hWord, lang, SUGGEST);
					
					if(searchResultMap == null){
						Message message = new Message();
			    		message.what = -3;
			    		
				    	handler.sendMessage(message);
					}else{
						Log.i("ec-dict", "search size "+searchResultMap.length);
				    	
						// The adapter shows the current query text for a free-text search; for a
						// language search, or when the query is blank, it shows the searched word.
						String show_word = editInput.getQuery().toString();
						if(show_word == null || show_word.trim().length() == 0 || lang != -1){
							show_word = hWord;
						}
						SearchListAdapter adapter = new SearchListAdapter(getActivity(), R.layout.result_list_item, searchResultMap, (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), resultListListener, show_word);
						adapter.createView(resultList);
				
						Message message = new Message();
					 	Bundle data = new Bundle();
					 	data.putString("word", hWord);
					 	data.putInt("lang", lang);
					 	if(lang != -1){
					 		message.what = 2;
					 		data.putBoolean("auto_go", true);
					 	}else{
					 		message.what = 3;
					 	}
					 	
					 	message.setData(data);
					 	
					 	message.obj = adapter;
				    	
				    	handler.sendMessage(message);
					}
				}catch(SQLiteException e){
					e.printStackTrace();
					Message message = new Message();
			    	message.what = -2;
			    	
			    	handler.sendMessage(message);
				}catch(Exception e){
					e.printStackTrace();
					Message message = new Message();
		    		message.what = -3;
		    		
			    	handler.sendMessage(message);
			    	e.printStackTrace();
				}
			}
	 	};
	 	
	 	// A free-text search (-1) starts only when auto_run is set or searching is blocked; typed
	 	// free text is searched by onQueryTextChange instead. Example: performSearch("chat") with
	 	// allowSearch true and auto_run false does nothing.
	 	if(code != -1 || auto_run || !allowSearch){
	 		loadResultThread.start();
		}
    }
    
    private void performSearch(){
    	hideKeyboard();
		String rawWord = editInput.getQuery().toString();
		performSearch(rawWord);
    }
    
	@Override
	public void onPause(){
		super.onPause();
		
		Log.i("ec-dict", "on pause "+getActivity().isFinishing());
	}
   
    private void showHistory(){
    	showHistory(false);
    }
    
    /**
     * Shows stored history as one result group with key "History" and code -2, posted as message
     * code 3 so that it bypasses the query match. With highlight in two-pane mode, the adapter's
     * selected row is marked selected before posting.
     */
    private void showHistory(boolean highlight){
    	
    	// Nothing is shown until the history database is open; early calls, before the load thread
    	// has finished, return here.
    	if(historyDB == null || !historyDB.isOpen()){
    		return;
    	}
	
    	Typefaces.unbindDrawables(resultList);
		((ScrollView) resultList.getParent()).scrollTo(0, 0);
		
    	SearchResultList[] list = historyDB.query2();
    
    	SearchResults result = new SearchResults(-2, "History", list);
    	SearchResults[] result_list = new SearchResults[]{result};
    
    	SearchListAdapter adapter = new SearchListAdapter(getActivity(), R.layout.result_list_item, result_list, (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), resultListListener, "", -2);
    	adapter.createView(resultList);

    	Message message = new Message();
    	Bundle data = new Bundle();
    	data.putString("word", "");
    	data.putInt("lang", -2);
    	message.what = 3;
    	
    	if(highlight && adapter.getSelectedView() != null){
    		DetailsFragment detailsFragment = (DetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.details_fragment);
			
			if(detailsFragment != null && detailsFragment.isInLayout()){
	    		adapter.getSelectedView().setSelected(true);
			}
    	}

    	message.setData(data);
    
    	message.obj = adapter;
    	
    	handler.sendMessage(message);
    }
    
    /**
     * Detaches the scroll listener and drops view, adapter and handler references. The static
     * database helpers are kept for the next instance.
     */
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	try{
    		ViewTreeObserver observer = parent_view.findViewById(R.id.scroll_view).getViewTreeObserver();
    		observer.removeOnScrollChangedListener(onScrollChangedListener);
    	}catch(Exception e){
    		
    	}
    	dictThis = null;
    	editInput = null;
    	resultList = null;
    	btnHistoryOrClear = null;

    	animate_hide = null;
    	animate_show = null;
    	search_item = null;
    	
    	if(resultListAdapter != null){
    		resultListAdapter.clear();
    	}
    	resultListAdapter = null;
    	historyHandler = null;
    	
    	destroyAds();
    	
    	System.gc();
    	Runtime.getRuntime().gc();
    }
    
    /**
     * Lets the host request a replay of the keyword search on the next onResume.
     */
    public void setClearWord(boolean clear){
    	clear_word = clear;
    }
    
    /**
     * Sets up the search field the first time the menu is created, on API level 8 and above.
     * editInput is taken from the action bar's custom view, and later calls keep the existing one.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_options, menu);
        
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO){
		    if(editInput == null){
		    	if(editInput == null){
		    		Log.i("ec-dict", "null editInput");
		    	}
		    	editInput = (SearchView) getSherlockActivity().getSupportActionBar().getCustomView().findViewById(R.id.search_view);     
		    	editInput.setQueryHint(getString(R.string.search_hint));
				
				// Returning true consumes the close request, so the search field is not collapsed.
				editInput.setOnCloseListener(new SearchView.OnCloseListener(){

					@Override
					public boolean onClose() {
						return true;
					}
					
				});
				
				AutoCompleteTextView searchText = (AutoCompleteTextView) editInput.findViewById(R.id.abs__search_src_text);
				searchText.setHintTextColor(getResources().getColor(R.color.searchhint_fontcolor));
				searchText.setTextColor(getResources().getColor(R.color.search_fontcolor));
				searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				if(isLarge){
					searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}
				
				editInput.findViewById(R.id.abs__search_close_btn).setBackgroundResource(R.drawable.button);
				editInput.findViewById(R.id.abs__search_plate).setBackgroundResource(R.drawable.abs__textfield_search_default_holo_dark);
				
				// Losing focus hides the keyboard. Gaining focus with text already present keeps
				// the keyboard open for the next result click, and then re-runs the query through
				// focusSearch.
				editInput.setOnQueryTextFocusChangeListener(new OnFocusChangeListener(){

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						Log.i("ec-dict", "onFocusChange "+hasFocus);
						if(!hasFocus){
							hideKeyboard();
						}else{
							if(editInput.getQuery().toString().trim().length() > 0){
								hide_keyboard = false;
							}
							focusSearch();
						}
					}
				});
				
				
				editInput.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

					@Override
					public boolean onQueryTextSubmit(String query) {
						if(query.trim().length() > 0){
							hideKeyboard();
						}
						return true;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						if(allowSearch && !auto_run){
					    	if(newText.equals("")){
					    		Log.i("ec-dict", "query null");
					    		keyword = null;
					        	chosen_translate = null;
					    		showKeyboard();
					    		showHistory();
					    	}else if(newText.equalsIgnoreCase(getString(R.string.pro_key))){
					    		
		    					// Writes NOADS_FILE, sets pro, stores hide_app as true and shows a
		    					// thank-you dialog; a failed file write is only logged and the
		    					// rest still runs.
		    					if(!pro){
		    						try{
		    							if(getActivity() != null && !getActivity().isFinishing()){
		    								FileOutputStream fos = getActivity().openFileOutput(NOADS_FILE, Context.MODE_PRIVATE);
		    								String hWord = "T";
		    								fos.write(hWord.getBytes());
		    								fos.close();
		    								Log.i("ec-dict", "CS written");
		    							}
		    						}catch(FileNotFoundException e){
		    							e.printStackTrace();
		    							
		    						}catch(IOException e){
		    							e.printStackTrace();
		    						}

			        				pro = true;

			        				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			        	        	SharedPreferences.Editor editor = prefs.edit();

			        	        	editor.putBoolean("hide_app", true);

			        	        	editor.commit(); 
							
									LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								    AlertDialog.Builder rate_dialog = new AlertDialog.Builder(getActivity());
								    
								    rate_dialog.setTitle(R.string.thanks);
								    rate_dialog.setMessage(R.string.purchase_result_success);
								    rate_dialog.setNeutralButton(getActivity().getResources().getString(R.string.ok), new OnClickListener() {
						
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss(); 
										}
								    });
						
									AlertDialog dialog2 = rate_dialog.create();
									try{
											
										if(isLarge){
											dialog2.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
										}else{
											dialog2.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
										}
									}catch(Exception e){
										dialog2.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
									}
									
									dialog2.show();
		    					}
							}else{
						    	// The captured word is compared with the live query several times
						    	// on the worker thread, so results for text that has since changed
						    	// are not shown.
						    	String word = newText;
						    	Log.i("ec-dict", "bar "+word);
						    	if(keyword != null){
						    		Log.i("ec-dict", "keyword "+keyword);
						    	}
						    		
						    	if(!word.equals("") && !auto_run){
						    		use_lang = -1;
						    		
						    		if(chosen_translate != null){
						    			Log.i("ec-dict", "text watcher translate 1 "+chosen_translate);
						    		}
	
						    		// Typing something other than the last keyword drops both
						    		// keyword and chosen translation.
						    		if(keyword != null){
						    			if(!word.equals(keyword)){
						    				keyword = null;
						    				chosen_translate = null;
						    			}
						    			if(chosen_translate != null){
						    				Log.i("ec-dict", "text watcher before search translate "+chosen_translate);
						    			}
						    		}
						    		
						    		Thread searchThread = new Thread(){
						            	public void run(){
						            		super.run();
						            		SearchResults[] possibleResult = null;
						            		try{
												// Single quotes are doubled before the query; for
												// example l'eau becomes l''eau.
												possibleResult = dbConnect.searchForText(word.replace("'","''"), -1, SUGGEST);
												
				  							}catch(SQLiteException e){
						    					Message message = new Message();
						    		        	message.what = -2;
						    		        	
						    		        	handler.sendMessage(message);
				  							}catch(Exception e){
				  								
				  							}
							
											if(editInput != null){
						
												try{
													if(possibleResult != null){
							
														// ignore results for text that has changed meanwhile
														if(word.equals(editInput.getQuery().toString())){
						
															// The typed word becomes the keyword only once
															// results for it exist and it is still the current
															// text.
															if(!word.equals(keyword)){
																keyword = word;
															}
															
															// The adapter is built on this thread; the text is
															// checked again just before posting because it may
															// have changed meanwhile.
															if(possibleResult.length > 0){
																Message message = new Message();
													
																Bundle data = new Bundle();
																data.putString("word", word);
																data.putInt("lang", -1);
			
																SearchListAdapter adapter = new SearchListAdapter(getActivity(), R.layout.result_list_item, possibleResult, (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), resultListListener, word);
																adapter.createView(resultList);
																message.what = 3;
															
																message.obj = adapter;
																message.setData(data);
	
																if(word.equals(editInput.getQuery().toString())){    
																	handler.sendMessage(message);
																}
															}else{
																// An empty result posts -3 only when the list is
																// empty, so earlier suggestions stay on screen while
																// the user keeps typing.
																if(resultList.getChildCount() == 0){
																	Message message = new Message();
																	message.what = -3;
														        		
														        	handler.sendMessage(message);
																}
															}
														}
													}else{
														// A null result still records the word as keyword
														// when it is current, and always posts -3.
														if(word.equals(editInput.getQuery().toString()) && !word.equals(keyword)){
															keyword = word;
														}
							
														Message message = new Message();
														message.what = -3;
												        		
												        handler.sendMessage(message);
													}
												}catch(Exception e){
													
												}
											}
						            	}
						    		};
						    		
						    		searchThread.start();
						    	}
					    	}
					    }
						
						return true;
					}
				});
		    }
        }
        
		Log.i("ec-dict", "onCreateOptions");
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	
    }
    
    /**
     * Home goes back. Settings requests a replay on return through clear_word. History opens the
     * History activity, or shows a dialog when nothing is stored. Other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;
    	
        switch(item.getItemId()) {
        case android.R.id.home:
	    	getActivity().onBackPressed();
	    	break;
	    case R.id.setting_option:
	    	hideKeyboard();
	    	clear_word = true;
	        Intent intent = new Intent(getActivity(), Settings.class);
	        getActivity().startActivityForResult(intent, BravoDict.SETTING);
	        break;
	    case R.id.history_option:
	    	hideKeyboard();
	    	if(historyDB != null){
		    	int count;
		    		
		    	count = historyDB.checkHistoryNum();
		        
		    	if(count <= 0){
		    		try{
			        	LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        	
			    	    AlertDialog.Builder rate_dialog = new AlertDialog.Builder(getActivity());
			    	    
			    	    rate_dialog.setTitle(R.string.no_history_title);
			    	    rate_dialog.setMessage(R.string.no_history);
			    	    rate_dialog.setNeutralButton(getActivity().getResources().getString(R.string.ok), new OnClickListener() {
			
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss(); 
							}
			    	    });
			
						AlertDialog dialog = rate_dialog.create();
						try{
							
							// A successful inflate of the large layout gives a 450 px dialog; if
							// the inflate throws, the catch uses full width.
							if(li.inflate(R.layout.large, null) != null){
								dialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
							}else{
								dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
							}
						}catch(Exception e){
							dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						}
						dialog.show();
		    		}catch(Exception e){
		    			
		    		}
		    	}else{
			    	clear_word = false;
			    	
			        Intent intent2 = new Intent(getActivity(), History.class);
			        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        
			    	getActivity().startActivityForResult(intent2, BravoDict.READ_HISTORY);
			    }
	    	}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
	    	break;
        }
        
        return handled;
    }
    
    /**
     * Writes the keys that onCreate reads back: keyword, lang and translate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	outState.putString("keyword", keyword);
    	outState.putInt("lang", use_lang);
    	if(keyword != null){
    		Log.i("ec-dict", "save keyword "+keyword);
    	}
    	
    	outState.putString("translate", chosen_translate);
    	if(chosen_translate != null){
    		Log.i("ec-dict", "save translate "+chosen_translate);
    	}
    	
    	Log.i("ec-dict", "save lang "+use_lang);
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Hides or shows ads according to pro.
     */
    public void controlAds(){
    	if(pro){
			hideAds();
    	}else{
    		showAds();
    	}
    }
    
    /**
     * Shows a non-cancelable rate prompt when the user has not rated and search_count has reached
     * search_criteria. "Remind later" only dismisses it. The rating button opens the store page,
     * or share_link if that start throws, and stores rated as true so the prompt never returns.
     */
    private void showRateDialog(){
        boolean rated = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("rated", false);
		
		if(!rated){
    		if(search_count >= search_criteria && search_count > 0){
	    		LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	    	    AlertDialog.Builder rate_dialog = new AlertDialog.Builder(getActivity());
	    	    rate_dialog.setCancelable(false);
	    	    
	    	    rate_dialog.setTitle(getActivity().getResources().getString(R.string.rate_title));
	    	    rate_dialog.setMessage(R.string.rate_msg);
	    	    rate_dialog.setNeutralButton(getActivity().getResources().getString(R.string.remind_later), new OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	    	    
	    	    String rate = getActivity().getResources().getString(R.string.rating);
	    	    rate += "!";
	    	    
	    	    rate_dialog.setPositiveButton(rate, new OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
			            dialog.dismiss(); 
					   
			            try{
			            	getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.market_link)+getActivity().getPackageName())));
				        }catch(Exception e2){
				        	getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.share_link))));
				        }
			            
		    	        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		    	        
		    	        Editor editor = sharedPrefs.edit();
	            		editor.putBoolean("rated", true);
	            		editor.commit();
					}
	    	    });
	    	    
				AlertDialog rate_on = rate_dialog.create();
				
				if(isLarge){
					rate_on.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
				}else{
					rate_on.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				}
	
				rate_on.show();
				// Resetting the counter means a user who chose to be reminded later sees the
				// prompt again only after another search_criteria entries.
				search_count = 0;
    		}
    	}
    }
    
    public static enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;

        // Converts from an ordinal value to the PurchaseState
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            // Indices out of range map to CANCELED; for example 0 gives PURCHASED, and 3 or -1
            // give CANCELED.
            if (index < 0 || index >= values.length) {
                return CANCELED;
            }
            return values[index];
        }
    }

    public static enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR, RESULT_ERROR;

        // Converts from an ordinal value to the ResponseCode
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            // Indices out of range map to RESULT_ERROR; for example 3 gives
            // RESULT_BILLING_UNAVAILABLE and 9 gives RESULT_ERROR.
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }
    
    class ClearSelectHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// select the tagged item at index msg.what and clear the others
			if(resultList.getChildCount() > 0){
				// Only the rows of resultList's first child are scanned, and untagged rows are not
				// counted. Example: rows header, item, item, header, item with msg.what 2 select
				// the fifth row.
				int index = 0;
		        Log.i("ec-dict", "select "+msg.what+" "+((ViewGroup) resultList.getChildAt(0)).getChildCount());
		        for(int i = 0; i < ((ViewGroup) resultList.getChildAt(0)).getChildCount(); i++){
		        	View v = ((ViewGroup) resultList.getChildAt(0)).getChildAt(i);

		        	if(v.getTag() != null){
		        		if(index == msg.what){
		        			v.setSelected(true);
		        		}else{
		        			v.setSelected(false);
		        		}
		        		index++;
		        	}
		        }
			}
			super.handleMessage(msg);
		}
    	
    }
    

    
    /**
     * Refreshes the history list on the main thread after a worker thread has inserted a word.
     */
    Handler historyHandler = new Handler(){
		public void handleMessage(Message msg){
			showHistory(true);
		}
		
	};
	
    /**
     * The tag "history" opens the History activity. Any other tag is an index into
     * resultListAdapter. An entry with a definition opens it, in the details pane or in
     * ResultDetails. An entry with an empty definition is a cross-reference and starts a new
     * search in the language given by its key.
     */
    public View.OnClickListener resultListListener = new View.OnClickListener(){
    	public void onClick(View view){
    		if(view.getTag().toString().equals("history")){
    			clear_word = false;
    			Intent myIntent = new Intent(getActivity(), History.class);
    			
		    	myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	getActivity().startActivityForResult(myIntent, BravoDict.READ_HISTORY);
    		}else{
    			if(!auto_run){
    				hideKeyboard();
    			}
	
				HashMap<String, String> result = resultListAdapter.getItem(Integer.parseInt(view.getTag().toString()));
				
		    	if(result != null){
			    	if(!result.get("def").equals("")){
			        	final String rawWord = result.get("history_word");
			        	
			        	// Stores the translation as the word and definition joined with no
			        	// separator.
			        	chosen_translate = result.get("word")+result.get("def");
			        	Log.i("ec-dict", "set translate "+chosen_translate);
			        	
	
	    				// A result click normally closes the keyboard; a single pending skip from
	    				// the focus listener is used up here instead.
	    				if(hide_keyboard){
	    					hideKeyboard();
	    				}else{
	    					hide_keyboard = true;
	    				}
	
				        if(!rawWord.equals("") && !auto_run){
	    					Thread DBThread = new Thread(){
				            	public void run(){
				            		super.run();
					        	    
							  		historyDB.insert(rawWord);	
				            	}
					    	};
					    	DBThread.start();
				        }
				       
						DetailsFragment detailsFragment = (DetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.details_fragment);
						
						generateAds();
			
						search_count++;
						
						// In two-pane mode an unselected row is selected through
						// clearSelectHandler, which clears the others, and the details pane is
						// updated in place.
						if(detailsFragment != null && detailsFragment.isInLayout()){
		    				if(!view.isSelected()){
		    					Message msg = new Message();
		    					msg.what = Integer.parseInt(view.getTag().toString());
		    					clearSelectHandler.sendMessage(msg);
		    				}
		    				
							detailsFragment.updateView(result, setting_details, setting_overview);
							showRateDialog();
						}else{
							clear_word = false;
							
							Intent intent = new Intent(getActivity(), ResultDetails.class);
							
							intent.putExtra("result", result);
							intent.putExtra("setting_details", setting_details);
							intent.putExtra("setting_overview", setting_overview);
							
							getActivity().startActivityForResult(intent, 0);
						}
			    	}else{
				    	String key = result.get("key");
				    	
						DetailsFragment detailsFragment = (DetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.details_fragment);
						
						if(detailsFragment != null && detailsFragment.isInLayout()){
		    				if(!view.isSelected()){
		    					Message msg = new Message();
		    					msg.what = Integer.parseInt(view.getTag().toString());
		    					clearSelectHandler.sendMessage(msg);
		    				}else{
			    				// Clicking an already selected cross-reference in two-pane mode
			    				// calls historyDB.insert2 for its word.
			    				historyDB.insert2(result.get("history_word"));
		    				}
						}	
						
				    	final String rawWord = result.get("history_word");
				    	// History rows and automatic clicks are not recorded again.
				    	if(!key.equals("History") && !auto_run){
				    		Thread DBThread = new Thread(){
				            	public void run(){
				            		super.run();
				            		Log.i("ec-dict", "insert word "+rawWord);
							  		historyDB.insert(rawWord);
				            	}
				    		};
				    		DBThread.start(); 
				    	}
			    		
			    		chosen_translate = result.get("word");
		    			Log.i("ec-dict", "set translate "+chosen_translate);
				    	// Keys from DICT_TYPE choose codes 2, 1 and 0, with the keyword
				    	// lower-cased. History keywords keep their case and use -2, and any other
				    	// key searches as free text with -1.
				    	if(key.equals(DICT_TYPE[0])){
				    		performSearch(result.get("keyword").toLowerCase(), 2);
				    		use_lang = 2;
				    	}else if(key.equals(DICT_TYPE[1])){
				    		performSearch(result.get("keyword").toLowerCase(), 1);
				    		use_lang = 1;
				    	}else if(key.equals(DICT_TYPE[2])){
				    		performSearch(result.get("keyword").toLowerCase(), 0);
				    		use_lang = 0;
				    	}else if(key.equals("History")){
			    			performSearch(result.get("keyword"), -2);
			    			use_lang = -2;
				    	}else{
				    		performSearch(result.get("keyword").toLowerCase(), -1);
				    		use_lang = -1;
				    	}
				    }
		    	}
    		}
    	}
    };
    
    /**
     * Searches the text of the adapter's first item whichever position was clicked, and only when
     * the adapter is not empty.
     */
    public AdapterView.OnItemClickListener autoCompleteListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(parent.getAdapter().getCount() > 0){
				performSearch(parent.getAdapter().getItem(0).toString());
			}
		}
    	
    };
    
    /**
     * Clears a non-empty query and opens the keyboard; when searching is allowed, the clear
     * reaches onQueryTextChange, which shows history.
     */
    public View.OnClickListener historyOrClearListener = new View.OnClickListener(){
    	public void onClick(View v){
    		if(!editInput.getQuery().toString().equals("")){
    			keyword = null;
	    	    chosen_translate = null;
			  
	    	    editInput.setQuery("", false);
    			showKeyboard();
    		}
    	}
    };
    
    /**
     * Any editor action only closes the keyboard; returning true consumes it, so the default
     * action does not run.
     */
    public TextView.OnEditorActionListener serachPressedListener = new TextView.OnEditorActionListener(){
	

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			hideKeyboard();
			return true;
		}
		
    };
    
}
