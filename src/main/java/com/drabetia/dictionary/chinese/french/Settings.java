/*
 * Builds the dictionary's settings screen in code and keeps it in step with SharedPreferences and
 * the paid "pro" state. onCreate reads the pro flag from a private "noads" file and, when it is
 * false, starts a BillingController plus a CheckPriceTask that later fills in the price row. It
 * then inflates one setting_list_item row per option into five sections: output choices, input
 * highlight, remove-ads/hide-app, information links and help pages. Toggles and radio dialogs
 * write their preference keys as soon as they change. onResume reads those keys back into the
 * widgets and shows or hides the paid-only rows, so it must run after onCreate has built every
 * view. Several values are static and shared with MainFragment and BravoDict, and onDestroy drops
 * every reference this screen holds.
 */
package com.drabetia.dictionary.chinese.french;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.drabetia.dictionary.chinese.french.util.Base64;
import com.drabetia.dictionary.chinese.french.util.Base64DecoderException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class Settings extends ActivityClass {
	/**
	 * Section containers found in the setting layout; each row built in onCreate is appended to
	 * one of them.
	 */
	private LinearLayout setting_help, setting_input, setting_information, setting_output;
	private LayoutInflater inflater;
	/**
	 * setting_item is reused as a scratch reference for every row being built, while hide_app and
	 * remove_ads keep their rows so onResume can change their visibility and clickability later.
	 */
	private View hide_app, setting_item, remove_ads;
	/**
	 * Parallel arrays from resources: details and suggests hold the stored preference values, and
	 * detail_str and suggest_str hold the labels shown for those values at the same index.
	 */
	private String[] suggests,
			overviews, details, suggest_str, overview_str, detail_str;
	private SharedPreferences sharedPrefs;
	private TextView suggest_value, overview_value, details_value, price_value;
	/**
	 * Each choice list uses three maps: radio button view id to stored value, stored value to
	 * radio button view id, and stored value to label. Together they turn a click into a
	 * preference value and a saved value back into a checked button and summary text.
	 */
	private HashMap<Integer, String> suggest_id, overview_id, details_id;
	private HashMap<String, Integer> suggest_id2, overview_id2, details_id2;
	private HashMap<String, String> suggest_map, overview_map, details_map;
	/**
	 * Feed parameters built by the share menu; onActivityResult publishes them again after a
	 * successful FB_SHARE login result.
	 */
	private Bundle fb_params;
	private CheckBox highlight_toggle, hide_toggle, show_phonetic_toggle;
	/**
	 * Set to false at the start of onCreate; it chooses between the 24sp padded and the 18sp radio
	 * button styles, the 450 px or full-width dialog width, and whether an outside touch finishes
	 * the activity.
	 */
	private boolean isDialog;
	private RadioGroup details_choice, overview_choice, suggest_choice;
	private Dialog details_dialog, overview_dialog, suggest_dialog;
	/**
	 * Public static so code outside this activity can end the settings screen; its handler
	 * dismisses the back-press progress dialog and finishes with RESULT_OK.
	 */
	public static Handler finish_handler;
	/**
	 * Static reference used by finish_handler; onDestroy sets it to null, so a message that
	 * arrives after destruction only clears the progress dialog.
	 */
	static private Activity activity;
	/**
	 * Static progress dialog shown by onBackPressed and dismissed either there, in finish_handler
	 * or in onDestroy.
	 */
	private static ProgressDialog progressDialog;
	private BillingController biller;
	
	/**
	 * Receives the result of a purchase or restore started from the remove-ads dialog; the message
	 * bundle carries an "action" string and a "message" text.
	 */
	Handler purchaseresult_timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			String title = getResources().getString(R.string.purchase_result);
			// A "paid" action switches the title to the thanks text and sets hide_app to true in
			// the default preferences; any other action keeps the generic purchase-result title.
			if (bundle.getString("action").equals("paid")) {
				title = getResources().getString(R.string.thanks);	
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Settings.this);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("hide_app", true);
				editor.commit();
			}
			try {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				String str = bundle.getString("message");
				AlertDialog.Builder rate_dialog = new AlertDialog.Builder(Settings.this);
				rate_dialog.setTitle(title);
				rate_dialog.setMessage(str);
				rate_dialog.setNeutralButton(Settings.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = rate_dialog.create();
				// Width rule shared by every alert on this screen: 450 px when the large layout
				// inflates to a non-null view, full width otherwise or when inflation throws.
				try {
					View dialoglayout = inflater.inflate(R.layout.large, null);
					if (dialoglayout != null) {
						alertDialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
					} else {
						alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					}
				} catch (Exception e) {
					alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}
				alertDialog.show();
			} catch (Exception e) {

			}
			// Reruns the onResume refresh so the rows reflect the new pro and hide_app state
			// without leaving the screen.
			onResume();
		}
	};

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and before any row is built, because the label and
		// radio-button code below branches on it.
		isDialog = false;
		
		super.onCreate(savedInstanceState);
		// isLarge comes from ActivityClass; on large screens the activity follows the user's
		// rotation preference.
		if (isLarge)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		setContentView(R.layout.setting);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// Published as the current activity for MainFragment and for the static finish_handler
		// below.
		activity = this;
		MainFragment.currentActivity = this;
		finish_handler = new Handler() {
			@Override
			public void handleMessage (Message msg){
				super.handleMessage(msg);
				Log.i("ec-dict", "setting finish handler");
				// Clears the progress dialog first, so it is removed even when the activity
				// reference is already null.
				if (progressDialog!= null) progressDialog.dismiss();
				progressDialog = null;
				if (activity != null) {
					Log.i("ec-dict", "setting finish");
					Intent intent = new Intent();
					activity.setResult(Activity.RESULT_OK,intent);	
					activity.finish();
				}
			}
		};
		// When restored from saved state, refills MainFragment's static package name, product id,
		// public key and files directory from this activity's own resources.
		if (savedInstanceState != null) {
			MainFragment.package_name = getPackageName();
			MainFragment.pro_id = getResources().getString(R.string.pro_id);
			MainFragment.public_key = getResources().getString(R.string.public_key);
			try {
				// The key resource is stored Base64-encoded; if decoding throws, the raw resource
				// string stays in public_key.
				MainFragment.public_key = new String(Base64.decode(MainFragment.public_key));
			} catch (Base64DecoderException e) {
			}
			MainFragment.dir = this.getFilesDir();
		}

		// Creates the shared FacebookConnector only once and reuses it across activities, built on
		// the application context.
		if (MainFragment.fb == null)
			MainFragment.fb = new FacebookConnector(getApplicationContext());
		// The pro flag is reset here and set again only from the "noads" file, so each onCreate
		// re-derives it from disk.
		MainFragment.pro = false;

		File file0 = new File(this.getFilesDir(), "noads");
		if (file0.exists() ) {
			try {
				FileInputStream fis = openFileInput("noads");
	
			    // Allocates the buffer from available() and reads until end of stream; the file
			    // must contain exactly "T" to count as pro, so a file holding "T\n" or "F" leaves
			    // pro false.
			    byte[] input = new byte[fis.available()];
			    while (fis.read(input)!=-1){
			    }
			    String get_value = new String(input);
			    if (!get_value.equals("")) {
			    	if ( get_value.equals("T") ) {
			    		MainFragment.pro = true;
			    	}
			    }
			    fis.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		// Only non-pro users get a billing controller and a price task; the task is handed the
		// controller and polls it in the background.
		if ( !MainFragment.pro ) {
			biller = new BillingController(this);
			biller.init(false);			
			// Cancels any earlier price task before starting a new one, so at most one task from
			// this instance polls the controller.
			if ((price_task != null) && (!price_task.isCancelled()) ) {
				price_task.cancel(true);
			}
			price_task = new CheckPriceTask();
			price_task.execute(biller);
		}
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		details =  getResources().getStringArray(R.array.output_details_values);
		detail_str =  getResources().getStringArray(R.array.output_details);
		details_id = new HashMap<Integer, String>();
		details_id2 = new HashMap<String, Integer>();
		details_map = new HashMap<String, String>();
		// Builds the value-to-label map for detail choices; on extra-large screens line breaks are
		// removed from the labels before they are stored.
		for (int i = 0; i < details.length; i++) {
			if ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {	
				detail_str[i] = detail_str[i].replace("\n", "");				
			}
			details_map.put(details[i], detail_str[i]);
		}
		suggests = getResources().getStringArray(R.array.suggest_values);
		suggest_str = getResources().getStringArray(R.array.suggest_strings);
		suggest_id = new HashMap<Integer, String>();
		suggest_id2 = new HashMap<String, Integer>();
		suggest_map = new HashMap<String, String>();
		// Suggestion labels have their line breaks removed only when isDialog is true; the radio
		// buttons always show the labels without them.
		for (int i = 0; i < suggests.length; i++) {
			if (isDialog)
				suggest_str[i] = suggest_str[i].replace("\n", "");
			suggest_map.put(suggests[i], suggest_str[i]);
		}

		// Each section header is an included layout that holds its own result_title TextView, so
		// the lookup goes through the include id first.
		TextView title = (TextView) findViewById(R.id.input_title).findViewById(
				R.id.result_title);
		title.setText(R.string.pref_cat_2);
		// White shadow offset 2 px upward with radius 2, applied the same way to all five section
		// headers.
		title.setShadowLayer(2, 0, -2, 0xFFFFFFFF);
		title = (TextView) findViewById(R.id.output_title).findViewById(
				R.id.result_title);
		title.setText(R.string.pref_cat_1);
		title.setShadowLayer(2, 0, -2, 0xFFFFFFFF);
		title = (TextView) findViewById(R.id.other_title).findViewById(
				R.id.result_title);
		title.setText(R.string.other_title);
		title.setShadowLayer(2, 0, -2, 0xFFFFFFFF);
		title = (TextView) findViewById(R.id.information_title).findViewById(
				R.id.result_title);
		title.setText(R.string.information);
		title.setShadowLayer(2, 0, -2, 0xFFFFFFFF);
		title = (TextView) findViewById(R.id.help_title).findViewById(
				R.id.result_title);
		title.setText(R.string.pref_cat_4);
		title.setShadowLayer(2, 0, -2, 0xFFFFFFFF);

		setting_output = (LinearLayout) findViewById(R.id.setting_output);
		
		// Output row for the detail level: icon and arrow are hidden and the current choice is
		// shown in setting_item_value.
		setting_item = inflater.inflate(R.layout.setting_list_item, null);

		((ImageView) setting_item.findViewById(R.id.setting_item_icon))
				.setVisibility(View.GONE);
		((ImageView) setting_item.findViewById(R.id.setting_arrow))
				.setVisibility(View.GONE);
		((TextView) setting_item.findViewById(R.id.setting_item_name))
		.setText(this.getString(R.string.details_title));
		// Before API 11 rows use the app's button drawable; from API 11 on they use the theme's
		// selectableItemBackground resolved through a TypedValue. Every clickable row below
		// repeats this.
		if (Build.VERSION.SDK_INT < 11) {
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(R.drawable.button);
		} else {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(typedValue.resourceId);	            		
		}
	

		((TextView) setting_item.findViewById(R.id.setting_item_name))
				.setText(this.getString(R.string.details_title));
		details_value = (TextView) setting_item
				.findViewById(R.id.setting_item_value);
		details_value.setVisibility(View.VISIBLE);
		// Builds the detail chooser dialog once, up front; if any step throws, details_dialog
		// stays null and the row click does nothing.
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialoglayout = inflater.inflate(R.layout.setting_dialog, null);
			AlertDialog.Builder rate_dialog = new AlertDialog.Builder(Settings.this);
			rate_dialog.setView(dialoglayout);

			rate_dialog.setCancelable(false);
            rate_dialog.setTitle(R.string.details_summary);
            RadioGroup ll = (RadioGroup) dialoglayout.findViewById(R.id.choice_container);
            details_choice = ll;
            
           // One radio button per detail value, in resource order. RadioGroup gives each child a
           // view id when it is added, so getId() is read only after addView and becomes the key
           // in both maps.
           for (int i = 0; i < details.length; i++) {
            	RadioButton btn = new RadioButton(this);
        		LayoutParams lp = new RadioGroup.LayoutParams(
        				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
        		btn.setLayoutParams(lp);
        		if (isDialog) {
	        		btn.setPadding(50, 10, 0, 10);
	        		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        		} else {
        			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        		}
        		btn.setText(detail_str[i].replace("\n", ""));
        		ll.addView(btn);
            	details_id.put(btn.getId(), details[i]);
            	details_id2.put(details[i], btn.getId());
            }
           // Picking a button stores the same value under both "details" and "overview", updates
           // the row summary and closes the dialog.
           ll.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					SharedPreferences.Editor editor = sharedPrefs.edit();
					String val = details_id.get(checkedId);
					editor.putString("details", val);
					editor.putString("overview", val);
					editor.commit();
					details_value.setText(details_map.get(val));
					details_dialog.dismiss();
				}

            });
           // The builder is non-cancelable, yet the dialog can still be closed by touching outside
           // it.
           details_dialog = rate_dialog.create();
           details_dialog.setCanceledOnTouchOutside(true);
           if (isDialog) {
        	   details_dialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
           } else {
        	   details_dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
           }
        } catch (Exception e) {
        }
		// Opens the detail chooser; a null dialog, left that way by a failed build, is silently
		// ignored.
		setting_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (details_dialog != null)
					details_dialog.show();
			}
		});

		setting_output.addView(setting_item);

		// Output row for the suggestion setting, built the same way as the detail row but writing
		// only the "suggest" key.
		setting_item = inflater.inflate(R.layout.setting_list_item, null);

		((ImageView) setting_item.findViewById(R.id.setting_item_icon))
				.setVisibility(View.GONE);
		((ImageView) setting_item.findViewById(R.id.setting_arrow))
				.setVisibility(View.GONE);
		
		if (Build.VERSION.SDK_INT < 11) {
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(R.drawable.button);
		} else {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(typedValue.resourceId);	            		
		}
		
		((TextView) setting_item.findViewById(R.id.setting_item_name))
				.setText(this.getString(R.string.suggest_title));
		suggest_value = (TextView) setting_item
				.findViewById(R.id.setting_item_value);
		suggest_value.setVisibility(View.VISIBLE);			
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialoglayout = inflater.inflate(R.layout.setting_dialog, null);
			AlertDialog.Builder rate_dialog = new AlertDialog.Builder(Settings.this);
			rate_dialog.setView(dialoglayout);

			rate_dialog.setCancelable(false);
            rate_dialog.setTitle(R.string.suggest_summary);
            RadioGroup ll = (RadioGroup) dialoglayout.findViewById(R.id.choice_container);
            suggest_choice = ll;
            // Same id-after-addView rule as the detail list: the generated id maps to a suggestion
            // value and back.
            for (int i = 0; i < suggests.length; i++) {
            	RadioButton btn = new RadioButton(this);
        		LayoutParams lp = new RadioGroup.LayoutParams(
        				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
        		btn.setLayoutParams(lp);
        		if (isDialog) {
	        		btn.setPadding(50, 10, 0, 10);
	        		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        		} else {
        			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        		}
        		btn.setText(suggest_str[i].replace("\n", ""));
        		ll.addView(btn);
            	suggest_id.put(btn.getId(), suggests[i]);
            	suggest_id2.put(suggests[i], btn.getId());
            }
            // Stores the chosen suggestion value, shows its label as the summary, then dismisses
            // the chooser.
            ll.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					SharedPreferences.Editor editor = sharedPrefs.edit();
					String val = suggest_id.get(checkedId);
					editor.putString("suggest", val);
					editor.commit();
					suggest_value.setText(suggest_map.get(val));
					suggest_dialog.dismiss();
				}
            });
            suggest_dialog = rate_dialog.create();
            suggest_dialog.setCanceledOnTouchOutside(true);
            if (isDialog) {
            	suggest_dialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
            } else {
            	suggest_dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
        }

		setting_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (suggest_dialog != null)
					suggest_dialog.show();
			}
		});
		setting_output.addView(setting_item);
		
		
		// Checkbox row for phonetic display: value text, icon and arrow are hidden and the toggle
		// is shown.
		setting_item = inflater.inflate(R.layout.setting_list_item, null);
		((ImageView) setting_item.findViewById(R.id.setting_item_icon))
				.setVisibility(View.GONE);
		((ImageView) setting_item.findViewById(R.id.setting_arrow))
				.setVisibility(View.GONE);
		setting_item.findViewById(R.id.setting_item_value).setVisibility(View.GONE);

		((TextView) setting_item.findViewById(R.id.setting_item_name))
				.setText(this.getString(R.string.show_phonetic));
		((TextView) setting_item.findViewById(R.id.setting_item_name)).setTextColor(this.getResources()
				.getColor(R.color.setting_word_color));
		show_phonetic_toggle = (CheckBox) setting_item
				.findViewById(R.id.setting_value_toogle);
		show_phonetic_toggle.setVisibility(View.VISIBLE);
		// Every change, whether from a tap or from onResume restoring state, commits
		// "show_phonetic" right away.
		show_phonetic_toggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor editor = sharedPrefs.edit();

						if (isChecked) {
							editor.putBoolean("show_phonetic", true);
						} else {
							editor.putBoolean("show_phonetic", false);
						}
						editor.commit();
					}
				});
		// Clicking anywhere on the row flips the checkbox, which in turn fires the listener above
		// to save it.
		setting_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!show_phonetic_toggle.isChecked())
					show_phonetic_toggle.setChecked(true);
				else
					show_phonetic_toggle.setChecked(false);
			}
		});
		setting_output.addView(setting_item);

		// Input section holds a single checkbox row that stores "show_highlight".
		setting_input = (LinearLayout) findViewById(R.id.setting_input);
		
		setting_item = inflater.inflate(R.layout.setting_list_item, null);
		((ImageView) setting_item.findViewById(R.id.setting_item_icon))
				.setVisibility(View.GONE);
		((ImageView) setting_item.findViewById(R.id.setting_arrow))
				.setVisibility(View.GONE);
		setting_item.findViewById(R.id.setting_item_value).setVisibility(View.GONE);

		((TextView) setting_item.findViewById(R.id.setting_item_name))
				.setText(this.getString(R.string.highlight_title));
		((TextView) setting_item.findViewById(R.id.setting_item_name)).setTextColor(this.getResources()
					.getColor(R.color.setting_word_color));
		highlight_toggle = (CheckBox) setting_item
					.findViewById(R.id.setting_value_toogle);
		highlight_toggle.setVisibility(View.VISIBLE);
		highlight_toggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor editor = sharedPrefs.edit();

						if (isChecked) {
							editor.putBoolean("show_highlight", true);
						} else {
							editor.putBoolean("show_highlight", false);
						}
						editor.commit();
					}
				});
		// Row click toggles the highlight checkbox; the checkbox listener does the saving.
		setting_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!highlight_toggle.isChecked())
					highlight_toggle.setChecked(true);
				else
					highlight_toggle.setChecked(false);
			}
		});
		setting_input.addView(setting_item);
		
		// "Other" section: the remove-ads row first, then the hide-app row that depends on it.
		LinearLayout setting_other = (LinearLayout) findViewById(R.id.setting_other);

		setting_item = inflater.inflate(R.layout.setting_list_item, null);
		((ImageView) setting_item.findViewById(R.id.setting_item_icon))
				.setVisibility(View.GONE);
		((TextView) setting_item.findViewById(R.id.setting_item_name))
				.setText(this.getString(R.string.remove_ads));
		// Price label stays hidden until CheckPriceTask finishes and writes the fetched price into
		// it.
		price_value = (TextView) setting_item
		.findViewById(R.id.setting_item_value);
		price_value.setVisibility(View.GONE);
		setting_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts the device as online if any network whose type name is WIFI or MOBILE
				// reports connected; otherwise only a toast is shown and no dialog opens.
				boolean is_connected = false;
				ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo[] allNetworkInfo = connec.getAllNetworkInfo();
				for (NetworkInfo ni : allNetworkInfo) {
					if (ni.getTypeName().equalsIgnoreCase("WIFI"))
						if (ni.isConnected())
							is_connected = true;
					if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
						if (ni.isConnected())
							is_connected = true;
				}
				if ( is_connected ) {	
					try {
						final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						AlertDialog.Builder rate_dialog = new AlertDialog.Builder(Settings.this);
						View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
						rate_dialog.setView(dialoglayout);
						rate_dialog.setTitle(R.string.remove_ads);
			            rate_dialog.setMessage(R.string.remove_ads_desc);
			            rate_dialog.setCancelable(false);
			            
			            // The three buttons are added to wrapper_content inside the custom view
			            // rather than set as standard dialog buttons.
			            ViewGroup wrapper = (ViewGroup) dialoglayout.findViewById(R.id.wrapper_content);
			            final AlertDialog alertDialog = rate_dialog.create();
						alertDialog.setCanceledOnTouchOutside(true);
						Button btn = (Button) inflater.inflate(R.layout.btn, null, false);
						btn.setText(R.string.check_price);
						// Purchase button: closes the offer dialog, then starts a purchase whose
						// result goes to purchaseresult_timeHandler when billing is supported, or
						// shows an unsupported-billing alert when it is not. With no billing
						// controller, as for pro users, the click only dismisses.
						btn.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View v) {
				            	alertDialog.dismiss();
				            	if ( biller != null) {
					            	if (biller.getSupportBilling() ) {
					            		biller.startPurchase(purchaseresult_timeHandler);
				            		} else {
			        				    AlertDialog.Builder lv_Builder = new AlertDialog.Builder(Settings.this); 
			        					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        					inflater.inflate(R.layout.center_dialog, null);
			        					lv_Builder.setTitle(R.string.purchase_result);
			        					lv_Builder.setMessage(R.string.purchase_error_support);   
			        					lv_Builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() { 
			        						@Override 
			        						public void onClick(DialogInterface dialog, int id) { 
			        							dialog.cancel();                                                                                
			        							
			        						}                                                                
			        					}); 
			            				AlertDialog alertDialog1 = lv_Builder.create();
			            				try {
			            					View dialoglayout2 = inflater.inflate(R.layout.large, null);
			            					if (dialoglayout2 != null) {
			            						alertDialog1.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
			            					} else {
			            						alertDialog1.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			            					}
			            				} catch (Exception e2) {
			            					alertDialog1.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			            				}
			        					alertDialog1.show();  
				            		}
				            	}
				            }
						});
						wrapper.addView(btn);
						btn = (Button) inflater.inflate(R.layout.btn, null, false);
						btn.setText(R.string.purchase_restore);
						// Restore button: same flow as the purchase button, but calls startRestore
						// so earlier purchases are reported through the same handler.
						btn.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View v) {
				            	alertDialog.dismiss();
				            	if ( biller != null) {
					            	if (biller.getSupportBilling() ) {
					            		biller.startRestore(purchaseresult_timeHandler);
				            		} else {
			        				    AlertDialog.Builder lv_Builder = new AlertDialog.Builder(Settings.this); 
			        					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        					inflater.inflate(R.layout.center_dialog, null);
			        					lv_Builder.setTitle(R.string.purchase_result);
			        					lv_Builder.setMessage(R.string.purchase_error_support);   
			        					lv_Builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() { 
			        						@Override 
			        						public void onClick(DialogInterface dialog, int id) { 
			        							dialog.cancel();                                                                                
			        							
			        						}                                                                
			        					}); 
			            				AlertDialog alertDialog1 = lv_Builder.create();
			            				try {
			            					View dialoglayout2 = inflater.inflate(R.layout.large, null);
			            					if (dialoglayout2 != null) {
			            						alertDialog1.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
			            					} else {
			            						alertDialog1.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			            					}
			            				} catch (Exception e2) {
			            					alertDialog1.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			            				}
			        					alertDialog1.show();  
				            		}
				            	}
				            }
						});
						wrapper.addView(btn);
						btn = (Button) inflater.inflate(R.layout.btn, null, false);
						btn.setText(R.string.no_thanks);
						// Declining only closes the offer dialog; no preference or billing state
						// changes.
						btn.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View v) {
				            	alertDialog.dismiss();
				            }
				        });
						wrapper.addView(btn);
				        try {
				        	View dialoglayout2 = inflater.inflate(R.layout.large, null);
				        	if (dialoglayout2 != null) {
				        		alertDialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
				        	} else {
				        		alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							}
				        } catch (Exception e) {
				        	alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				        }
						alertDialog.show();
					} catch (Exception e) {
						
					}
				} else {
					    Toast.makeText(Settings.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		if (Build.VERSION.SDK_INT < 11) {
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(R.drawable.button);
		} else {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(typedValue.resourceId);	            		
		}
		// Kept so onResume can hide the row for pro users and the hide-app row can trigger it with
		// performClick.
		remove_ads = setting_item;
		setting_other.addView(setting_item);
		
		setting_item = inflater.inflate(R.layout.setting_list_item, null);
		((ImageView) setting_item.findViewById(R.id.setting_item_icon))
				.setVisibility(View.GONE);
		((ImageView) setting_item.findViewById(R.id.setting_arrow))
				.setVisibility(View.GONE);

		((TextView) setting_item.findViewById(R.id.setting_item_name))
				.setText(this.getString(R.string.hide_app_corner));
		((TextView) setting_item.findViewById(R.id.setting_item_name)).setTextColor(this.getResources()
				.getColor(R.color.setting_word_color));
		// For pro users the click flips the hide-app checkbox; for others it opens the remove-ads
		// flow instead, since onResume leaves the checkbox disabled for them.
		setting_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainFragment.pro) {
					if (!hide_toggle.isChecked())
						hide_toggle.setChecked(true);
					else
						hide_toggle.setChecked(false);
				} else {
					remove_ads.performClick();
				}
			}
		});
		hide_toggle = (CheckBox) setting_item
				.findViewById(R.id.setting_value_toogle);
		hide_toggle.setVisibility(View.VISIBLE);
		// Commits "hide_app" on every change, including the change onResume makes when it restores
		// the saved state.
		hide_toggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor editor = sharedPrefs.edit();

						if (isChecked) {
							editor.putBoolean("hide_app", true);
						} else {
							editor.putBoolean("hide_app", false);
						}
						editor.commit();
					}
				});

		hide_app = setting_item;
		setting_other.addView(setting_item);

		// about setting
		setting_information = (LinearLayout) findViewById(R.id.setting_information);
		
		
		// Feedback row opens an email draft that already carries device details for support.
		setting_item = inflater.inflate(R.layout.setting_list_item, null);
		((TextView) setting_item.findViewById(R.id.setting_item_name))
				.setText(this.getString(R.string.feedback_support));
		setting_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String manufacturer = Build.MANUFACTURER;     
		            String model = Build.MODEL;     
		            // Avoids repeating the maker's name: manufacturer "xyz" with model "xyz 5"
		            // gives "Xyz 5", while model "Q1" gives "Xyz Q1".
		            if (model.startsWith(manufacturer)) {     
		            	model = capitalize(model);   
		            } else {     
		            	model = capitalize(manufacturer) + " " + model;     
		            }
					String debug = "\n\n"+getString(R.string.debug)+"\n---------------------------------------------------";
					debug += "\nApp version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					debug += "\nModel: "+model;
					debug += "\nOS version: " + Build.VERSION.RELEASE;
					debug += "\nDevice language: " + Locale.getDefault().toString();
					debug += "\nISO Country Code: " + Locale.getDefault().getCountry();
					// ACTION_SENDTO with a mailto: URI limits the chooser to email apps; the "%"
					// in the subject template is replaced by the app name.
					final Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email).replace("%", getString(R.string.app_name2)));
					intent.putExtra(Intent.EXTRA_TEXT, debug);
					intent.setData(Uri.parse("mailto:" + getString(R.string.email_bravolol)));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		if (Build.VERSION.SDK_INT < 11) {
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(R.drawable.button);
		} else {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(typedValue.resourceId);	            		
		}
		setting_information.addView(setting_item);
		setting_item = inflater.inflate(R.layout.setting_list_item, null);

		((TextView) setting_item.findViewById(R.id.setting_item_name))
				.setText(this.getString(R.string.rating_title));
		// Rating row opens the store page built from market_link plus the package name; if
		// starting that intent throws, it opens the link returned by getShareLink instead.
		setting_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(getString(R.string.market_link)
									+ getPackageName()));
					startActivity(intent);
				} catch (Exception e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(getShareLink()));
					startActivity(intent);
				}
			}
		});
		if (Build.VERSION.SDK_INT < 11) {
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(R.drawable.button);
		} else {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(typedValue.resourceId);	            		
		}
		setting_information.addView(setting_item);
		setting_item = inflater.inflate(R.layout.setting_list_item, null);
		((TextView) setting_item.findViewById(R.id.setting_item_name))
				.setText(this.getString(R.string.sharing));
		// The tag tells onCreateContextMenu which menu to build for this view.
		setting_item.setTag("share");
		setting_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is registered only for the length of this click, so a long press on the
				// row does not open it at other times.
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		});
		if (Build.VERSION.SDK_INT < 11) {
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(R.drawable.button);
		} else {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(typedValue.resourceId);	            		
		}
		setting_information.addView(setting_item);
		
		// "About" row uses the same click-opened context menu, chosen by the "about" tag.
		setting_item = inflater.inflate(R.layout.setting_list_item, null);
		setting_item.setTag("about");
		((TextView) setting_item.findViewById(R.id.setting_item_name))
				.setText(this.getString(R.string.pref_cat_3));
		setting_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	
			registerForContextMenu(v);
			openContextMenu(v);
			unregisterForContextMenu(v);
			}
		});
		if (Build.VERSION.SDK_INT < 11) {
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(R.drawable.button);
		} else {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(typedValue.resourceId);	            		
		}
		setting_information.addView(setting_item);
		

		// Help rows open GeneralInfo with a layout resource and a title resource passed as extras.
		setting_help = (LinearLayout) findViewById(R.id.setting_help);
		setting_item = inflater.inflate(R.layout.setting_list_item, null);
		((ImageView) setting_item.findViewById(R.id.setting_item_icon))
				.setVisibility(View.GONE);
		((TextView) setting_item.findViewById(R.id.setting_item_name))
				.setText(this.getString(R.string.tips));
		setting_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.this, GeneralInfo.class);
				intent.putExtra("layout", R.layout.tips);
				intent.putExtra("title", R.string.tips_title);
				startActivity(intent);
			}
		});
		if (Build.VERSION.SDK_INT < 11) {
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(R.drawable.button);
		} else {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(typedValue.resourceId);	            		
		}
		setting_help.addView(setting_item);
		
		setting_item = inflater.inflate(R.layout.setting_list_item, null);
		((ImageView) setting_item.findViewById(R.id.setting_item_icon))
				.setVisibility(View.GONE);
		((TextView) setting_item.findViewById(R.id.setting_item_name))
				.setText(this.getString(R.string.ack_title));
		setting_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.this, GeneralInfo.class);
				intent.putExtra("layout", R.layout.ack);
				intent.putExtra("title", R.string.ack_title);
				startActivity(intent);
			}
		});
		if (Build.VERSION.SDK_INT < 11) {
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(R.drawable.button);
		} else {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
			((LinearLayout) setting_item.findViewById(R.id.bg_controller)).setBackgroundResource(typedValue.resourceId);	            		
		}
		setting_help.addView(setting_item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Creates billing and a price task here only when no controller exists and the user is not
		// pro; this init call also passes the activity as a second argument.
		if ((biller == null) && (!MainFragment.pro)) {
			biller = new BillingController(this);
			biller.init(false, this);
			if ((price_task != null) && (!price_task.isCancelled()) ) {
				price_task.cancel(true);
			}
			price_task = new CheckPriceTask();
			price_task.execute(biller);
		}
		// Pro users lose the remove-ads row and get an enabled hide-app toggle; others see the row
		// and a disabled toggle, and the hide-app row click sends them to the purchase offer.
		if (MainFragment.pro) {
			remove_ads.setVisibility(View.GONE);		
			hide_app.setClickable(true);
			hide_toggle.setEnabled(true);
		} else {
			remove_ads.setVisibility(View.VISIBLE);
			hide_app.setVisibility(View.VISIBLE);
			hide_app.setClickable(true);
			hide_toggle.setEnabled(false);
		}

		// Restores the widgets from preferences, using resource defaults for the two choices.
		// Checking a radio button fires its listener, which commits the same value back. A stored
		// value that is missing from the id map gives a null that fails on unboxing, and the catch
		// then skips all the restores after it.
		String selected_value = null;
		try {
			selected_value = sharedPrefs.getString("details",
					this.getString(R.string.default_details));
			details_value.setText(details_map.get(selected_value));	
			details_choice.check(details_id2.get(selected_value));
			selected_value = sharedPrefs.getString("suggest",
					this.getString(R.string.default_suggest));
			suggest_value.setText(suggest_map.get(selected_value));			
			suggest_choice.check(suggest_id2.get(selected_value));
			if (sharedPrefs.getBoolean("show_highlight", true))
				highlight_toggle.setChecked(true);
			else
				highlight_toggle.setChecked(false);
			// The hide-app box shows checked only when the preference, defaulting to true, is set
			// and the user is pro; for everyone else it shows unchecked and that false is
			// committed by its listener.
			if (sharedPrefs.getBoolean("hide_app", true) && MainFragment.pro)
				hide_toggle.setChecked(true);
			else
				hide_toggle.setChecked(false);
			// show_highlight and show_phonetic both default to true when never saved.
			if (sharedPrefs.getBoolean("show_phonetic", true))
				show_phonetic_toggle.setChecked(true);
			else
				show_phonetic_toggle.setChecked(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("ec-dict", requestCode + " " + resultCode);
		// Request code 100 goes to the billing helper. FB_SHARE with RESULT_OK publishes the pending
		// fb_params and then passes the result to the Facebook session.
		if ((biller != null) && requestCode == 100) { 
			// The helper behind the billing controller may be absent, so the result is forwarded
			// only when it exists.
			if (biller.getBiller()!=null) 
				biller.getBiller().handleActivityResult(requestCode, resultCode, data);
		}
		
		if (MainFragment.fb != null) {
			if (requestCode == BravoDict.FB_SHARE && resultCode == RESULT_OK) {
				MainFragment.fb.publish(this, fb_params);
				MainFragment.fb.facebook.authorizeCallback(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the polling price task so it cannot keep looping after the screen is gone.
		if ((price_task != null) && (!price_task.isCancelled()) ) {
			price_task.cancel(true);
		}
		// Releases billing only for non-pro users, and calls clear only when the controller holds
		// a billing helper.
		if (biller != null && (!MainFragment.pro)) {
			if ( biller.getBiller() != null)
				biller.clear();
			biller = null;
		}

		setting_information = null;
		setting_help = null;
		setting_input = null;
		setting_output = null;
		inflater = null;
		setting_item = null;
		hide_app = null;
		remove_ads = null;
		overviews = null;
		overview_str = null;
		details = null;
		detail_str = null;
		suggests = null;
		suggest_str = null;
		sharedPrefs = null;
		overview_value = null;
		details_value = null;
		suggest_value = null;
		suggest_dialog = null;
		overview_dialog = null;
		details_dialog = null;
		// Clears and drops all lookup maps and views so nothing from this screen stays referenced
		// through the static fields.
		if (suggest_id  != null)
			suggest_id.clear();
		suggest_id = null;
		if (overview_id != null)
			overview_id.clear();
		overview_id = null;
		if(details_id != null)
			details_id.clear();
		details_id = null;
		if (suggest_id2 != null)
			suggest_id2.clear();
		suggest_id2 = null;
		if (overview_id2 != null)
			overview_id2.clear();
		overview_id2 = null;
		if (details_id2  != null)
			details_id2.clear();
		details_id2 = null;
		if (suggest_map != null)
			suggest_map.clear();
		suggest_map = null;
		if (overview_map != null)
			overview_map.clear();
		overview_map = null;
		if (details_map != null)
			details_map.clear();
		details_map = null;
		fb_params = null;
		highlight_toggle = null;
		hide_toggle = null;
		details_choice = null;
		overview_choice = null;
		suggest_choice = null;
		// Nulling the static handler and activity means later senders must check finish_handler
		// for null before sending.
		finish_handler = null;
		activity = null;
		if(progressDialog!= null) progressDialog.dismiss();
		progressDialog = null;
		price_value = null;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// Finishes with RESULT_OK on an outside touch only when isDialog is true; all other
		// touches use the default handling.
		if (isDialog && (MotionEvent.ACTION_OUTSIDE == event.getAction())) {
	        Intent intent = new Intent();
	        setResult(RESULT_OK,intent);			    	
	        finish();
	        result = true;
	    } else {
	        result = super.onTouchEvent(event);
	    }
	    return result;
	}
	
	@Override
	public void onBackPressed() {
		// Back shows a "processing" spinner and asks BravoDict's ad handler to act; the screen
		// then stays open until finish_handler runs. With no ad handler, the spinner is removed
		// and normal back handling runs at once.
		progressDialog = ProgressDialog.show(Settings.this, "", getResources().getString(R.string.processing), true);
		if (BravoDict.show_ads_handler != null) {
			BravoDict.show_ads_handler.sendMessage(new Message());
		} else {
			progressDialog.dismiss();
			progressDialog = null;
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
		
	 @Override
	    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	        super.onCreateContextMenu(contextMenu, view, menuInfo);
	    	// Menus are built only for tagged rows. "share" offers ids 0 to 2, with Twitter (id 1)
	    	// only when that app is installed; "about" offers ids 3 to 5. Both end with a cancel
	    	// item of id -1.
	    	if (view.getTag() != null) {
	    		if (view.getTag().equals("share")) {
		    		contextMenu.setHeaderTitle(getResources().getString(R.string.sharing));
		        	contextMenu.add(0, 0, 0,  getResources().getString(R.string.email));
		        	if ( isExist(getString(R.string.twit_name), this) ) {
		        		contextMenu.add(0, 1, 0,  getResources().getString(R.string.twit)); 
		        	}
		        	contextMenu.add(0, 2, 0,  getResources().getString(R.string.fb_name));
	        	} else if (view.getTag().equals("about")) {
	        		contextMenu.setHeaderTitle(getResources().getString(R.string.pref_cat_3));
		        	contextMenu.add(0, 3, 0,  getResources().getString(R.string.about_bravolol));
		        	contextMenu.add(0, 4, 0,  getResources().getString(R.string.twitter));
		        	contextMenu.add(0, 5, 0,  getResources().getString(R.string.facebook));
	        	}
		        contextMenu.add(0, -1, 0, getResources().getString(R.string.cancel));
		    }
	    }

	    @Override
	    public boolean onContextItemSelected(android.view.MenuItem item) {
	        // Item ids match those added in onCreateContextMenu; the cancel item (-1) falls
	        // through to the default branch.
	        switch (item.getItemId()) {
	        case 0: // email
	        	try {
		            // Email share carries the share text plus the store link, with the app icon
		            // file attached as an image/png stream.
		            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);                                                                   
		            shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });                                                               
		            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_email) );                                                                              
		            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_fb_word) + "\n\n" + getString(R.string.market_link2) + getPackageName()); 
		            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Typefaces.getIconFile(this));
		            shareIntent.setType("image/png");
		            startActivity(shareIntent);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	            return true;
	        case 1: // twitter
		    	final Intent shareIntent3 = new Intent(Intent.ACTION_SEND);
		    	shareIntent3.setType("*/*");
		    	String share_word = getString(R.string.share_twitter);
		    	// Trims to 90 characters plus "..." when longer than 93, so the text before the
		    	// link is at most 93 characters; a 100-character string becomes 93, followed by a
		    	// space and the share link.
		    	if (share_word.length() > 93)
		    		share_word = share_word.substring(0, 90) + "...";
		    	share_word += " " + getShareLink();
		    	// Targets the Twitter package directly, which this menu only offers when isExist
		    	// found that package.
		    	shareIntent3.setPackage(getString(R.string.twit_name));
		    	shareIntent3.putExtra(Intent.EXTRA_TEXT, share_word);    
		    	shareIntent3.putExtra(Intent.EXTRA_STREAM, Typefaces.getIconFile(this));
		    	shareIntent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	startActivity(shareIntent3);
		    	return true;
		    case 2: // facebook
		    	if (MainFragment.fb != null) {
				    // Keeps the feed parameters in fb_params so onActivityResult can publish them
				    // again after a login round trip.
				    fb_params = new Bundle();
				    fb_params.putString("caption", " ");
				    fb_params.putString("name", getString(R.string.share_fb_title));
				    fb_params.putString("description", getString(R.string.share_fb_word));
				    fb_params.putString("picture", getString(R.string.share_icon));
				    fb_params.putString("link", getString(R.string.market_link2) + getPackageName());
				    MainFragment.fb.publish(this, fb_params);
		    	}
		    	return true;
		    case 3: // about bravolol
		    	try {
					String url = getString(R.string.bravolol_link);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
	            } catch (Exception e) {
	            }
		    	return true;
		    case 4: // twitter bravolol
	        	try {
	        		// Opens the profile in the installed Twitter app by numeric user id, parsed
	        		// from a string resource; without the app it opens the web link. Any failure,
	        		// including a bad number, is swallowed.
	        		if ( isExist(getString(R.string.twit_name), this) ) {
		        		Intent intent2 = new Intent(Intent.ACTION_VIEW);
		            	intent2.setClassName(getString(R.string.twit_name), "com.twitter.android.ProfileActivity");
		            	Long nmUserID = Long.parseLong(getString(R.string.twit_link_native));
		            	intent2.putExtra("user_id",nmUserID);
		            	startActivity(intent2);
	        		} else {
	        			String url = getString(R.string.twit_link);
	    				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    				startActivity(i);	        			
	        		}
				} catch (Exception e) {
				}
		    	return true;
		    case 5: // facebook bravolol
	        	try {
	        		// Uses the native Facebook link when that app's package is installed,
	        		// otherwise the web link.
	        		if ( isExist(getString(R.string.fb_package), this) ) {
				        Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.fb_link_native)));
				        i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        startActivity(i2);
	        		} else {
	        			String url = getString(R.string.fb_link);
	    				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    				startActivity(i);	        			
	        		}
				} catch (Exception e) {
				}
		    	return true;
	        default:
	            return super.onContextItemSelected(item);
	        }
	    }

	    /**
	     * Uppercases only the first character and leaves the rest as is: "xyz" becomes "Xyz",
	     * "Xyz" is returned unchanged, and null or empty gives "".
	     */
	    private String capitalize(String str)  
	    {     
	        if (str == null ||str.length() == 0) {     
	            return "";     
	        }     
	        char first = str.charAt(0);     
	        if (Character.isUpperCase(first)) {     
	            return str;     
	        } else {     
	            return (new StringBuilder(String.valueOf(Character.toUpperCase(first)))).append(str.substring(1)).toString();     
	        }     
	    }     
	    
	    /**
	     * Reports whether a package is installed by asking PackageManager for it; a
	     * NameNotFoundException means it is not installed.
	     */
	    private boolean isExist(String package_name, Context context) {
	        PackageManager pm = context.getPackageManager();
	        try {
	            pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
	            return true;
	        } catch (PackageManager.NameNotFoundException e) {
	            return false;
	        }
	    }

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
	    switch (item.getItemId()) {
	        // The action bar's home/up button behaves exactly like Back, including the ad handler
	        // and spinner.
	        case android.R.id.home:
	        	onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Current price task for this activity; onCreate, onResume and onDestroy cancel it before
	 * replacing or dropping it.
	 */
	CheckPriceTask price_task = null;
	/**
	 * Background price lookup: it takes the BillingController as its only parameter and returns
	 * the price text, or "" when cancelled or when an exception occurs.
	 */
	class CheckPriceTask extends AsyncTask<BillingController, String, String> {
		@Override
		protected String doInBackground(BillingController... params) {
			String str = "";
			try {
			    if ( price_value != null )
			    	price_value.setVisibility(View.GONE);
			    // poll the billing controller until the price is available
			    while (true) {
		    		// Calls getPrice on every pass and stops once isReady is true or the task is
		    		// cancelled; nothing waits between passes.
		    		publishProgress(params[0].getPrice());
		    		if ( this.isCancelled() ) {
		    			return "";
		    		}
		    		if (params[0].isReady()) 
	    				break;
			    }
		    	
			    // Reads the price once more after readiness, so the result is the final value and
			    // not an earlier progress value.
			    str = params[0].getPrice();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onProgressUpdate(String... values) {
		    super.onProgressUpdate(values);
		}

		/**
		 * AsyncTask does not call this for a cancelled task, so a cancelled lookup leaves the
		 * price hidden; an empty result shows the label with no text.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				price_value.setVisibility(View.VISIBLE);
				price_value.setText(result);
			} catch (Exception e) {
				
			}
			super.onPostExecute(result);
		}
	}
}
