/*
 * Shows one dictionary entry in a scrolling detail pane and lets the user hear, copy, search and
 * share its parts. updateView takes a HashMap entry with the keys def, chs, cht, pos, id, pinyin
 * and pinyinSound. It splits def into explanation, literal, figurative and classifier lists,
 * builds one row per item, and starts createMediaPlayers on a background thread. Player i,
 * progress bar i and prepared[i] are parallel lists in one fixed order (head word, explanations,
 * literal, figurative, classifiers), and the sound listeners and speakString index them by that
 * order. Copy and search buttons carry a String[] tag that onCreateContextMenu turns into a menu,
 * and tagArr passes that tag on to onContextItemSelected; when an audio stream fails,
 * ErrorListener rebuilds the player and falls back to TextToSpeech.
 */
package com.drabetia.dictionary.chinese.french;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Uses the inherited parent_view, isLarge, isLarge2, adView_wrapper, ads_id and pause fields and
 * the showAds, hideAds, generateAds and destroyAds calls; parent_view must be set by onCreateView
 * before any other method here runs.
 */
public class DetailsFragment extends AdsFragment {
	/**
	 * The entry last passed to updateView; onSaveInstanceState stores it under "map", and onResume
	 * redraws it once when show_last was set by a state restore.
	 */
	private HashMap<String, String> word_map;
	/**
	 * Filled by the fb_word click with caption, name, description, picture and link just before
	 * publish; as a static field, the last bundle stays reachable after this fragment is gone.
	 */
	public static Bundle fb_params;

	/**
	 * Receives the outcome of a purchase or restore started from the remove-ads dialog. The
	 * message data must hold an "action" string, because equals is called on it before any null
	 * check, and a "message" string shown in the dialog. "paid" stores hide_app=true in the
	 * default preferences, switches the title to thanks and hides ads; "refunded" and any other
	 * action keep ads showing.
	 */
	Handler purchaseresult_timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bd = msg.getData();
			boolean show = true;
			String title = getActivity().getResources().getString(
					R.string.purchase_result);
			if (bd.getString("action").equals("paid")) {
				show = false;
				title = getActivity().getResources().getString(
						R.string.thanks);
				final SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("hide_app", true);
				editor.commit();

			} else if (bd.getString("action").equals("refunded")) {
				show = true;

			}
			// The dialog is built only while the activity is alive and not finishing; the outer
			// catch swallows any failure so that the ads toggle below still runs.
			try {
				if (getActivity() != null && !getActivity().isFinishing()) {
					LayoutInflater inflater = (LayoutInflater) getActivity()
							.getSystemService(
									getActivity().LAYOUT_INFLATER_SERVICE);

					String message = bd.getString("message");
					Builder rate_dialog = new AlertDialog.Builder(
							getActivity());
					rate_dialog.setTitle(title);
					rate_dialog.setMessage(message);
					rate_dialog
							.setNeutralButton(
									getActivity().getResources().getString(
											R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});

					final AlertDialog alertDialog = rate_dialog.create();
					try {
						// Dialog width is a fixed 450 pixels when inflating R.layout.large yields
						// a view, and full width otherwise or when that inflation throws.
						if (inflater.inflate(R.layout.large, null) != null) {
							alertDialog.getWindow().setLayout(450,
									LayoutParams.WRAP_CONTENT);
						} else {
							alertDialog.getWindow().setLayout(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
						}
					} catch (Exception e) {
						alertDialog.getWindow().setLayout(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
					}
					alertDialog.show();

					// Rebuilds the options menu so that onPrepareOptionsMenu checks
					// MainFragment.pro again for the remove-ads item.
					getSherlockActivity().invalidateOptionsMenu();
				}
			} catch (Exception e) {

			}
			// show is false only for the "paid" action, so only a completed purchase hides the ads
			// here.
			if (show) {
				showAds();
			} else {
				hideAds();
			}
		}

	};

	/**
	 * Fields of the current entry, copied from the result map by updateView. share_translate is
	 * the first '/'-separated part of def, taken before literal, figurative and classifier parts
	 * are removed; search_word is share_translate when chs is non-empty and cht otherwise.
	 */
	private String pos, pinyin, pinyinSound, translate, cht, chs,
			search_word, share_translate;
	/**
	 * sound is the head-word play button; speakString, preparedListener and ErrorListener treat
	 * index 0 as this view instead of looking for a button inside a row.
	 */
	View wrapper, wrapper2, sell_panel, sound, back_btn;
	private Typeface title_font, kaiu, pinyin_font;
	private String[] def, tagArr;
	/**
	 * Players and progress bars share indexes: 0 is the head word, followed by each explanation,
	 * literal, figurative and classifier item in list order. createMediaPlayers swaps in a whole
	 * new player list, while ErrorListener replaces single players at their own index.
	 */
	private ArrayList<MediaPlayer> mediaPlayers = null;
	private ArrayList<ProgressBar> progressBars = null;

	/**
	 * Parsed parts of def, replaced together by updateView; the order of rows and players follows
	 * these lists.
	 */
	private ArrayList<String> translate_list, classifiers, lit_list, fig_list;
	ScrollView contentView;
	/**
	 * tts_ready is set only by setTTS's init callback; show_last asks onResume to redraw word_map
	 * once after onActivityCreated restored it.
	 */
	private boolean tts_ready, show_last;
	private HashMap<String, String> pos_map;
	/**
	 * Application context used by copyClipboard for the clipboard service and its toast.
	 */
	Context detailsThis;
	View bottom_spacing;

	/**
	 * setting_details picks the script of the header and setting_overview the classifier form read
	 * aloud; speak_string and speak_lang hold the word and language waiting for TextToSpeech to
	 * initialise.
	 */
	private String setting_details, setting_overview, speak_string, speak_lang;
	private TextToSpeech mTts;
	/**
	 * Explanation rows in display order, read by updateExample to attach the example buttons.
	 */
	private ArrayList<View> translate_views;
	/**
	 * prepared[i] turns true once player i finishes prepareAsync; speakString then restarts the
	 * player directly instead of preparing it again.
	 */
	private Boolean[] prepared;
	private MenuItem remove_ads;
	/**
	 * id is the entry's database id passed to getExplanationOrder; update_id counts updateView
	 * calls so that a background player build can tell whether its entry is still the one shown.
	 */
	private int id, update_id;
	AudioManager audioManager;
	OnAudioFocus onAudioFocus;
	/**
	 * The previous player list, handed to a release thread in createMediaPlayers and set back to
	 * null by that thread.
	 */
	ArrayList<MediaPlayer> mediaPlayers_clear;
	int start_time;

