/*
 * Binds a caller-supplied list of SearchResultList entries to history rows, overriding getCount
 * and getItem so that ArrayAdapter's own storage is never used. The editable value switches each
 * row between normal mode, where the row is clickable and handed to the shared listener, and edit
 * mode, where the delete label and grabber appear. A confirmed delete removes the word from
 * historyDB and from the list, redraws, and sends an empty message to the owner's Handler.
 * Reordering through updateList touches only the in-memory list.
 */
package com.drabetia.dictionary.chinese.french;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HistoryCursorAdapter extends ArrayAdapter<SearchResultList> {

	/**
	 * The caller's list is stored as given, not copied, so the caller and this adapter share one
	 * list; a null list gives a count of 0.
	 */
	private ArrayList<SearchResultList> word_list;
	private HistoryDBHelper historyDB;
	private LayoutInflater inflater;
	// visibility of the delete/grab controls; VISIBLE means edit mode
	private int editable = View.GONE;
	private Typeface details_font;
	private Typeface main_font;
	private Context mContext;
	private View.OnClickListener click_listener;
	private Handler del_handler;

	public HistoryCursorAdapter(Context context,
			ArrayList<SearchResultList> searchword_list,
			HistoryDBHelper historyDB, View.OnClickListener click_listener,
			Handler handler) {
		super(context, R.layout.history_list);
		this.mContext = context;
		this.historyDB = historyDB;
		// May be null; in that case the count text keeps its default typeface.
		details_font = Typefaces.get(context, "fonts/Helvetica.mp3");

		this.word_list = searchword_list;

		inflater = LayoutInflater.from(context);
		this.click_listener = click_listener;
		this.del_handler = handler;
	}
	@Override
	public int getCount() {
		return word_list != null ? word_list.size() : 0;
	}

	/**
	 * The item is removed first, so "to" indexes the shortened list: [A,B,C] with from 0 and to 2
	 * becomes [B,C] and then [B,C,A].
	 */
	public void updateList(int from, int to) {
		SearchResultList item = word_list.remove(from);
		word_list.add(to, item);
	}

	@Override
	public SearchResultList getItem(int groupPosition) {
		return word_list.get(groupPosition);
	}

	/**
	 * The id is just the position, so ids follow rows as they move.
	 */
	public long getItemId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// A null entry returns convertView unchanged, which may itself be null.
		final SearchResultList search_word = word_list.get(position);
		if (search_word != null) {

			if (rowView == null) {
				rowView = inflater.inflate(R.layout.history_list, parent, false);
			}
			TextView tv = ((TextView) rowView.findViewById(R.id.label));

			final String tvText = search_word.getDisplayWord();
			tv.setText(tvText);
			rowView.setTag(tvText);

			TextView count_view = ((TextView) rowView.findViewById(R.id.count));
			// A count above 1 uses the plural string with "%" replaced, e.g. 3; a count of 0 or 1
			// uses the singular string.
			if (search_word.getCount() > 1)
				count_view.setText(mContext.getString(R.string.seach_counts)
						.replace("%", search_word.getCount() + ""));
			else
				count_view.setText(R.string.seach_count);

			if (details_font != null) {
				count_view.setTypeface(details_font);
			}
			tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
			View del_label = rowView.findViewById(R.id.del);

			del_label.setVisibility(editable);
			// Stores the row's position at bind time; the delete dialog parses it back to find the
			// entry.
			del_label.setTag(position);
			if (editable == View.VISIBLE) {
				rowView.setClickable(false);
				rowView.findViewById(R.id.bg_controller)
						.setBackgroundDrawable(null);
				del_label.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						try {

							DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The word is deleted by its index word, with each single
									// quote doubled as in an SQL string literal, e.g. l'eau
									// becomes l''eau.
									String delWord = getItem(
											Integer.parseInt(v.getTag()
													.toString()))
											.getIndexWord();
									historyDB.delete(delWord.replaceAll("'",
											"''"));
									// After the database delete, the entry is removed from the
									// shared list at the tagged position, and the redraw gives the
									// remaining rows new position tags.
									word_list.remove(Integer.parseInt(v.getTag()
											.toString()));
									notifyDataSetChanged();
									// The empty message only signals the owner; in History it
									// refreshes the title count.
									del_handler.sendMessage(new Message());
									dialog.cancel();
								}
							};
							DialogInterface.OnClickListener listener_no = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							};

							AlertDialog.Builder lv_Builder = new AlertDialog.Builder(
									mContext);
							LayoutInflater inflater = (LayoutInflater) mContext
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

							lv_Builder
									.setMessage(mContext
											.getString(R.string.delete_msg)
											.replaceAll(
													"%",
													" \""
															+ getItem(
																	Integer.parseInt(v
																			.getTag()
																			.toString()))
																	.getDisplayWord()
															+ "\""));
							lv_Builder
									.setPositiveButton(
											mContext.getResources().getString(
													R.string.ok), listener_yes);
							lv_Builder
									.setNegativeButton(
											mContext.getResources().getString(
													R.string.cancel),
											listener_no);
							AlertDialog alertDialog = lv_Builder.create();
							try {
								// Same width rule as History's dialog, but using R.layout.large2.
								View layout_large = inflater.inflate(
										R.layout.large2, null);
								if (layout_large != null) {
									alertDialog
											.getWindow()
											.setLayout(
													450,
													WindowManager.LayoutParams.WRAP_CONTENT);
								} else {
									alertDialog
											.getWindow()
											.setLayout(
													WindowManager.LayoutParams.MATCH_PARENT,
													WindowManager.LayoutParams.WRAP_CONTENT);
								}
							} catch (Exception e) {
								alertDialog
										.getWindow()
										.setLayout(
												WindowManager.LayoutParams.MATCH_PARENT,
												WindowManager.LayoutParams.WRAP_CONTENT);
							}
							alertDialog.show();
						} catch (Exception e) {
						}
					}
				});

				tv.setTextColor(mContext.getResources().getColor(
						R.color.history_word_color));
				count_view.setTextColor(mContext.getResources().getColor(
						R.color.setting_value_color));
				rowView.findViewById(R.id.grabber).setVisibility(View.VISIBLE);
			} else {
				// Recycled views may still hold the delete listener from edit mode, so it is
				// cleared, and the row click goes to the shared listener.
				rowView.setClickable(true);
				del_label.setOnClickListener(null);
				rowView.setOnClickListener(click_listener);
				// Loads color state lists from drawable XML; if parsing fails, the text keeps
				// whatever color it already had.
				try {
					XmlResourceParser parser = mContext.getResources().getXml(
							R.drawable.history_word_color);
					ColorStateList colors = ColorStateList.createFromXml(
							mContext.getResources(), parser);
					tv.setTextColor(colors);
				} catch (Exception e) {
				}
				try {
					XmlResourceParser parser = mContext.getResources().getXml(
							R.drawable.setting_value_color);
					ColorStateList colors = ColorStateList.createFromXml(
							mContext.getResources(), parser);
					count_view.setTextColor(colors);
				} catch (Exception e) {
				}
				// Before Honeycomb the row uses R.drawable.button; later versions resolve the
				// theme's selectableItemBackground attribute.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					rowView.findViewById(R.id.bg_controller)
							.setBackgroundResource(R.drawable.button);
				} else {
					TypedValue typedValue = new TypedValue();
					mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
					rowView.findViewById(R.id.bg_controller)
							.setBackgroundResource(
									typedValue.resourceId);
				}
				rowView.findViewById(R.id.grabber)
						.setVisibility(View.GONE);

			}
			Log.i("ec-dict", tvText + " " + position + " " + editable);
		}
		return rowView;
	}

	/**
	 * Only sets the mode; the caller must call notifyDataSetChanged for rows to redraw.
	 */
	public void setVisible(int visible) {
		editable = visible;
	}

	public int getVisible() {
		return editable;
	}

	/**
	 * Returns false, so it never consumes the touch.
	 */
	public View.OnTouchListener dragTonch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			return false;
		}
	};


}