	/**
	 * Closes the soft keyboard through MainFragment, but only when that fragment is part of the
	 * current layout; a failed cast or lookup is logged and ignored.
	 */
	public void hideKeyboard() {

		try {
			MainFragment mainFragment = (MainFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.search_fragment);
			if (mainFragment != null && mainFragment.isInLayout()) {
				mainFragment.hideKeyboard();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called when a prepareAsync started by speakString completes: playback begins at once, then
	 * the player's index in the current list picks which spinner to hide and which play button to
	 * show again.
	 */
	private OnPreparedListener preparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer player) {
			try {
				// start runs before the index lookup, so a player that is no longer in
				// mediaPlayers still plays, but its flags and views are left untouched.
				player.start();
				if (mediaPlayers != null && player != null) {

					int playerId = mediaPlayers.indexOf(player);
					if (playerId != -1) {
						ProgressBar progressBar = progressBars.get(playerId);
						progressBar.setVisibility(View.GONE);
						// Index 0 is the head word, whose button is the sound field; item rows
						// find their own R.id.sound beside the spinner's parent.
						if (playerId == 0) {
							sound.setVisibility(View.VISIBLE);
						} else {
							((View) progressBar.getParent()).findViewById(
									R.id.sound).setVisibility(View.VISIBLE);
						}
						prepared[playerId] = true;
					}
				}
			} catch (Exception e) {

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No entry is shown yet, and update_id restarts at 0 for this instance.
		word_map = null;

		show_last = false;
		update_id = 0;

		setHasOptionsMenu(true);

		tts_ready = false;
		pause = false;
		setHandler();
		// pos_map turns a stored part-of-speech code into display text, pairing the two resource
		// arrays by index, so R.array.pos_str must be at least as long as R.array.pos_values.
		pos_map = new HashMap<String, String>();
		String[] pos_values = getResources().getStringArray(R.array.pos_values);
		String[] pos_str = getResources().getStringArray(R.array.pos_str);
		for (int i = 0; i < pos_values.length; i++) {
			pos_map.put(pos_values[i], pos_str[i]);
		}
	}

	@Override
	public void onStart() {
		Log.i("ec-dict", "on start ");
		
		super.onStart();
	}

	/**
	 * Syncs the remove-ads item with MainFragment.pro, redraws an entry restored in
	 * onActivityCreated, and shows or hides the sell panel and bottom spacer according to
	 * MainFragment.hide.
	 */
	@Override
	public void onResume() {
		super.onResume();

		wrapper.getVisibility();
		if (MainFragment.pro) {

			if (remove_ads != null) {
				remove_ads.setVisible(false);

			}
		} else {
			if (remove_ads != null) {
				remove_ads.setVisible(true);
			}
		}

		if (word_map == null) {
			Log.i("ec-dict", "on resume null word map ");
		}
		// show_last is set only when onActivityCreated restored a map; it is cleared below so that
		// later resumes do not redraw again.
		if (show_last && word_map != null) {
			updateView(word_map);
		}
		try {
			// sell_panel and bottom_spacing are only looked up on isLarge layouts; the catch
			// covers any failure while toggling them.
			if (this.sell_panel != null) {
				if (MainFragment.hide) {
					this.sell_panel.setVisibility(View.GONE);
					this.bottom_spacing.setVisibility(View.GONE);
				} else {
					this.sell_panel.setVisibility(View.VISIBLE);
					this.bottom_spacing.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {

		}
		show_last = false;
		pause = false;
	}

	/**
	 * Loads fonts, restores a saved entry, starts ads, and wires the back button, keyboard hiding
	 * and, on isLarge2 layouts, the drawn sell button; it needs parent_view from onCreateView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// audioManager serves the focus requests in speakString and the focus release in
		// onDestroy.
		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);

		detailsThis = getActivity().getApplicationContext();
		// Each use of these fonts below is guarded by a null check, so a null result simply leaves
		// the default typeface.
		this.title_font = Typefaces.get(getActivity(), "fonts/translate.mp3");
		this.kaiu = Typefaces.get(getActivity(), "fonts/kaiu.mp3");
		this.pinyin_font = Typefaces.get(getActivity(), "fonts/pala.mp3");

		if (parent_view.findViewById(R.id.name_wrapper) != null) {
			Typeface title_font = Typefaces.get(getActivity(),
					"fonts/georgia.mp3");

			if (title_font != null) {
				((TextView) ((ViewGroup) parent_view
						.findViewById(R.id.name_wrapper)).getChildAt(0))
						.setTypeface(title_font);
			}
		}

		// The saved map is only taken back when inflating R.layout.large yields a view; show_last
		// then makes onResume call updateView with it.
		if (savedInstanceState != null) {
			try {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(
								getActivity().LAYOUT_INFLATER_SERVICE);

				if (inflater.inflate(R.layout.large, null) != null) {
					word_map = (HashMap<String, String>) savedInstanceState
							.getSerializable("map");
					show_last = true;
				}
			} catch (Exception e) {

			}
		}

		checkScreenWidth();

		// ads_id is set before generateAds, which runs only when MainFragment.pro is false.
		ads_id = getString(R.string.dfp_id);
		if (!MainFragment.pro) {
			generateAds();
		}

		// Initial display settings: "details" chooses the script of the header and "overview" is
		// read by extractClassifer; updateView(HashMap) reuses them unless given others.
		final SharedPreferences preferences_main = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		setting_details = preferences_main.getString("details", getActivity()
				.getString(R.string.default_details));
		setting_overview = preferences_main.getString("overview", getActivity()
				.getString(R.string.default_overview));

		// The back button is hidden when MainFragment sits in this layout, and shown when it is
		// absent or the lookup throws.
		if (back_btn != null) {
			back_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						if (getActivity() != null)
							getActivity().onBackPressed();
					} catch (Exception e) {
					}
				}
			});
			try {
				MainFragment mainFragment = (MainFragment) getActivity()
						.getSupportFragmentManager().findFragmentById(
								R.id.search_fragment);
				if (mainFragment != null && mainFragment.isInLayout()) {
					back_btn.setVisibility(View.GONE);
				} else {
					back_btn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				back_btn.setVisibility(View.VISIBLE);
			}
		}

		// On isLarge layouts any touch on the pane closes the keyboard; returning false lets the
		// touch carry on to the views below.
		if (isLarge) {
			parent_view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard();
					return false;
				}
			});
		}

		// Pinyin text is shrunk to 90% of its layout size, e.g. 20px becomes 18px.
		if (isLarge) {
			((TextView) this.parent_view.findViewById(R.id.pinyin))
					.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							((TextView) this.parent_view
									.findViewById(R.id.pinyin)).getTextSize()
									* 0.9f);

			View sell_product = parent_view
					.findViewById(R.id.sell_panel_click);
			sell_panel = parent_view.findViewById(R.id.sell_panel);
			bottom_spacing = (ViewGroup) parent_view
					.findViewById(R.id.bottom_spacing);
			// The click target carries a package name in its tag: an installed package is
			// launched, otherwise the link from R.string.market_link followed by that name is
			// opened.
			if (sell_product != null) {
				sell_product.setTag(getString(R.string.sell_id));
				sell_product.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						try {
							if (isExist((String) view.getTag())) {
								hideKeyboard();
								PackageManager pm = getActivity()
										.getPackageManager();

								Intent appStartIntent = pm
										.getLaunchIntentForPackage((String) view
												.getTag());
								if (null != appStartIntent) {
									getActivity().startActivity(
											appStartIntent);
								}
							} else {

								String url = getString(R.string.market_link)
										+ view.getTag();
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								getActivity().startActivity(intent);
							}
						} catch (Exception e) {

						}
					}
				});
			}

		}
		// The wood button and bottom background need measured view sizes, so they are built in a
		// global layout callback that removes itself after a successful run; if anything throws,
		// the listener stays and the work is tried again on the next layout pass.
		if (isLarge2) {
			ViewTreeObserver vto = parent_view.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					try {
						DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay()
								.getMetrics(displaymetrics);
						if (isLarge2) {

							float phoneDensity = getResources()
									.getDisplayMetrics().density;
							// Shadow offset of 5dp, e.g. 10px at density 2.
							int padding = (int) (5 * phoneDensity);

							Bitmap bmp = BitmapFactory.decodeResource(
									getResources(), R.drawable.wood);

							Drawable wood = new BitmapDrawable(bmp);
							Drawable shadow = new BitmapDrawable(
									Typefaces.createOutline(bmp,
											(phoneDensity * 10)));
							Drawable click_shadow = new BitmapDrawable(
									Typefaces.createShader(
											bmp,
											getResources().getColor(
													R.color.click_effect),
											parent_view
													.findViewById(R.id.sell_panel_click)));
							// The outline shadow is inset on its top-left and the wood and pressed
							// overlay on their bottom-right, so the shadow shows below and to the
							// right of the wood by padding pixels.
							LayerDrawable wood_drawable_click = new LayerDrawable(
									new Drawable[] { shadow, wood, click_shadow });
							wood_drawable_click.setLayerInset(0, padding,
									padding, 0, 0);
							wood_drawable_click.setLayerInset(1, 0, 0, padding,
									padding);
							wood_drawable_click.setLayerInset(2, 0, 0, padding,
									padding);

							LayerDrawable wood_drawable_normal = new LayerDrawable(
									new Drawable[] { shadow, wood });
							wood_drawable_normal.setLayerInset(0, padding,
									padding, 0, 0);
							wood_drawable_normal.setLayerInset(1, 0, 0,
									padding, padding);

							// StateListDrawable uses the first state that matches, so the pressed
							// entry must come before the WILD_CARD fallback.
							StateListDrawable wood_drawable = new StateListDrawable();
							wood_drawable.addState(new int[] { 
									android.R.attr.state_pressed },
									wood_drawable_click);
							wood_drawable.addState(StateSet.WILD_CARD,
									wood_drawable_normal);
							((ImageView) parent_view
									.findViewById(R.id.dictionary_wood))
									.setBackgroundDrawable(wood_drawable);

							TextView tv = (TextView) parent_view
									.findViewById(R.id.dictionary_text);

							String str = getString(R.string.phrasebook);
							tv.setText(str);
							Paint paint = tv.getPaint();
							Rect rect = new Rect();

							// The label shrinks when it exceeds 90% of a limit set at 60% of the
							// click area's width: it is measured at 5sp and scaled linearly, e.g.
							// a 300px limit and 56px at 5sp give about 26.8sp.
							paint.getTextBounds(str, 0, str.length(), rect);
							float cur_width = rect.width() * 1;
							float max_width = (parent_view
									.findViewById(R.id.sell_panel_click))
									.getWidth() * 0.6f;

							if (cur_width > max_width * 0.9) {
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 5);
								paint.getTextBounds(str, 0, str.length(), rect);
								int unit_width2 = rect.width();
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
										(max_width / unit_width2) * 5);
							}

							((TextView) parent_view
									.findViewById(R.id.dictionary_text))
									.setShadowLayer(2, 0, 2, Color.BLACK);

							// bg_bottom is stretched to the full screen width at bottom_bg's
							// height, and the right-hand part matching bottom_bg's width is kept,
							// e.g. a 1280px screen and an 800px view crop from x=480.
							bmp = BitmapFactory.decodeResource(getResources(),
									R.drawable.bg_bottom);
							Bitmap scale_bmp = Bitmap.createScaledBitmap(bmp,
									displaymetrics.widthPixels,
									(parent_view.findViewById(R.id.bottom_bg))
											.getHeight(), true);

							Bitmap cropped_bmp = Bitmap.createBitmap(scale_bmp,
									displaymetrics.widthPixels
											- (parent_view
													.findViewById(R.id.bottom_bg))
													.getWidth(), 0,
									(parent_view.findViewById(R.id.bottom_bg))
											.getWidth(),
									(parent_view.findViewById(R.id.bottom_bg))
											.getHeight());
							BitmapDrawable bitmapDrawable = new BitmapDrawable(
									getResources(), cropped_bmp);
							ImageView iv = (ImageView) parent_view
									.findViewById(R.id.bottom_bg);
							iv.setImageDrawable(bitmapDrawable);
							parent_view.findViewById(R.id.sell_panel_click)
									.setVisibility(View.VISIBLE);
						}

						ViewTreeObserver obs = parent_view
								.getViewTreeObserver();

						obs.removeGlobalOnLayoutListener(this);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// parent_view is the root that every later findViewById in this class searches.
		parent_view = inflater.inflate(R.layout.details, container, false);

		contentView = ((ScrollView) parent_view.findViewById(R.id.scrollView));
		contentView.setFadingEdgeLength(0);
		wrapper = parent_view.findViewById(R.id.wrapper);

		wrapper2 = parent_view.findViewById(R.id.translate_wrapper);
		registerForContextMenu(contentView);

		// Both wrappers stay hidden until updateView has built an entry.
		wrapper.setVisibility(View.INVISIBLE);
		wrapper2.setVisibility(View.INVISIBLE);

		// The ad container starts GONE; showAds and hideAds decide later.
		adView_wrapper = (ViewGroup) parent_view.findViewById(R.id.adView);
		adView_wrapper.setVisibility(View.GONE);

		{
			((View) parent_view.findViewById(R.id.twit_word))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							hideKeyboard();

							if (getActivity() != null
									&& !getActivity().isFinishing()
									&& !isRemoving()) {
								PackageManager pm = getActivity()
										.getPackageManager();

								final Intent intent = new Intent(
										Intent.ACTION_SEND, null);
								intent.setType("text/plain");
								// Searches the ACTION_SEND text handlers for the package named by
								// R.string.twit_name and targets that activity directly; if none
								// matches, the click does nothing.
								final List<ResolveInfo> launchables = pm
										.queryIntentActivities(intent, 0);
								for (ResolveInfo app : launchables) {

									final String packageName = app.activityInfo.packageName;
									if (packageName
											.equals(getString(R.string.twit_name))) {
										final ComponentName name = new ComponentName(
												packageName,
												app.activityInfo.name);
										final Intent i = new Intent(
												Intent.ACTION_SEND);
										i.setComponent(name);
										String share_word = getActivity()
												.getString(
														R.string.shareword_twitter_word);
										// Locales other than zh and fr put the card word with its
										// pinyin first and the translation after; zh and fr put
										// the translation first.
										if (!Locale.getDefault().getLanguage()
												.equals("zh")
												&& !Locale
														.getDefault()
														.getLanguage()
														.equals("fr")) {
											share_word = share_word.replace(
													"%",
													parent_view.findViewById(
															R.id.card_word)
															.getTag()
															.toString()
															+ " ["
															+ pinyinSound + "]");
											share_word += "/ ";
											share_word += share_translate;
										} else {
											share_word = share_word.replace(
													"%", share_translate);
											share_word += "/ ";
											share_word += parent_view
													.findViewById(
															R.id.card_word)
													.getTag().toString();
											share_word += " [" + pinyinSound
													+ "]";
										}
										// Text longer than 93 characters is cut to 90 plus "...",
										// so it never exceeds 93 before the share link is added;
										// e.g. 120 characters become 93.
										if (share_word.length() > 93) {
											share_word = share_word.substring(
													0, 90) + "...";
										}
										share_word += " " + getShareLink();

										i.setType("*/*");
										i.putExtra(android.content.Intent.EXTRA_TEXT,
												share_word);
										i.putExtra(
												android.content.Intent.EXTRA_STREAM,
												Typefaces
														.getIconFile(getActivity()));
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										getActivity().startActivity(i);

										// Stops at the first activity from the matching package.
										break;
									}
								}
							}
						}
					});
		}

		{
			parent_view.findViewById(R.id.card_word)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							hideKeyboard();

							if (getActivity() != null
									&& !getActivity().isFinishing()
									&& !isRemoving()) {
								// Opens FlashCard for the word now in the header, since
								// card_word's tag follows the script toggle; the result comes back
								// to the activity under BravoDict.SEARCH_WORD.
								Intent intent = new Intent(getActivity(),
										FlashCard.class);
								intent.putExtra("word",
										(String) v.getTag());
								intent.putExtra("pinyinSound", pinyinSound);
								getActivity().startActivityForResult(intent, BravoDict.SEARCH_WORD);
							}
						}
					});
		}

		{

			((View) parent_view.findViewById(R.id.fb_word))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							hideKeyboard();

							// Without MainFragment.fb the click does nothing.
							if (getActivity() != null
									&& !getActivity().isFinishing()
									&& !isRemoving() && MainFragment.fb != null) {

								fb_params = new Bundle();
								String caption = "";

								caption += parent_view
										.findViewById(R.id.card_word).getTag()
										.toString();

								// Caption format is "word [pinyinSound] / first translation".
								caption += " [" + pinyinSound + "] / "
										+ share_translate;

								fb_params.putString("caption", caption);
								fb_params.putString("name", getActivity()
										.getString(R.string.shareword_fb_word));
								fb_params
										.putString("description", getActivity()
												.getString(
														R.string.shareword_fb_title));
								fb_params.putString("picture", getActivity()
										.getString(R.string.share_icon));
								fb_params.putString("link", getShareLink());

								MainFragment.fb.publish(getActivity(),
										fb_params);
							}
						}
					});
		}

		return parent_view;
	}

	/**
	 * Returns true when getPackageInfo finds the package and false on NameNotFoundException;
	 * GET_ACTIVITIES only widens the returned info, so existence alone decides.
	 */
	private boolean isExist(String package_name) {
		PackageManager packageManager = getActivity().getPackageManager();

		boolean app_installed = false;

		try {
			packageManager.getPackageInfo(package_name,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}

		return app_installed;
	}

	/**
	 * Builds the menu from the tapped view's String[] tag: element 0 names the row kind, element 1
	 * holds its text and element 2 an explanation number. The tag is kept in tagArr so that
	 * onContextItemSelected acts on the same text; ids 0 to 21 each map to one action there, and
	 * -1 is the cancel entry that falls to the default branch.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		if (getActivity() != null && !getActivity().isFinishing()
				&& !isRemoving()) {
			// A view with no tag or an empty tag gets no items; any other tag must be a String[]
			// or the cast fails.
			if (view.getTag() == null
					|| ((String[]) view.getTag()).length == 0) {
				return;
			}

			tagArr = (String[]) view.getTag();
			String word = "";
			// Explanation copy (id 1) shows the text with parenthesised notes removed.
			if (tagArr[0].equals("translateLayout")) {
				if (tagArr.length > 1)
					word = extractWord(tagArr[1], true);
				word.split(" ");
				word = extractWord(tagArr[1], false);
				contextMenu
						.add(0,
								1,
								0,
								getActivity()
										.getResources()
										.getString(R.string.copy)
										.replaceAll("%", "\"" + word + "\""));
				contextMenu.add(0, -1, 0,
						getActivity().getResources().getString(R.string.cancel));

			} else if (tagArr[0].equals("translateLayoutSearch")) {

				// The cleaned word is split on spaces: several words give id 7, which searches
				// them joined by '+', and a single word gives id 0.
				if (tagArr.length > 1)
					word = extractWord(tagArr[1], true);
				String[] words = word.split(" ");

				if (words.length > 1) {

					contextMenu.add(
							0,
							7,
							0,
							getActivity().getResources().getString(
									R.string.find)
									+ "\""
									+ word.replaceAll(" ", "\", \"") + "\"");
				} else {
					contextMenu.add(
							0,
							0,
							0,
							getActivity().getResources().getString(
									R.string.find)
									+ "\"" + word + "\"");
				}
				contextMenu.add(0, -1, 0,
						getActivity().getResources().getString(R.string.cancel));

			} else if (tagArr[0].equals("pinyinView")) {
				if (tagArr.length > 1)
					word = extractWord(tagArr[1], false);

				contextMenu
						.add(0,
								20,
								0,
								getActivity()
										.getResources()
										.getString(R.string.copy)
										.replaceAll(
												"%",
												"\""
														+ parent_view
																.findViewById(
																		R.id.card_word)
																.getTag()
																.toString()
														+ "\""));
				if (chs != null && chs.length() > 0) {
					contextMenu
							.add(0,
									3,
									0,
									getActivity()
											.getResources()
											.getString(R.string.copy)
											.replaceAll("%",
													"\"" + pinyinSound + "\""));
					contextMenu
							.add(0,
									4,
									0,
									getActivity()
											.getResources()
											.getString(R.string.copy)
											.replaceAll("%", "\"" + pinyin
													+ "\""));
				}
				contextMenu.add(0, -1, 0,
						getActivity().getResources().getString(R.string.cancel));

			} else if (tagArr[0].equals("pinyinViewSearch")) {
				if (chs != null && chs.length() > 0) {
					contextMenu.add(
							0,
							19,
							0,
							getActivity().getResources().getString(
									R.string.find)
									+ "\""
									+ parent_view.findViewById(R.id.card_word)
											.getTag().toString()
											.replaceAll("\\B", "\", \"") + "\"");
					if (tagArr.length > 1)
						word = extractWord(tagArr[1], true);

					contextMenu.add(
							0,
							8,
							0,
							getActivity().getResources().getString(
									R.string.find)
									+ "\"" + pinyin.replaceAll(" ", "\", \"")
									+ "\"");
				} else {

					contextMenu
							.add(0,
									21,
									0,
									getActivity()
											.getResources()
											.getString(R.string.find)
											+ "\""
											+ parent_view
													.findViewById(R.id.card_word)
													.getTag().toString()
													.replaceAll("\\s",
															"\", \"") + "\"");

				}
				String[] pinyins = pinyinSound.split(" ");
				if (pinyins.length > 1) {

					contextMenu
							.add(0,
									2,
									0,
									getActivity().getResources().getString(
											R.string.find)
											+ "\"" + pinyin + "\"");
				}

				contextMenu.add(0, -1, 0,
						getActivity().getResources().getString(R.string.cancel));

			} else if (tagArr[0].equals("classifierLayout")) {
				String t_cl, s_cl;
				// Classifier text has the form "T|S[py]" or "U[py]": the part before '|' goes to
				// t_cl, the part between '|' and '[' to s_cl and the bracket content to pinyin_cl,
				// e.g. "T", "S" and "py"; without '|' both forms are the same. Text lacking '[' or
				// ']' makes substring throw.
				if (tagArr[1].contains("|")) {
					t_cl = tagArr[1].substring(0, tagArr[1].indexOf("|"));
					s_cl = tagArr[1].substring(tagArr[1].indexOf("|") + 1,
							tagArr[1].indexOf("["));
				} else {
					t_cl = tagArr[1].substring(0, tagArr[1].indexOf("["));
					s_cl = t_cl;
				}
				String pinyin_cl = tagArr[1].substring(
						tagArr[1].indexOf("[") + 1, tagArr[1].indexOf("]"));
				// The form of the current script is copied with id 6; id 16 copies the other form
				// and only appears when the two differ.
				if (isTraditional()) {
					contextMenu
							.add(0,
									6,
									0,
									getActivity()
											.getResources()
											.getString(R.string.copy)
											.replaceAll("%", "\"" + t_cl + "\""));
					if (!s_cl.equals(t_cl))
						contextMenu
								.add(0,
										16,
										0,
										getActivity()
												.getResources()
												.getString(R.string.copy)
												.replaceAll("%", "\"" + s_cl
														+ "\""));

				} else {
					contextMenu
							.add(0,
									6,
									0,
									getActivity()
											.getResources()
											.getString(R.string.copy)
											.replaceAll("%", "\"" + s_cl + "\""));
					if (!s_cl.equals(t_cl))
						contextMenu
								.add(0,
										16,
										0,
										getActivity()
												.getResources()
												.getString(R.string.copy)
												.replaceAll("%", "\"" + t_cl
														+ "\""));

				}

				// Id 17 copies the classifier's pinyin in either script.
				contextMenu
						.add(0,
								17,
								0,
								getActivity()
										.getResources()
										.getString(R.string.copy)
										.replaceAll("%",
												"\"" + pinyin_cl + "\""));

				contextMenu.add(0, -1, 0,
						getActivity().getResources().getString(R.string.cancel));

			} else if (tagArr[0].equals("classifierLayoutSearch")) {
				String t_cl, s_cl;
				if (tagArr[1].contains("|")) {
					t_cl = tagArr[1].substring(0, tagArr[1].indexOf("|"));
					s_cl = tagArr[1].substring(tagArr[1].indexOf("|") + 1,
							tagArr[1].indexOf("["));
				} else {
					t_cl = tagArr[1].substring(0, tagArr[1].indexOf("["));
					s_cl = t_cl;
				}
				String pinyin_cl = tagArr[1].substring(
						tagArr[1].indexOf("[") + 1, tagArr[1].indexOf("]"));
				// Search follows the same order: id 5 for the current script's form, 18 for the
				// other one when it differs, and 9 for the pinyin.
				if (isTraditional()) {

					contextMenu
							.add(0,
									5,
									0,
									getActivity().getResources().getString(
											R.string.find)
											+ "\"" + t_cl + "\"");
					if (!s_cl.equals(t_cl))
						contextMenu
								.add(0,
										18,
										0,
										getActivity()
												.getResources()
												.getString(R.string.find)
												+ "\"" + s_cl + "\"");

				} else {

					contextMenu
							.add(0,
									5,
									0,
									getActivity().getResources().getString(
											R.string.find)
											+ "\"" + s_cl + "\"");
					if (!s_cl.equals(t_cl))
						contextMenu
								.add(0,
										18,
										0,
										getActivity()
												.getResources()
												.getString(R.string.find)
												+ "\"" + t_cl + "\"");

				}

				contextMenu.add(0, 9, 0,
						getActivity().getResources().getString(R.string.find)
								+ "\"" + pinyin_cl + "\"");

				contextMenu.add(0, -1, 0,
						getActivity().getResources().getString(R.string.cancel));

			} else if (tagArr[0].equals("literalLayout")) {
				// Literal copy uses id 11, which names the literal title in the toast.
				if (tagArr.length > 1)
					word = extractWord(tagArr[1], true);
				word.split(" ");
				word = extractWord(tagArr[1], false);

				contextMenu
						.add(0,
								11,
								0,
								getActivity()
										.getResources()
										.getString(R.string.copy)
										.replaceAll("%", "\"" + word + "\""));

				contextMenu.add(0, -1, 0,
						getActivity().getResources().getString(R.string.cancel));

			} else if (tagArr[0].equals("literalLayoutSearch")) {
				// Literal search: id 12 for several words joined by '+', id 10 for a single word.
				if (tagArr.length > 1)
					word = extractWord(tagArr[1], true);
				String[] words = word.split(" ");

				if (words.length > 1) {
					contextMenu.add(
							0,
							12,
							0,
							getActivity().getResources().getString(
									R.string.find)
									+ "\""
									+ word.replaceAll(" ", "\", \"") + "\"");
				} else {
					contextMenu.add(
							0,
							10,
							0,
							getActivity().getResources().getString(
									R.string.find)
									+ "\"" + word + "\"");
				}

				contextMenu.add(0, -1, 0,
						getActivity().getResources().getString(R.string.cancel));
			} else if (tagArr[0].equals("figurativeLayout")) {
				// Figurative copy uses id 14.
				if (tagArr.length > 1)
					word = extractWord(tagArr[1], true);
				word.split(" ");
				word = extractWord(tagArr[1], false);
				contextMenu
						.add(0,
								14,
								0,
								getActivity()
										.getResources()
										.getString(R.string.copy)
										.replaceAll("%", "\"" + word + "\""));
				contextMenu.add(0, -1, 0,
						getActivity().getResources().getString(R.string.cancel));

			} else if (tagArr[0].equals("figurativeLayoutSearch")) {
				// Figurative search: id 15 for several words, id 13 for a single word.
				if (tagArr.length > 1)
					word = extractWord(tagArr[1], true);
				String[] words = word.split(" ");

				if (words.length > 1) {
					contextMenu.add(
							0,
							15,
							0,
							getActivity().getResources().getString(
									R.string.find)
									+ "\""
									+ word.replaceAll(" ", "\", \"") + "\"");
				} else {
					contextMenu.add(
							0,
							13,
							0,
							getActivity().getResources().getString(
									R.string.find)
									+ "\"" + word + "\"");
				}

				contextMenu.add(0, -1, 0,
						getActivity().getResources().getString(R.string.cancel));
			}
		}
	}

	/**
	 * Acts on the tag kept in tagArr by onCreateContextMenu: search ids go through returnResult,
	 * copy ids through copyClipboard with a toast.
	 */
	@Override
	public boolean onContextItemSelected(
			android.view.MenuItem item) {
		// Classifier parts are computed up front only for the classifier ids 5, 6, 9, 16, 17 and
		// 18; for other ids they stay empty.
		String t_cl = "", s_cl = "", pinyin_cl = "", word = "";
		if (tagArr.length > 1
				&& (item.getItemId() == 5 || item.getItemId() == 9
						|| item.getItemId() == 6 || item.getItemId() == 16
						|| item.getItemId() == 17 || item.getItemId() == 18)) {

			if (tagArr[1].contains("|")) {
				t_cl = tagArr[1].substring(0, tagArr[1].indexOf("|"));
				s_cl = tagArr[1].substring(tagArr[1].indexOf("|") + 1,
						tagArr[1].indexOf("["));
			} else {
				t_cl = tagArr[1].substring(0, tagArr[1].indexOf("["));
				s_cl = t_cl;
			}
			pinyin_cl = tagArr[1].substring(tagArr[1].indexOf("[") + 1,
					tagArr[1].indexOf("]"));

		}
		switch (item.getItemId()) {
		case 0:
			// Id 0 searches the cleaned explanation as a single word.
			if (tagArr.length > 1)
				word = extractWord(tagArr[1], true);
			returnResult(word);
			break;
		case 1:
			if (tagArr.length > 1)
				word = extractWord(tagArr[1], false);
			// In zh locales the toast names nothing; elsewhere it names the explanation, numbered
			// when tagArr[2] is above 0, e.g. "2" gives the explanation title plus " 2". With only
			// two tag elements, nothing is copied outside zh.
			if (Locale.getDefault().getLanguage().equals("zh")) {

				copyClipboard(word, "");
			} else {
				if (tagArr.length > 2) {
					int index = Integer.parseInt(tagArr[2]);
					String title = getActivity().getResources().getString(
							R.string.details_explanation);
					if (index > 0)
						title += " " + index;

					copyClipboard(word, title);
				}
			}
			break;

		case 2:
			// Id 2 searches the whole pinyin; ids 3 and 4 copy the two pinyin forms.
			returnResult(pinyin);
			break;
		case 3:
			copyClipboard(pinyinSound);
			break;
		case 4:
			copyClipboard(pinyin);
			break;
		case 5:
			// isTraditional picks which classifier form counts as "current", matching the menu
			// built earlier.
			if (isTraditional())
				returnResult(t_cl);
			else
				returnResult(s_cl);
			break;
		case 6:
			if (isTraditional())
				copyClipboard(t_cl);
			else
				copyClipboard(s_cl);
			break;
		case 7:
			if (tagArr.length > 1)
				word = extractWord(tagArr[1], true);
			// Spaces become '+' so that the words travel as one query, e.g. "to eat" becomes
			// "to+eat".
			returnResult(word.replace(" ", "+"));
			break;
		case 8:
			returnResult(pinyin.replace(" ", "+"));
			break;
		case 9:
			returnResult(pinyin_cl);
			break;
		case 10:
			if (tagArr.length > 1)
				word = extractWord(tagArr[1], true);
			returnResult(word);
			break;
		case 11:
			if (tagArr.length > 1)
				word = extractWord(tagArr[1], false);
			if (Locale.getDefault().getLanguage().equals("zh")) {
				copyClipboard(word, "");
			} else {
				copyClipboard(
						word,
						getActivity().getString(
								R.string.details_literal));
			}
			break;
		case 12:
			if (tagArr.length > 1)
				word = extractWord(tagArr[1], true);
			returnResult(word.replace(" ", "+"));
			break;
		case 13:
			if (tagArr.length > 1)
				word = extractWord(tagArr[1], true);
			returnResult(word);
			break;
		case 14:
			if (tagArr.length > 1)
				word = extractWord(tagArr[1], false);
			if (Locale.getDefault().getLanguage().equals("zh")) {
				copyClipboard(word, "");
			} else {
				copyClipboard(
						word,
						getActivity().getString(
								R.string.details_figurative));
			}
			break;
		case 15:
			if (tagArr.length > 1)
				word = extractWord(tagArr[1], true);
			returnResult(word.replace(" ", "+"));
			break;
		case 16:
			if (isTraditional())
				copyClipboard(s_cl);
			else
				copyClipboard(t_cl);
			break;
		case 17:
			copyClipboard(pinyin_cl);
			break;
		case 18:
			if (isTraditional())
				returnResult(s_cl);
			else
				returnResult(t_cl);
			break;
		case 19:
			// Id 19 inserts '+' at each non-boundary position of the header word.
			returnResult(parent_view.findViewById(R.id.card_word).getTag()
					.toString().replaceAll("\\B", "+"));
			break;
		case 20:
			copyClipboard(parent_view.findViewById(R.id.card_word).getTag()
					.toString());
			break;
		case 21:
			returnResult(parent_view.findViewById(R.id.card_word).getTag()
					.toString().replaceAll(" ", "+"));
			break;

		// Cancel (-1) and unknown ids go to the default handler and return its result.
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Runs the search in MainFragment when that fragment exists in this activity; otherwise it
	 * returns "searchWord" to the calling activity with RESULT_OK and finishes it. Nothing happens
	 * once the activity is finishing or this fragment is being removed.
	 */
	private void returnResult(String searchWord) {
		if (getActivity() != null && !getActivity().isFinishing()
				&& !isRemoving()) {
			MainFragment mainFragment = (MainFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.search_fragment);
			if (mainFragment != null) {
				mainFragment.performSearchOutside(searchWord);
			} else {
				Intent i = new Intent();

				Bundle b = new Bundle();
				b.putString("searchWord", searchWord);
				i.putExtras(b);

				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			}
		}
	}

	/**
	 * The toast names the text itself, in quotes.
	 */
	private void copyClipboard(String text) {
		copyClipboard(text, "\"" + text + "\"");
	}

	/**
	 * Stores plain text through the android.text ClipboardManager, then replaces '%' in
	 * R.string.clipboard with name for the toast.
	 */
	private void copyClipboard(String text, String name) {
		ClipboardManager clipboard = (ClipboardManager) detailsThis
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
		Toast.makeText(
				detailsThis,
				getActivity().getResources().getString(R.string.clipboard)
						.replace("%", name), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Redraws only the header, the example buttons and the ads after the details or overview
	 * preferences may have changed, using entry fields already set by updateView(HashMap); rows
	 * and players stay as they are.
	 */
	public void updateView() {
		Log.i("ec-dict", "load update view");
		try {
			if (getActivity() != null && !getActivity().isFinishing()
					&& !isRemoving()) {

				
				// Re-reading the preferences here picks up changes made since onActivityCreated.
				final SharedPreferences preferences_main = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				setting_details = preferences_main.getString("details",
						getActivity().getString(R.string.default_details));
				setting_overview = preferences_main.getString("overview",
						getActivity().getString(R.string.default_overview));

				DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(displaymetrics);
				if (chs != null && chs.length() > 0) {
					// "chs", "st", "s" and "s+t" show the simplified form; "cht", "ts", "t" and
					// "t+s" show the traditional one.
					if (setting_details.equals("chs")
							|| setting_details.equals("st")
							|| setting_details.equals("s")
							|| setting_details.equals("s+t")) {
						((TextView) parent_view.findViewById(R.id.mainWord))
								.setText(chs);
						parent_view.findViewById(R.id.card_word).setTag(chs);
						((TextView) parent_view.findViewById(R.id.subtitle))
								.setText(R.string.simplified);

						((TextView) parent_view.findViewById(R.id.subtitle))
								.post(new TitleRunnable(parent_view
										.findViewById(R.id.wordLayout),
										getActivity().getString(
												R.string.simplified)));

					} else if (setting_details.equals("cht")
							|| setting_details.equals("ts")
							|| setting_details.equals("t")
							|| setting_details.equals("t+s")) {
						((TextView) parent_view.findViewById(R.id.mainWord))
								.setText(cht);
						parent_view.findViewById(R.id.card_word).setTag(cht);
						((TextView) parent_view.findViewById(R.id.subtitle))
								.setText(R.string.traditional);

						((TextView) parent_view.findViewById(R.id.subtitle))
								.post(new TitleRunnable(parent_view
										.findViewById(R.id.wordLayout),
										getActivity().getString(
												R.string.traditional)));

					}

					// The two-script settings make the header a rounded button that wordClick
					// toggles; single-script settings overwrite the subtitle with
					// R.string.details_tran, so isTraditional then falls back to setting_details.
					if (setting_details.equals("st")
							|| setting_details.equals("ts")
							|| setting_details.equals("t+s")
							|| setting_details.equals("s+t")) {
						((TextView) parent_view.findViewById(R.id.mainWord))
								.setBackgroundDrawable(getActivity()
										.getResources().getDrawable(
												R.drawable.bg_round_tran));
						((TextView) parent_view.findViewById(R.id.mainWord))
								.setOnClickListener(wordClick);
						((TextView) parent_view.findViewById(R.id.mainWord))
								.setPadding((int) (5 * displaymetrics.density),
										(int) (5 * displaymetrics.density),
										(int) (5 * displaymetrics.density),
										(int) (5 * displaymetrics.density));

					} else {
						((TextView) parent_view.findViewById(R.id.mainWord))
								.setBackgroundDrawable(null);
						((TextView) parent_view.findViewById(R.id.mainWord))
								.setOnClickListener(null);
						((TextView) parent_view.findViewById(R.id.subtitle))
								.setText(R.string.details_tran);
						((TextView) parent_view.findViewById(R.id.mainWord))
								.setPadding(
										(int) (0 * displaymetrics.density),
										(int) (5 * displaymetrics.density),
										(int) (0 * displaymetrics.density),
										(int) (5 * displaymetrics.density));

						((TextView) parent_view.findViewById(R.id.subtitle))
								.post(new TitleRunnable(parent_view
										.findViewById(R.id.wordLayout),
										getActivity().getString(
												R.string.details_tran)));

					}
					if (kaiu != null)
						((TextView) parent_view.findViewById(R.id.mainWord))
								.setTypeface(kaiu);
					parent_view.findViewById(R.id.card_word).setVisibility(
							View.VISIBLE);

				} else {

					// Without chs the header shows cht alone, the flash-card button is hidden and
					// the subtitle uses R.string.details_eng.
					parent_view.findViewById(R.id.card_word).setTag(cht);
					((TextView) parent_view.findViewById(R.id.subtitle))
							.setText(R.string.details_eng);
					parent_view.findViewById(R.id.card_word).setVisibility(
							View.GONE);
					((TextView) parent_view.findViewById(R.id.subtitle))
							.post(new TitleRunnable(parent_view
									.findViewById(R.id.wordLayout),
									getActivity().getString(
											R.string.details_eng)));
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setBackgroundDrawable(null);
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setOnClickListener(null);
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setPadding((int) (0 * displaymetrics.density),
									(int) (5 * displaymetrics.density),
									(int) (0 * displaymetrics.density),
									(int) (5 * displaymetrics.density));

					((TextView) parent_view.findViewById(R.id.mainWord))
							.setText(cht);
				}

				// Example buttons depend on the script, so they are re-evaluated after the header
				// changes.
				updateExample();

				if (MainFragment.pro) {
					if (remove_ads != null) {
						remove_ads.setVisible(false);
					}
					hideAds();
				} else {
					if (remove_ads != null) {
						remove_ads.setVisible(true);
					}
					showAds();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Rebuilds with the settings already held in the fields.
	 */
	public void updateView(HashMap<String, String> result) {
		updateView(result, setting_details, setting_overview);
	}

	/**
	 * Rebuilds the pane for one entry. The def text is parsed before any field is touched, the
	 * fields and lists are then replaced, and createMediaPlayers is started before the body rows
	 * exist; the rows add their spinners to progressBars in the same order as the players.
	 */
	public void updateView(HashMap<String, String> result,
			String setting_details, String overview) {

		Log.i("ec-dict", "details updateview");
		if (getActivity() != null && !getActivity().isFinishing()
				&& !isRemoving()) {
			if (parent_view.findViewById(R.id.name_wrapper) != null) {
				parent_view.findViewById(R.id.name_wrapper).setVisibility(
						View.GONE);
			}
			// Each call takes a new generation number; the background player build compares
			// against it to drop players for an entry that is no longer shown.
			update_id++;
			final int this_id = update_id;
			this.setting_details = setting_details;
			this.setting_overview = overview;
			// Content is hidden and scrolled to the top while it is rebuilt, and made visible
			// again at the end.
			wrapper.setVisibility(View.INVISIBLE);
			wrapper2.setVisibility(View.INVISIBLE);
			contentView.scrollTo(0, 0);

			// def must be present and yield at least one part, since the first part is read below.
			String local_translate = result.get("def");

			ArrayList<ProgressBar> local_progressBars = new ArrayList<ProgressBar>();
			ArrayList<String> local_translate_list = new ArrayList<String>();
			ArrayList<String> local_lit_list = new ArrayList<String>();
			ArrayList<String> local_fig_list = new ArrayList<String>();
			ArrayList<String> local_classifiers = new ArrayList<String>();
			// Not in bracket, split with / else copy words
			int braket_level = 0;
			int startchar = 0;
			// For example "a (b/c)/d" gives "a (b/c)" and "d"; a '/' inside parentheses stays in
			// its part, and newlines are removed from each part.
			for (int i = 0; i < local_translate.length(); i++) {

				char c = local_translate.charAt(i);
				if (c == '(') {
					braket_level++;
				} else if (c == ')') {
					braket_level--;
				} else if (braket_level == 0 && c == '/') {
					String s = local_translate.substring(startchar, i).trim()
							.replace("\n", "");

					local_translate_list.add(s);
					startchar = i + 1;
				}

			}
			// The text after the last '/' is added only if non-empty once trimmed, so a trailing
			// '/' adds nothing, while empty middle parts are kept.
			if (startchar < local_translate.length()) {
				String s = local_translate
						.substring(startchar, local_translate.length()).trim()
						.replace("\n", "");
				if (s.length() > 0)
					local_translate_list.add(s);
			}

			// Taken before literal, figurative and classifier parts are removed, so it can be one
			// of those parts.
			String local_share_translate = local_translate_list.get(0);

			// Each part is checked for "CL:", "(lit.)" then "lit.", and "(fig.)" then "fig."; for
			// "(fig.) to suffer" the figurative text is "to suffer".
			for (int i = 0; i < local_translate_list.size(); i++) {
				String s = local_translate_list.get(i);
				String cl_pattern = "CL:";
				int cl_index = s.indexOf(cl_pattern);
				String lit_pattern = "(lit.)";
				int lit_index = s.indexOf(lit_pattern);
				if (lit_index == -1) {
					lit_pattern = "lit.";
					lit_index = s.indexOf(lit_pattern);
				}
				String fig_pattern = "(fig.)";
				int fig_index = s.indexOf(fig_pattern);
				if (fig_index == -1) {
					fig_pattern = "fig.";
					fig_index = s.indexOf(fig_pattern);
				}
				// Everything after "CL:" is split on ',' into classifier entries, e.g.
				// "CL:T|S[py],U[py2]" gives two; entries keep any leading space.
				if (cl_index != -1) {
					String cl_str = s.substring(cl_index
							+ cl_pattern.length());
					String[] cl = cl_str.split(",");

					for (int j = 0; j < cl.length; j++) {

						local_classifiers.add(cl[j]);

					}

				}
				if (lit_index != -1) {

					String lit_str = s
							.substring(lit_index + lit_pattern.length())
							.replace(lit_pattern, "").trim()
							.replace("\n", "");
					local_lit_list.add(lit_str);
				}

				if (fig_index != -1) {

					String fig_str = s
							.substring(fig_index + fig_pattern.length())
							.replace(fig_pattern, "").trim()
							.replace("\n", "");
					local_fig_list.add(fig_str);
				}

				// A part holding any of the three markers leaves the explanation list, and i steps
				// back so that the part moved into slot i is not skipped.
				if (cl_index != -1 || lit_index != -1 || fig_index != -1) {

					local_translate_list.remove(i);

					i--;

				}

			}

			// Stops if update_id no longer equals the value taken on entry.
			if (update_id != this_id) {
				return;
			}
			chs = result.get("chs");
			cht = result.get("cht");
			pos = result.get("pos");
			// id must parse as an int, and pos must be present because its length is read below.
			id = Integer.parseInt(result.get("id"));
			pinyin = result.get("pinyin");
			pinyinSound = result.get("pinyinSound");
			translate = result.get("def");

			if (progressBars != null) {
				progressBars.clear();
			}
			progressBars = local_progressBars;

			if (translate_list != null) {
				translate_list.clear();
			}
			translate_list = local_translate_list;
			if (translate_views != null) {
				translate_views.clear();
			}
			translate_views = new ArrayList<View>();

			if (lit_list != null) {
				lit_list.clear();
			}
			lit_list = local_lit_list;
			if (fig_list != null) {
				fig_list.clear();
			}
			fig_list = local_fig_list;

			if (classifiers != null) {
				classifiers.clear();
			}
			classifiers = local_classifiers;
			share_translate = local_share_translate;

			word_map = result;

			// search_word is the first translation when chs exists, otherwise cht.
			if (chs != null && chs.length() > 0) {
				search_word = share_translate;
			} else
				search_word = cht;
			// explanation_container receives every item row built below; its old rows are removed
			// first.
			LinearLayout body = ((LinearLayout) parent_view
					.findViewById(R.id.explanation_container));

			if (body.getChildCount() > 0)
				body.removeAllViews();

			// Players are built from the lists just installed; the rows added below push their
			// spinners into progressBars in the same order, keeping both indexed alike.
			createMediaPlayers(cht, translate_list, lit_list, fig_list,
					classifiers);

			MainFragment mainFragment = (MainFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.search_fragment);
			if (back_btn != null) {
				if (mainFragment != null && mainFragment.isInLayout()) {
					back_btn.setVisibility(View.GONE);
				} else {
					back_btn.setVisibility(View.VISIBLE);
				}
			}

			if (MainFragment.pro) {
				hideAds();
			} else {
				showAds();
				// On isLarge layouts a new ad is requested for each entry.
				if (isLarge) {
					generateAds();
				}
			}
			DisplayMetrics displaymetrics = new android.util.DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);

			if (chs != null && chs.length() > 0) {
				if (setting_details.equals("chs")
						|| setting_details.equals("st")
						|| setting_details.equals("s")
						|| setting_details.equals("s+t")) {
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setText(chs);
					parent_view.findViewById(R.id.card_word).setTag(chs);
					((TextView) parent_view.findViewById(R.id.subtitle))
							.setText(R.string.simplified);

					((TextView) parent_view.findViewById(R.id.subtitle))
							.post(new TitleRunnable(parent_view
									.findViewById(R.id.wordLayout), getActivity()
									.getString(R.string.simplified)));

				} else if (setting_details.equals("cht")
						|| setting_details.equals("ts")
						|| setting_details.equals("t")
						|| setting_details.equals("t+s")) {
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setText(cht);
					parent_view.findViewById(R.id.card_word).setTag(cht);
					((TextView) parent_view.findViewById(R.id.subtitle))
							.setText(R.string.traditional);

					((TextView) parent_view.findViewById(R.id.subtitle))
							.post(new TitleRunnable(parent_view
									.findViewById(R.id.wordLayout), getActivity()
									.getString(R.string.traditional)));

				}
				if (setting_details.equals("st")
						|| setting_details.equals("ts")
						|| setting_details.equals("t+s")
						|| setting_details.equals("s+t")) {
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setBackgroundDrawable(getActivity().getResources()
									.getDrawable(R.drawable.bg_round_tran));
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setOnClickListener(wordClick);
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setPadding((int) (5 * displaymetrics.density),
									(int) (5 * displaymetrics.density),
									(int) (5 * displaymetrics.density),
									(int) (5 * displaymetrics.density));

				} else {
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setBackgroundDrawable(null);
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setOnClickListener(null);
					((TextView) parent_view.findViewById(R.id.subtitle))
							.setText(R.string.details_tran);
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setPadding(
									(int) (0 * displaymetrics.density),
									(int) (5 * displaymetrics.density),
									(int) (0 * displaymetrics.density),
									(int) (5 * displaymetrics.density));

					((TextView) parent_view.findViewById(R.id.subtitle))
							.post(new TitleRunnable(parent_view
									.findViewById(R.id.wordLayout), getActivity()
									.getString(R.string.details_tran)));

				}

				if (kaiu != null)
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setTypeface(kaiu);

				parent_view.findViewById(R.id.card_word).setVisibility(
						View.VISIBLE);

			} else {

				// Without chs the header shows cht in title_font, with no padding and no
				// flash-card button.
				parent_view.findViewById(R.id.card_word).setTag(cht);
				((TextView) parent_view.findViewById(R.id.subtitle))
						.setText(R.string.details_eng);
				parent_view.findViewById(R.id.card_word).setVisibility(
						View.GONE);
				((TextView) parent_view.findViewById(R.id.subtitle))
						.post(new TitleRunnable(parent_view
								.findViewById(R.id.wordLayout), getActivity()
								.getString(R.string.details_eng)));
				((TextView) parent_view.findViewById(R.id.mainWord))
						.setBackgroundDrawable(null);
				((TextView) parent_view.findViewById(R.id.mainWord))
						.setOnClickListener(null);
				((TextView) parent_view.findViewById(R.id.mainWord))
						.setPadding((int) (0 * displaymetrics.density),
								(int) (0 * displaymetrics.density),
								(int) (0 * displaymetrics.density),
								(int) (0 * displaymetrics.density));

				((TextView) parent_view.findViewById(R.id.mainWord))
						.setText(cht);
				if (title_font != null)
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setTypeface(title_font);
			}
			((TextView) parent_view.findViewById(R.id.mainWord))
					.setPaintFlags(((TextView) parent_view
							.findViewById(R.id.mainWord)).getPaintFlags()
							| Paint.SUBPIXEL_TEXT_FLAG);

			// The head-word button is reset to visible with its spinner hidden, and that spinner
			// becomes progressBars index 0, matching player 0.
			sound = parent_view.findViewById(R.id.sound);

			sound.setOnClickListener(soundClick);
			sound.setVisibility(View.VISIBLE);

			ProgressBar soundLoading = ((ProgressBar) parent_view
					.findViewById(R.id.soundLoading));
			soundLoading.setVisibility(View.GONE);
			progressBars.add(soundLoading);

			// An empty code hides the label; otherwise pos_map's text is shown in italics.
			if (pos.length() == 0)
				parent_view.findViewById(R.id.pos).setVisibility(View.GONE);
			else {
				parent_view.findViewById(R.id.pos)
						.setVisibility(View.VISIBLE);

				((TextView) parent_view.findViewById(R.id.pos))
						.setText(Html.fromHtml(" <i>" +

						pos_map.get(pos) + "</i> "));
			}
			
			TextView wordView = (TextView) parent_view.findViewById(R.id.pinyin);
			

			if (pinyinSound != null && pinyinSound.length() > 0) {
				wordView.setVisibility(View.VISIBLE);
				wordView.setText(pinyinSound);
				// The pinyin font is used only for entries without chs.
				if ((chs == null || chs.length() <= 0)
						&& pinyin_font != null)
					wordView.setTypeface(pinyin_font);
				wordView.setPaintFlags(wordView.getPaintFlags()
						| Paint.SUBPIXEL_TEXT_FLAG);
			} else
				wordView.setVisibility(View.GONE);

			// These two buttons open the pinyin copy and search menus through onButtonClickEvent.
			parent_view.findViewById(R.id.copy_word).setTag(
					new String[] { "pinyinView" });
			parent_view.findViewById(R.id.copy_word).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							onButtonClickEvent(v);
						}
					});

			parent_view.findViewById(R.id.search_word).setTag(
					new String[] { "pinyinViewSearch" });
			parent_view.findViewById(R.id.search_word).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							onButtonClickEvent(view);
						}
					});

			// Rows are added in player order (explanations, literal, figurative, classifiers);
			// changing this order breaks the index sums in litClick, figClick and clClick.
			if (translate_list.size() > 0)
				this.createTranslateLayoutItem(body);
			if (lit_list.size() > 0)
				this.createLayoutItem(body, "literalLayout", lit_list,
						R.string.details_literal, true, this.litClick);
			if (fig_list.size() > 0)
				this.createLayoutItem(body, "figurativeLayout", fig_list,
						R.string.details_figurative, true, this.figClick);
			if (classifiers != null && classifiers.size() > 0)
				this.createLayoutItem(body, "classifierLayout", classifiers,
						R.string.details_classifier, true, this.clClick);

			// The twit_word share button is shown only when the package named by
			// R.string.twit_name is installed.
			boolean app_installed = false;
			try {
				PackageManager pm = getActivity().getPackageManager();
				try {

					pm.getPackageInfo(getActivity().getResources().getString(
							R.string.twit_name), PackageManager.GET_ACTIVITIES);
					app_installed = true;
				} catch (PackageManager.NameNotFoundException e) {

				}

			} catch (Exception e) {

			}
			if (!app_installed) {
				parent_view.findViewById(R.id.twit_word).setVisibility(
						View.GONE);
			} else
				parent_view.findViewById(R.id.twit_word).setVisibility(
						View.VISIBLE);
		}

		// Runs even when the guard above skipped the rebuild, then makes the content visible.
		updateExample();

		wrapper.setVisibility(View.VISIBLE);
		wrapper2.setVisibility(View.VISIBLE);

		if (MainFragment.pro) {
			if (remove_ads != null) {
				remove_ads.setVisible(false);
			}
		} else {
			if (remove_ads != null) {
				remove_ads.setVisible(true);
			}
		}

	}

	/**
	 * Opens a context menu on a plain tap: registering, opening and unregistering in turn lets
	 * onCreateContextMenu build the menu from this view's tag without leaving the button
	 * registered for long presses.
	 */
	public void onButtonClickEvent(View sender) {
		Log.i("onButtonClickEvent", sender + "");

		hideKeyboard();
		registerForContextMenu(sender);
		getActivity().openContextMenu(sender);
		unregisterForContextMenu(sender);

	}

	/**
	 * Explanation row i plays player i+1, because index 0 is the head word; the row's button tag
	 * holds i.
	 */
	public final View.OnClickListener translateClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mediaPlayers != null && translate_list != null) {
				hideKeyboard();
				int i = (Integer) v.getTag();

				v.setVisibility(View.INVISIBLE);

				progressBars.get(i + 1).setVisibility(View.VISIBLE);
				try {

					speakString(i + 1);
				} catch (IOException e) {

					e.printStackTrace();
				}

			}
		}
	};
	/**
	 * Literal row i maps to i + 1 + the explanation count, e.g. 3 explanations and literal row 0
	 * give 4.
	 */
	public OnClickListener litClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideKeyboard();
			v.setVisibility(View.INVISIBLE);

			int i = (Integer) v.getTag();

			progressBars.get(i + 1 + translate_list.size()).setVisibility(
					View.VISIBLE);
			try {

				speakString(i + 1 + translate_list.size());
			} catch (IOException e) {

				e.printStackTrace();
			}

		}
	};
	/**
	 * Figurative row i maps to i + 1 + explanations + literals.
	 */
	public final View.OnClickListener figClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				hideKeyboard();
				v.setVisibility(View.INVISIBLE);
				int i = (Integer) v.getTag();

				progressBars.get(
						i + 1 + translate_list.size() + lit_list.size())
						.setVisibility(View.VISIBLE);

				speakString(i + 1 + lit_list.size() + translate_list.size());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Classifier rows come after all others, e.g. 2 explanations, 1 literal, 0 figurative and
	 * classifier 0 give 4.
	 */
	public final OnClickListener clClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				hideKeyboard();
				v.setVisibility(View.INVISIBLE);
				int i = (Integer) v.getTag();

				progressBars
						.get(i + 1 + translate_list.size() + lit_list.size()
								+ fig_list.size()).setVisibility(View.VISIBLE);

				speakString(i + 1 + lit_list.size() + translate_list.size()
						+ fig_list.size());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * The head word uses player and spinner 0.
	 */
	private OnClickListener soundClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mediaPlayers != null) {
				try {
					hideKeyboard();
					v.setVisibility(View.INVISIBLE);
					progressBars.get(0).setVisibility(View.VISIBLE);
					speakString(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Toggles the header between chs and cht, reading the current state from the subtitle; with
	 * any other subtitle text only the font and the example buttons are refreshed.
	 */
	private View.OnClickListener wordClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideKeyboard();
			try {

				if (((TextView) parent_view.findViewById(R.id.subtitle))
						.getText().equals(
								getActivity().getString(R.string.traditional))) {
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setText(chs);
					parent_view.findViewById(R.id.card_word).setTag(chs);
					((TextView) parent_view.findViewById(R.id.subtitle))
							.setText(R.string.simplified);
				} else if (((TextView) parent_view.findViewById(R.id.subtitle))
						.getText().equals(
								getActivity().getString(R.string.simplified))) {
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setText(cht);
					parent_view.findViewById(R.id.card_word).setTag(cht);
					((TextView) parent_view.findViewById(R.id.subtitle))
							.setText(R.string.traditional);

				}

				if (kaiu != null)
					((TextView) parent_view.findViewById(R.id.mainWord))
							.setTypeface(kaiu);
				updateExample();
			} catch (Exception e) {

			}

		}

	};

	/**
	 * Adds a title and one row per explanation; each row pushes its spinner into progressBars and
	 * its view into translate_views, so rows must be created in index order.
	 */
	private void createTranslateLayoutItem(ViewGroup translateLayout) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		String exp_title = getActivity().getString(
				R.string.details_explanation);
		View layout = inflater.inflate(R.layout.word_list_title, null);

		// Outside zh locales the title gets an "s" when there is more than one explanation; in zh
		// locales the layout's own title text is kept.
		if (!Locale.getDefault().getLanguage().equals("zh")) {
			if (translate_list.size() == 1)
				((TextView) layout.findViewById(R.id.explan_title))
						.setText(exp_title);
			else
				((TextView) layout.findViewById(R.id.explan_title))
						.setText(exp_title + "s");
		}
		((TextView) layout.findViewById(R.id.explan_title)).setShadowLayer(2, 0,
				-2, Color.WHITE);
		if (translateLayout != null)
			translateLayout.addView(layout);
		((TextView) layout.findViewById(R.id.explan_title)).post(new TitleRunnable(
				layout, exp_title));
		for (int i = 0; i < translate_list.size(); i++) {

			layout = inflater.inflate(R.layout.word_list_item, null);
			if (isLarge) {
				layout.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						hideKeyboard();
						return false;
					}
				});
			}
			String word = translate_list.get(i);
			TextView wordView = (TextView) layout
					.findViewById(R.id.explanation);
			// Several explanations are numbered "1. ", "2. ", while the tag keeps the unnumbered
			// text.
			if (translate_list.size() > 1)
				wordView.setText((i + 1) + ". " + word);
			else
				wordView.setText(word);
			wordView.setTag(word);

			progressBars.add((ProgressBar) layout
					.findViewById(R.id.soundLoading));

			View translateSound = layout.findViewById(R.id.sound);

			// Items of 100 characters or more get no play button, but their spinner is still added
			// so indexes stay aligned.
			if (word.length() < 100) {
				translateSound.setOnClickListener(translateClick);
				translateSound.setTag(i);
			} else {
				translateSound.setVisibility(View.GONE);
			}

			// tag[2] is the 1-based number when there are several explanations and "0" for a
			// single one; context id 1 uses it to number the copied title.
			if (translate_list.size() > 1) {
				layout.findViewById(R.id.copy).setTag(
						new String[] { "translateLayout", word,
								(i + 1) + "" });
				layout.findViewById(R.id.search).setTag(
						new String[] { "translateLayoutSearch", word,
								(i + 1) + "" });
			} else {
				layout.findViewById(R.id.copy).setTag(
						new String[] { "translateLayout", word, "0" });
				layout.findViewById(R.id.search).setTag(
						new String[] { "translateLayoutSearch", word, "0" });
			}

			layout.findViewById(R.id.copy).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							onButtonClickEvent(view);
						}
					});
			layout.findViewById(R.id.search).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							onButtonClickEvent(view);
						}
					});

			layout.findViewById(R.id.sample).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							hideKeyboard();
							// The sample tag, set by updateExample, is "word|keyWordId": the id
							// goes to Examples, and the word is joined to the header word with
							// '|', header first when chs exists.
							if (getActivity() != null
									&& !getActivity().isFinishing()
									&& !isRemoving()) {
								Intent intent = new Intent(getActivity(),
										Examples.class);
								String values[] = ((String) v.getTag())
										.split("\\|");
								Log.i("ec-dict", values[0]
										+ " example tag " + values[1]);
								// values[1] must parse as an int, so the button may only be shown
								// after updateExample has set its tag.
								intent.putExtra("id", Integer.parseInt(values[1]));
								if (chs != null && chs.length() > 0) {
									intent.putExtra("word",
											parent_view.findViewById(
													R.id.card_word).getTag()
													.toString()
													+ "|" + values[0]);
								} else
									intent.putExtra("word", values[0] + "|"
											+ parent_view.findViewById(R.id.card_word).getTag()
													.toString());

								getActivity().startActivity(intent);
							}
						}
					});

			// Only explanation rows go into translate_views, in the same order as translate_list.
			translate_views.add(layout);

			if (translateLayout != null)
				translateLayout.addView(layout);
		}
	}

	/**
	 * Builds literal, figurative or classifier rows like createTranslateLayoutItem, with the row
	 * kind in layout_type and layout_type plus "Search" for the search tag. These rows are not
	 * stored in translate_views and their tags have no number element.
	 */
	private void createLayoutItem(ViewGroup parent, String layout_type,
			ArrayList<String> word_list, int title_id, boolean show_sound,
			View.OnClickListener sound_listener) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		String exp_title = getActivity().getString(title_id);
		View layout = inflater.inflate(R.layout.word_list_title, null);

		// In zh locales the title is set without a plural.
		if (!Locale.getDefault().getLanguage().equals("zh")) {
			if (word_list.size() == 1)
				((TextView) layout.findViewById(R.id.explan_title))
						.setText(exp_title);
			else
				((TextView) layout.findViewById(R.id.explan_title))
						.setText(exp_title + "s");
		} else {
			((TextView) layout.findViewById(R.id.explan_title)).setText(exp_title);

		}

		((TextView) layout.findViewById(R.id.explan_title)).setShadowLayer(2, 0,
				-2, Color.WHITE);
		if (parent != null)
			parent.addView(layout);
		((TextView) layout.findViewById(R.id.explan_title)).post(new TitleRunnable(
				layout, exp_title));
		for (int i = 0; i < word_list.size(); i++) {
			String word = word_list.get(i);
			layout = inflater.inflate(R.layout.word_list_item, null);
			if (isLarge) {
				layout.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						hideKeyboard();
						return false;
					}
				});
			}

			TextView wordView = (TextView) layout
					.findViewById(R.id.explanation);
			if (word_list.size() > 1)
				wordView.setText((i + 1) + ". " + word);
			else
				wordView.setText(word);

			progressBars.add((ProgressBar) layout
					.findViewById(R.id.soundLoading));

			View translateSound = layout.findViewById(R.id.sound);

			if (word.length() < 100) {
				translateSound.setOnClickListener(sound_listener);
				translateSound.setTag(i);
			} else {
				translateSound.setVisibility(View.GONE);
			}

			layout.findViewById(R.id.copy).setTag(
					new String[] { layout_type, word, });
			layout.findViewById(R.id.copy).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							onButtonClickEvent(view);
						}
					});

			layout.findViewById(R.id.search).setTag(
					new String[] { layout_type + "Search", word });
			layout.findViewById(R.id.search).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							onButtonClickEvent(view);
						}
					});

			if (parent != null)

				parent.addView(layout);
		}

	}

	/**
	 * Builds one unprepared MediaPlayer per item on a new thread, in the fixed index order, and
	 * installs them only if no newer updateView has run; preparation waits until speakString.
	 */
	private void createMediaPlayers(String word, ArrayList<String> translates,
			ArrayList<String> lits, ArrayList<String> figs,
			ArrayList<String> cls) {
		// The local class receives update_id at construction, before the thread starts.
		class createRunnable implements Runnable {
			int id = -1;
			String word;
			ArrayList<String> lits, figs, translates, cls;

			public createRunnable(int id, String word,
					ArrayList<String> translates, ArrayList<String> lits,
					ArrayList<String> figs, ArrayList<String> cls) {
				this.id = id;
				this.word = word;
				this.lits = lits;
				this.figs = figs;
				this.translates = translates;
				this.cls = cls;
			}

			@Override
			public void run() {
				try {
					// url stays "" if building it throws; setDataSource("") then throws too and is
					// only logged.
					String url = "";
					ArrayList<MediaPlayer> player_list = new ArrayList<MediaPlayer>();
					try {
						// The head word is always read with R.string.lang2.
						url = extractReadingURL(word,
								getString(R.string.lang2));
					} catch (Exception e1) {

						e1.printStackTrace();
					}
					// Only the data source is set here; a failed URL or setDataSource is logged
					// and the player is still added, keeping its index.
					MediaPlayer mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

					mediaPlayer.setOnPreparedListener(preparedListener);

					mediaPlayer
							.setOnErrorListener(new ErrorListener(url, word));
					try {
						mediaPlayer.setDataSource(url);
					} catch (Exception e) {
						e.printStackTrace();
					}

					player_list.add(mediaPlayer);
					// Explanation, literal and figurative texts pick their language from their
					// first letter in extractSoundWordWithURL; each ErrorListener keeps the
					// cleaned text for the TTS fallback.
					for (String translate : translates) {
						try {
							url = extractSoundWordWithURL(translate);
						} catch (UnsupportedEncodingException e1) {

							e1.printStackTrace();
						}
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

						mediaPlayer.setOnPreparedListener(preparedListener);

						mediaPlayer.setOnErrorListener(new ErrorListener(url,
								extractSoundWord(translate)));

						try {
							mediaPlayer.setDataSource(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						player_list.add(mediaPlayer);
					}
					for (String lit : lits) {
						try {
							url = extractSoundWordWithURL(lit);
						} catch (Exception e1) {

							e1.printStackTrace();
						}
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

						mediaPlayer.setOnPreparedListener(preparedListener);

						mediaPlayer.setOnErrorListener(new ErrorListener(url,
								extractSoundWord(lit)));

						try {
							mediaPlayer.setDataSource(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						player_list.add(mediaPlayer);
					}
					for (String fig : figs) {
						try {
							url = extractSoundWordWithURL(fig);
						} catch (Exception e1) {

							e1.printStackTrace();
						}
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

						mediaPlayer.setOnPreparedListener(preparedListener);

						mediaPlayer.setOnErrorListener(new ErrorListener(url,
								extractSoundWord(fig)));

						try {
							mediaPlayer.setDataSource(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						player_list.add(mediaPlayer);
					}
					// Classifiers are read with lang2, using the form chosen by extractClassifer.
					for (String cl : cls) {
						Log.i("ec-dict", "cls player " + cl);
						try {
							url = extractReadingURL(extractClassifer(cl),
									getString(R.string.lang2));

						} catch (Exception e1) {

							e1.printStackTrace();
						}
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

						mediaPlayer.setOnPreparedListener(preparedListener);

						mediaPlayer.setOnErrorListener(new ErrorListener(url,
								extractClassifer(cl)));
						try {
							mediaPlayer.setDataSource(url);
						} catch (Exception e) {
							e.printStackTrace();
						}

						player_list.add(mediaPlayer);
					}

					// prepared is sized like player_list (head word plus every item), and all
					// flags start false.
					if (id == update_id) {

						prepared = new Boolean[translates.size() + 1
								+ lits.size() + figs.size() + cls.size()];
						for (int i = 0; i < prepared.length; i++) {
							prepared[i] = false;

						}
						// The old list is released on another thread while mediaPlayers points to
						// the new list.
						mediaPlayers_clear = mediaPlayers;
						Thread destroyThread = new Thread() {
							@Override
							public void run() {
								super.run();

								try {
									if (mediaPlayers_clear != null) {
										for (MediaPlayer mediaPlayer : mediaPlayers_clear) {

											mediaPlayer.release();

										}
										mediaPlayers_clear.clear();
									}

								} catch (Exception e) {

								}
								mediaPlayers_clear = null;
							}
						};

						destroyThread.start();

						mediaPlayers = player_list;

					} else {
						// A newer entry is shown: this run's players are never used.
						for (MediaPlayer player : player_list)
							player.release();
					}

				} catch (Exception e) {
				}

			}
		}
		Thread t = new Thread(new createRunnable(update_id, word, translates,
				lits, figs, cls));

		t.start();
	}

	/**
	 * Handles a failed stream by rebuilding that player with the same URL at the same index,
	 * resetting its prepared flag and buttons, and speaking sound_word through TextToSpeech
	 * instead.
	 */
	class ErrorListener implements OnErrorListener {

		String url, sound_word;

		public ErrorListener(String source, String word) {
			this.url = source;
			this.sound_word = word;
		}

		@Override
		public boolean onError(MediaPlayer player, int arg1, int arg2) {
			if (getActivity() != null && !getActivity().isFinishing()
					&& !isRemoving() && mediaPlayers != null && player != null) {

				// A player missing from the current list is ignored.
				int playerId = mediaPlayers.indexOf(player);
				if (playerId == -1)
					return false;
				// lang1 is used when isFrench finds a first letter a to z in the cleaned word,
				// lang2 otherwise.
				speak_lang = getString(R.string.lang2);
				if (isFrench(sound_word))
					speak_lang = getString(R.string.lang1);
				// Removing the player and then inserting at playerId keeps the new player at the
				// failed player's index.
				mediaPlayers.remove(player);
				player.release();
				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);

				player.setOnPreparedListener(preparedListener);

				player.setOnErrorListener(new ErrorListener(url, sound_word));
				try {
					player.setDataSource(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mediaPlayers.add(playerId, player);
				prepared[playerId] = false;
				ProgressBar progressBar = progressBars.get(playerId);
				progressBar.setVisibility(View.GONE);

				if (playerId == 0) {
					sound.setVisibility(View.VISIBLE);
				} else {
					((View) progressBar.getParent()).findViewById(R.id.sound)
							.setVisibility(View.VISIBLE);
				}
				if (tts_ready) {
					if (mTts.isSpeaking())
						mTts.stop();
					// LANG_MISSING_DATA, LANG_NOT_SUPPORTED and LANG_AVAILABLE (language found
					// without the requested country) count as failures and show the internet
					// error; only a country-level match speaks.
					int result = mTts.setLanguage(Locale.FRANCE);
					if (speak_lang.equals(getString(R.string.lang2))) {
						result = mTts.setLanguage(new Locale("zh", "CN"));
					}

					if (result == TextToSpeech.LANG_MISSING_DATA
							|| result == TextToSpeech.LANG_NOT_SUPPORTED
							|| result == TextToSpeech.LANG_AVAILABLE) {
						Toast.makeText(getActivity(),
								R.string.error_internet, Toast.LENGTH_SHORT)
								.show();
					} else {
						if (sound_word != null && sound_word.length() > 0)
							mTts.speak(sound_word, TextToSpeech.QUEUE_ADD, null);
					}

				} else {
					// TTS is not ready, so the word is stored and an engine data check starts.
					// setTTS speaks speak_string after the engine initializes. REQ_TTS_STATUS_CHECK
					// tags this check for onActivityResult.
					speak_string = sound_word;
					Intent checkIntent = new Intent();
					checkIntent
							.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
					try {
						if (getActivity() != null)
							getActivity().startActivityForResult(checkIntent,
									BravoDict.REQ_TTS_STATUS_CHECK);
					} catch (Exception e) {
						Toast.makeText(getActivity(), R.string.error_internet,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Returning false reports the error as not handled to MediaPlayer.
			return false;
		}
	}

	/**
	 * Builds a translate_tts request URL for word in lang. For lang1 the text loses any "[...]"
	 * span (from the first '[' to the last ']') and its hyphens, and each character outside
	 * '!'..'~' becomes a space, e.g. "ba-se [x]" becomes "base "; the result is then URL-encoded
	 * as UTF-8.
	 */
	private String extractReadingURL(String word, String lang)
			throws UnsupportedEncodingException {
		String sound_word = word;
		if (lang.equals(getString(R.string.lang1))) {
			word = word.replaceAll("\\[.*\\]", "");
			word = word.replace("-", "");
			try {
				sound_word = "";
				for (int i = 0; i < word.length(); i++) {
					char c = word.charAt(i);
					if (c >= '!' && c <= '~')
						sound_word += c;
					else
						sound_word += ' ';
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.i("ec-dict", sound_word + " url word "
				+ URLEncoder.encode(sound_word, "UTF-8"));

		return "http://translate.google.com/translate_tts?q="
				+ URLEncoder.encode(sound_word, "UTF-8") + "&ie=UTF-8&tl="
				+ lang;
	}

	/**
	 * Plays item playerId: it requests audio focus on API 8 and above, then restarts a prepared
	 * player from 0 or starts prepareAsync, after which preparedListener plays it. A null list or
	 * an id beyond its size does nothing.
	 */
	public void speakString(int playerId) throws IOException {
		if (mediaPlayers != null && playerId < mediaPlayers.size()) {

			if (Build.VERSION.SDK_INT >= 8) {
				// The listener object is reused: the previous request is abandoned before asking
				// again for AUDIOFOCUS_GAIN.
				if (onAudioFocus != null) {
					audioManager.abandonAudioFocus(onAudioFocus);
				} else
					onAudioFocus = new OnAudioFocus(DetailsFragment.this);
				audioManager.requestAudioFocus(onAudioFocus,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);
			}
			MediaPlayer mediaPlayer = mediaPlayers.get(playerId);

			// prepared is created together with mediaPlayers by the same background run, so its
			// indexes match.
			if (prepared[playerId]) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					mediaPlayer.seekTo(0);
				}
				mediaPlayer.start();
				ProgressBar progressBar = progressBars.get(playerId);
				progressBar.setVisibility(View.GONE);

				if (playerId == 0) {
					sound.setVisibility(View.VISIBLE);
				} else {
					((View) progressBar.getParent()).findViewById(R.id.sound)
							.setVisibility(View.VISIBLE);
				}
			} else
				try {
					// prepareAsync throws IllegalStateException in a wrong player state; that is
					// only logged.
					mediaPlayer.prepareAsync();
				} catch (Exception e) {
					e.printStackTrace();
				}

		}

	}

	/**
	 * Pauses and rewinds playing players on a new thread and stops TextToSpeech.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.i("ec-dict", "details on pause " + getActivity().isFinishing());
		Thread stopThread = new Thread() {

			@Override
			public void run() {
				super.run();
				if (mediaPlayers != null) {
					for (MediaPlayer mediaPlayer : mediaPlayers) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							mediaPlayer.seekTo(0);
						}
					}
				}

			}
		};
		stopThread.start();
		if(mTts != null)
			mTts.stop();
	}

	@Override
	public void onStop() {
		Log.i("ec-dict", "details on stop ");
		super.onStop();
	}

	/**
	 * Releases all players on a new thread, drops view and list references, gives up audio focus,
	 * destroys ads and shuts down TextToSpeech.
	 */
	@Override
	public void onDestroy() {
		Log.i("ec-dict", "detail destroy");
		super.onDestroy();
		Thread destroyThread = new Thread() {
			@Override
			public void run() {
				super.run();
				if (mediaPlayers != null) {
					for (MediaPlayer mediaPlayer : mediaPlayers) {

						mediaPlayer.release();

					}
					mediaPlayers.clear();
				}
				mediaPlayers = null;
			}
		};

		destroyThread.start();
		detailsThis = null;
		wrapper = null;
		wrapper2 = null;
		contentView = null;
		bottom_spacing = null;
		sell_panel = null;
		title_font = null;
		kaiu = null;
		pinyin_font = null;
		def = null;
		if (pos_map != null) {
			pos_map.clear();
		}
		pos_map = null;
		if (translate_list != null) {
			translate_list.clear();

		}
		translate_list = null;
		if (classifiers != null) {
			classifiers.clear();
		}
		classifiers = null;

		if (fig_list != null) {
			fig_list.clear();

		}
		fig_list = null;

		if (lit_list != null) {
			lit_list.clear();

		}
		lit_list = null;

		if (progressBars != null) {
			progressBars.clear();
		}
		progressBars = null;
		if (translate_views != null) {
			translate_views.clear();
		}
		translate_views = null;

		prepared = null;

		tagArr = null;

		remove_ads = null;

		back_btn = null;

		
		// abandonAudioFocus exists from API 8 on, so older systems skip it.
		if (Build.VERSION.SDK_INT >= 8)
			audioManager.abandonAudioFocus(onAudioFocus);

		audioManager = null;
		onAudioFocus = null;

		sound = null;
		destroyAds();

		if (mTts != null) {
			mTts.shutdown();
		}
	}

	/**
	 * True when the cleaned, lowercased word starts with a letter a to z; an empty result would
	 * make charAt throw.
	 */
	private boolean isFrench(String word) {
		
		word = word.toLowerCase();
		word = word.replace("(", "");
		word = word.replace(")", "");
		
		Log.i("ec-dict", "Before extatct  " + word);
		word = extractWord(word, false);
		char c = word.charAt(0);
		return (c >= 'a' && c <= 'z');
	}

	/**
	 * Text for TextToSpeech: lowercased, with the parenthesis characters removed but their content
	 * kept, then cleaned by extractWord; e.g. "(fig.) to suffer" becomes "fig. to suffer".
	 */
	private String extractSoundWord(String word) {
		word = word.toLowerCase();
		word = word.replace("(", "");
		word = word.replace(")", "");	
		Log.i("ec-dict", "Before extatct  " + word);
		word = extractWord(word, false);
		return word;
	}

	/**
	 * Same cleaning as extractSoundWord, then lang1 when the word starts with a to z and lang2
	 * otherwise; an empty word makes charAt throw inside the try, so "" is returned.
	 */
	private String extractSoundWordWithURL(String word)
			throws UnsupportedEncodingException {
		word = word.toLowerCase();
		word = word.replace("(", "");
		word = word.replace(")", "");
		Log.i("ec-dict", "Before extatct  " + word);
		word = extractWord(word, false);
		Log.i("ec-dict", "After " + word);
		String URL = "";
		try {
			char c = word.charAt(0);
			if (c >= 'a' && c <= 'z') {
				URL = extractReadingURL(word, getString(R.string.lang1));
			} else
				URL = extractReadingURL(word, getString(R.string.lang2));
		} catch (Exception e) {
		}
		return URL;
	}

	/**
	 * Cleans an explanation for copying or searching: it drops parenthesised notes, cuts out the
	 * target of a cross-reference such as "see also X[x1]", and for searches turns ASCII
	 * punctuation into spaces.
	 */
	private String extractWord(String word, boolean forSearch) {
		String extracted_word = "";
		boolean canCopy = true;
		// A string wrapped in exactly one pair of parentheses loses only the opening one, so the
		// loop below keeps its content: "(abc)" becomes "abc".
		if (word.startsWith("(") && word.endsWith(")")
				&& word.lastIndexOf("(") == word.indexOf("(")
				&& word.lastIndexOf(")") == word.indexOf(")")) {
			word = word.substring(1, word.length());
		}
		// Text between '(' and ')' is skipped, and so is the character right after each ')', e.g.
		// "(fig.) to suffer" gives "to suffer".
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			if (c == '(') {
				canCopy = false;
			} else if (c == ')') {
				canCopy = true;
				i++;

			} else if (canCopy)
				extracted_word += c;

		}
		extracted_word = extracted_word.trim().replace("\n", "");
		// extractPattern returns "start end"; a start of 0 means the phrase was not found, since a
		// match always starts after the phrase. The phrases are tried in this order and the first
		// match wins.
		String index = extractPattern(extracted_word, "see also ");

		if (index.startsWith("0")) {
			index = extractPattern(extracted_word, "see ");
			// The bare text "see also" matches "see " yet is kept whole by resetting to "0
			// length"; "also written as" is handled the same way.
			if (!index.startsWith("0") && extracted_word.equals("see also"))
				index = "0 " + extracted_word.length();

		}
		if (index.startsWith("0")) {
			index = extractPattern(extracted_word, "variant of ");
		}
		if (index.startsWith("0")) {
			index = extractPattern(extracted_word, "same as ");
		}
		if (index.startsWith("0")) {
			index = extractPattern(extracted_word, "abbr. for ");
		}
		if (index.startsWith("0")) {
			index = extractPattern(extracted_word, "abbr. to ");
		}
		if (index.startsWith("0")) {
			index = extractPattern(extracted_word, "also written ");
			if (!index.startsWith("0")
					&& extracted_word.equals("also written as"))
				index = "0 " + extracted_word.length();

		}
		if (index.startsWith("0")) {
			index = extractPattern(extracted_word, "also called ");
		}
		if (index.startsWith("0")) {
			index = extractPattern(extracted_word, "also pr. with light tone ");
		}
		if (index.startsWith("0")) {
			index = extractPattern(extracted_word, "also pr. ");
		}
		String[] indexs = index.split(" ");
		int start = Integer.parseInt(indexs[0]);
		int end = Integer.parseInt(indexs[1]);
		Log.i("ec-dict", "return " + extracted_word + " " + index);
		// For "see also X[x1]" start is 9 and end is the '[' at 10, so "X" remains; an invalid
		// range leaves the text unchanged.
		if (end > start && end <= extracted_word.length())
			extracted_word = extracted_word.substring(start, end);
		Log.i("ec-dict", "return " + extracted_word);
		// For searches the ASCII punctuation ranges become spaces while letters, digits,
		// apostrophes and hyphens stay, and runs of whitespace collapse, e.g. "to eat, to drink"
		// becomes "to eat to drink".
		if (forSearch) {
			for (int i = 0; i < extracted_word.length(); i++) {
				char c = extracted_word.charAt(i);
				if ((c >= '!' && c <= '&') || (c >= '(' && c <= ',')
						|| (c >= '.' && c <= '/') || (c >= ':' && c <= '@')
						|| (c >= '[' && c <= '`') || (c >= '{' && c <= '~')) {
					extracted_word = extracted_word.replace(c, ' ');
				}

			}
			extracted_word = extracted_word.replaceAll("\\s+", " ");
		}
		return extracted_word.trim();
	}

	/**
	 * Locates pattern and returns "start end" as text, or "0 length" when absent. With a '|' in
	 * word, the traditional script takes the text from the phrase end up to '|', and the
	 * simplified script takes from after '|' up to extractWordEndPos; e.g. "variant of T|S[x]"
	 * yields "T" or "S".
	 */
	private String extractPattern(String word, String pattern) {
		int start = 0, end = word.length();
		int index = word.indexOf(pattern);
		if (index >= 0) {
			start = index + pattern.length();
			index = word.indexOf("|");
			if (index >= 0) {
				if (isTraditional()) {
					end = index;
				} else {
					start = index + 1;

					end = extractWordEndPos(word, start, end);
				}
			} else
				end = extractWordEndPos(word, start, end);
		}
		return start + " " + end;
	}

	/**
	 * Ends at the first '[' of the whole text when it lies after start_pos, otherwise at the first
	 * ',' under the same rule, otherwise at end_pos unchanged.
	 */
	private int extractWordEndPos(String word, int start_pos, int end_pos) {
		int index;
		index = word.indexOf("[");
		if (index >= 0 && index > start_pos) {
			end_pos = index;
		} else {

			index = word.indexOf(",");

			if (index >= 0 && index > start_pos) {
				end_pos = index;

			}
		}
		return end_pos;
	}

	/**
	 * Picks the classifier form to read aloud: with '|', setting_overview "cht" takes the part
	 * before it and any other setting the part after it up to '['; e.g. "T|S[py]" gives "T" or
	 * "S", and "U[py]" gives "U". An end of 0 returns the whole text.
	 */
	private String extractClassifer(String classifer) {
		int start = 0, end = classifer.length();
		int index = classifer.indexOf("|");
		if (index >= 0) {
			if (setting_overview.equals("cht")) {
				end = index;

			} else {
				start = index + 1;
				end = extractWordEndPos(classifer, start, end);
			}
		} else {
			end = extractWordEndPos(classifer, start, end);
		}
		if (end > 0)
			return classifer.substring(start, end);
		else
			return classifer;
	}

	/**
	 * Saves the shown entry as a Serializable HashMap; onActivityCreated reads it back under the
	 * same key.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("ec-dict", "save detail");
		if (word_map != null) {
			outState.putSerializable("map", word_map);
			Log.i("ec-dict", "saved detail");
		}
		super.onSaveInstanceState(outState);

	}

	/**
	 * The subtitle decides first: R.string.traditional gives true and R.string.simplified gives
	 * false; any other subtitle, as with single-script settings or no chs, falls back to
	 * setting_details being "cht", "ts", "t" or "t+s".
	 */
	private boolean isTraditional() {

		return ((TextView) parent_view.findViewById(R.id.subtitle)).getText()
				.equals(getActivity().getString(R.string.traditional)) ? true
				: ((TextView) parent_view.findViewById(R.id.subtitle))
						.getText().equals(
								getActivity().getString(R.string.simplified)) ? false
						: (setting_details.equals("cht")
								|| setting_details.equals("ts")
								|| setting_details.equals("t") || setting_details
									.equals("t+s"));

	}

	/**
	 * Shows the example button on the explanation rows listed by getExplanationOrder for this
	 * entry and script (1 traditional, 2 simplified) and hides it on the others. The list is
	 * walked in step with the rows, so its orders must be ascending: orders 0 and 2 over three
	 * rows show buttons on rows 0 and 2.
	 */
	private void updateExample() {
		if (translate_views != null && MainFragment.dbConnect != null && MainFragment.dbConnect.isOpen()) {
			int chineseType = 1;
			if (isTraditional()) {
				chineseType = 1;
			} else
				chineseType = 2;

			ExplainOrderList[] orderList = null;
			try {
				orderList = MainFragment.dbConnect.getExplanationOrder(id,
						chineseType);
			} catch (Exception e) {

			}
			int order_index = 0;
			for (int i = 0; i < translate_views.size(); i++) {
				View v = translate_views.get(i);
				if (orderList != null) {
					if (order_index < orderList.length) {
						ExplainOrderList explainOrder = orderList[order_index];
						// An order past the last row ends the walk, and the remaining rows keep
						// their previous visibility.
						if (explainOrder.getExplainOrder() >= translate_views
								.size())
							break;
						if (i == explainOrder.getExplainOrder()) {

							// The tag "cleaned text|keyWordId" is split again by the sample click.
							v.findViewById(R.id.sample).setTag(
									extractWord(
											v.findViewById(R.id.explanation)
													.getTag().toString(), false)
											+ "|" + explainOrder.getKeyWordId());
							v.findViewById(R.id.sample).setVisibility(
									View.VISIBLE);
							order_index++;
						} else
							v.findViewById(R.id.sample).setVisibility(
									View.GONE);
					} else
						v.findViewById(R.id.sample).setVisibility(View.GONE);
				} else
					v.findViewById(R.id.sample).setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Creates the TextToSpeech engine when ready is true; once it initialises it speaks the word
	 * left in speak_string by ErrorListener, with the France locale by default or zh-CN when
	 * speak_lang is lang2. When ready is false only the internet error is shown.
	 */
	public void setTTS(boolean ready) {
		tts_ready = false;

		if (ready) {
			if (getActivity() != null) {

				mTts = new TextToSpeech(getActivity(), new OnInitListener() {

					@Override
					public void onInit(int status) {
						if (status == TextToSpeech.SUCCESS) {
							int result = mTts.setLanguage(Locale.FRANCE);

							tts_ready = true;
							// A rate of 0.7 is slower than the normal 1.0.
							mTts.setSpeechRate(0.7f);
							
							if (speak_lang != null && getActivity() != null) {

								if (speak_lang.equals(getString(R.string.lang2))) {
									result = mTts.setLanguage(new Locale("zh",
											"CN"));
								}

								if (result == TextToSpeech.LANG_MISSING_DATA
										|| result == TextToSpeech.LANG_NOT_SUPPORTED
										|| result == TextToSpeech.LANG_AVAILABLE) {

									Toast.makeText(getActivity(),
											R.string.error_internet,
											Toast.LENGTH_SHORT).show();
								} else if (speak_string != null
										&& speak_string.length() > 0)
									mTts.speak(speak_string,
											TextToSpeech.QUEUE_ADD, null);

							}
						}

					}
				});

			}
		} else
			Toast.makeText(getActivity(), R.string.error_internet,
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * The item is kept so that onResume, updateView and the purchase handler can toggle it.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.details_options, menu);
		remove_ads = menu.findItem(R.id.remove_ads_option);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		if (MainFragment.pro)
			menu.findItem(R.id.remove_ads_option).setVisible(false);
		else
			menu.findItem(R.id.remove_ads_option).setVisible(true);
	}

	/**
	 * Home goes back; remove-ads opens the purchase dialog only when a WIFI or MOBILE network
	 * reports connected, otherwise it shows the internet error.
	 */
	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			getActivity().onBackPressed();
			return true;
		case R.id.remove_ads_option:

			hideKeyboard();
			boolean connected = false;
			ConnectivityManager cm = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Every listed network is checked, and any connected WIFI or MOBILE entry sets
			// connected.
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected())
						connected = true;
				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected())
						connected = true;
			}
			if (connected) {
				try {

					LayoutInflater inflater = (LayoutInflater) getActivity()
							.getSystemService(
									getActivity().LAYOUT_INFLATER_SERVICE);
					View dialoglayout = inflater
							.inflate(R.layout.center_dialog, null);

					Builder rate_dialog = new AlertDialog.Builder(
							getActivity());
					rate_dialog.setView(dialoglayout);
					rate_dialog.setCancelable(false);
					rate_dialog.setTitle(R.string.remove_ads);
					rate_dialog.setMessage(R.string.remove_ads_desc);
					final AlertDialog alertDialog = rate_dialog.create();
					alertDialog.setCanceledOnTouchOutside(true);

					final ViewGroup wrapper = (ViewGroup) dialoglayout
							.findViewById(R.id.wrapper_content);

					// Check price starts a purchase and restore starts a restore, both reporting
					// to purchaseresult_timeHandler; without billing support a
					// purchase_error_support dialog appears instead, and no thanks only dismisses.
					Button btn = (Button) inflater.inflate(R.layout.btn, null,
							false);
					btn.setText(R.string.check_price);
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							if (MainFragment.biller != null) {
								if (MainFragment.biller.getSupportBilling())
									MainFragment.biller
											.startPurchase(purchaseresult_timeHandler);
								else {
									Builder lv_Builder = new AlertDialog.Builder(
											getActivity());
									LayoutInflater inflater = (LayoutInflater) getActivity()
											.getSystemService(
													getActivity().LAYOUT_INFLATER_SERVICE);
									inflater.inflate(R.layout.center_dialog,
											null);

									lv_Builder
											.setTitle(R.string.purchase_result);
									lv_Builder
											.setMessage(
													R.string.purchase_error_support)
											.setPositiveButton(
													getResources().getString(
															R.string.ok),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {

															dialog.cancel();
														}
													});

									final AlertDialog alertDialog = lv_Builder
											.create();
									try {
										if (inflater.inflate(R.layout.large,
												null) != null) {
											alertDialog.getWindow().setLayout(
													450,
													LayoutParams.WRAP_CONTENT);
										} else {
											alertDialog
													.getWindow()
													.setLayout(
															LayoutParams.MATCH_PARENT,
															LayoutParams.WRAP_CONTENT);
										}
									} catch (Exception e) {
										alertDialog.getWindow().setLayout(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
									}

									alertDialog.show();
								}
							}
						}
					});
					wrapper.addView(btn);

					btn = (Button) inflater.inflate(R.layout.btn, null, false);
					btn.setText(R.string.purchase_restore);
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							if (MainFragment.biller != null) {
								if (MainFragment.biller.getSupportBilling())
									MainFragment.biller
											.startRestore(purchaseresult_timeHandler);
								else {
									Builder lv_Builder = new AlertDialog.Builder(
											getActivity());
									LayoutInflater inflater = (LayoutInflater) getActivity()
											.getSystemService(
													getActivity().LAYOUT_INFLATER_SERVICE);
									inflater.inflate(R.layout.center_dialog,
											null);

									lv_Builder
											.setTitle(R.string.purchase_result);
									lv_Builder
											.setMessage(
													R.string.purchase_error_support)
											.setPositiveButton(
													getResources().getString(
															R.string.ok),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {

															dialog.cancel();
														}
													});

									final AlertDialog alertDialog = lv_Builder
											.create();
									try {
										if (inflater.inflate(R.layout.large,
												null) != null) {
											alertDialog.getWindow().setLayout(
													450,
													LayoutParams.WRAP_CONTENT);
										} else {
											alertDialog
													.getWindow()
													.setLayout(
															LayoutParams.MATCH_PARENT,
															LayoutParams.WRAP_CONTENT);
										}
									} catch (Exception e) {
										alertDialog.getWindow().setLayout(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
									}

									alertDialog.show();
								}
							}
						}
					});
					wrapper.addView(btn);

					btn = (Button) inflater.inflate(R.layout.btn, null, false);
					btn.setText(R.string.no_thanks);
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					wrapper.addView(btn);
					try {
						if (inflater.inflate(R.layout.large, null) != null) {
							alertDialog.getWindow().setLayout(450,
									LayoutParams.WRAP_CONTENT);
						} else {
							alertDialog.getWindow().setLayout(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
						}
					} catch (Exception e) {
						alertDialog.getWindow().setLayout(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
					}
					alertDialog.show();

				} catch (Exception e) {

				}

			} else {
				Toast.makeText(getActivity(), R.string.error_internet,
						Toast.LENGTH_SHORT).show();
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Stops all playback and speech when focus is lost for good or for a while; other focus
	 * changes do nothing. The stop thread is created on every change but started only in those two
	 * cases.
	 */
	class OnAudioFocus implements OnAudioFocusChangeListener {
		DetailsFragment df;

		public OnAudioFocus(DetailsFragment f) {
			this.df = f;
		}

		@Override
		public void onAudioFocusChange(int focusChange) {
			Thread stopThread = new Thread() {

				@Override
				public void run() {
					super.run();
					try {
						if (df.mediaPlayers != null) {
							for (MediaPlayer mediaPlayer : df.mediaPlayers) {
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.pause();
									mediaPlayer.seekTo(0);
								}
							}
						}
						if (df.mTts != null) {
							df.mTts.stop();
						}
					} catch (Exception e) {
					}

				}
			};
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
				stopThread.start();

				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				stopThread.start();

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posted so it runs after layout, when view has a width: if str is wider than view, tv
	 * switches to the default typeface and its size is scaled from a 5dip measurement to fill the
	 * width, e.g. 300px wide and 60px at 5dip give 25dip.
	 */
	class TitleRunnable implements Runnable {
		View view;
		String str;
		TextView tv;

		public TitleRunnable(View v, String s) {
			this.view = v;
			this.str = s;
			// Title rows use R.id.explan_title and the header uses R.id.subtitle; with neither, tv
			// stays null and run only logs the failure.
			if ((TextView) view.findViewById(R.id.explan_title) != null) {
				tv = (TextView) view.findViewById(R.id.explan_title);

			} else if ((TextView) view.findViewById(R.id.subtitle) != null) {
				tv = (TextView) view.findViewById(R.id.subtitle);

			}
		}

		@Override
		public void run() {
			try {
				Paint paint = tv.getPaint();
				Rect rect = new Rect();

				// The text bounds and view width are both in pixels, so their ratio does not
				// depend on the size unit.
				paint.getTextBounds(str, 0, str.length(), rect);
				float cur_width = rect.width() * 1;
				float max_width = view.getWidth() * 1;
				Log.i("ec-dict", str + " title size " + max_width);
				if (cur_width > max_width) {
					tv.setTypeface(Typeface.DEFAULT);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 5);
					paint.getTextBounds(str, 0, str.length(), rect);
					int unit_width2 = rect.width();
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							(max_width / unit_width2) * 5);
					tv.setGravity(Gravity.CENTER_VERTICAL);
				}
			} catch (Exception e) {
				Log.i("ec-dict", str + " title ex " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
