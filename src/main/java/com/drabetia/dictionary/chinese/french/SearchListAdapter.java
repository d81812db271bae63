/*
 * Turns dictionary search results into a vertical LinearLayout of inflated rows and keeps, for
 * each clickable row, a string map describing the entry. createView must run first: it walks each
 * SearchResults group and builds rows through createResult and getView, or through
 * createHistoryResult when lang is -2. Each row's tag is its index in results, so the shared click
 * listener can fetch the entry with getItem. While rows are built, the row whose text matches
 * MainFragment.chosen_translate is kept as the selected view. Highlighting, script choice and
 * phonetics follow static settings on MainFragment.
 */
package com.drabetia.dictionary.chinese.french;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchListAdapter {

	/**
	 * One group per nature; an empty array makes createView show a single no-result row.
	 */
	private SearchResults[] map;
	private String word;
	
	private int view_id;
	private Context mContext;
	private LayoutInflater inflater;
	private View.OnClickListener listener;
	/**
	 * Defaults to -1; -2 switches createView to history rows.
	 */
	private int lang;
	/**
	 * Parallel to the clickable rows: a row tagged n describes results.get(n). Stays null until
	 * createView finds at least one group.
	 */
	private ArrayList<HashMap<String,String>> results;
	/**
	 * Last row built whose text equals MainFragment.chosen_translate; later matches replace
	 * earlier ones.
	 */
	private View selected_view;
	private LinearLayout parent_view;
	private Typeface word_font;
	private Typeface word_font_history;
	private Typeface bold_font;
	private Typeface details_font;
	private int s_width;
	
	public SearchListAdapter(Context c,int rid,SearchResults[] map,LayoutInflater inflater,View.OnClickListener listener,String word) {
		this.map = map;		
		this.word = word;
		this.mContext = c;
		this.inflater = inflater;
		this.listener = listener;
		this.lang = -1;
		this.view_id = rid;
		this.selected_view = null;
		this.parent_view = null;
		this.bold_font = Typefaces.get(c, "fonts/LFAXD.mp3");
	}
	
	public SearchListAdapter(Context c,int rid,SearchResults[] map,LayoutInflater inflater,View.OnClickListener listener,String word,int lang) {
		this(c,rid,map,inflater,listener,word);
		this.lang = lang;
	}
	
	public int getLang() {
		return lang;
	}
	
	public int getCount() {
		return map.length;
	}
	
	public String getWord() {
		return this.word;
	}
	
	/**
	 * Returns null before createView has filled results, or when the position is past the end.
	 */
	public HashMap<String,String> getItem(int groupPosition) {
		if(results != null && groupPosition < results.size())
			return results.get(groupPosition);
		
		return null;
	}
	
	public View getSelectedView() {
		return selected_view;
	}
	
	public LinearLayout getGeneratedView() {
		return parent_view;
	}
	
	/**
	 * Builds one row for an index entry (non-empty index word) or a full dictionary entry. It sets
	 * selected_view as a side effect when the entry matches the chosen translation.
	 */
	public View getView(SearchResultList result,String nature,int flag) {		
		View v = inflater.inflate(this.view_id, null);
		
		
		String compare_word = word;
		// For flag 0 the group's nature, not the typed word, is the text to highlight.
		if(flag == 0) {
			compare_word = nature;
		}
		// Accents are stripped so that an unaccented query still matches accent-free fields such
		// as getRemovedDisplayWord.
		compare_word = SearchResultList.removeAccents(compare_word).trim();

		if(!result.getIndexWord().equals("")) {
			TextView word_view = (TextView)v.findViewById(R.id.word);
			String display_word;
			
			String pinyinWithSound = result.getPinyinTone();
			// Pinyin is put in front only when it differs from the display word, giving "pinyin /
			// word".
			if(!result.getDisplayWord().equals(pinyinWithSound))
				display_word = pinyinWithSound + " / " + result.getDisplayWord();
			else
				display_word = result.getDisplayWord();
		
			if((result.getRemovedDisplayWord().toLowerCase().contains(compare_word.toLowerCase()) == true) && (MainFragment.show_highlight)) {
				int index = result.getRemovedDisplayWord().toLowerCase().indexOf(compare_word.toLowerCase());
				// The match is in the display word, which ends display_word, so the span is moved past
				// any "pinyin / " prefix. For example, "x" in "xué / xue2" colours character 6.
				index += display_word.length() - result.getDisplayWord().length();
				if(index > -1) {
					Spannable WordtoSpan = new SpannableString(display_word);
					WordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_highlight_fontcolor)), index, index + compare_word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					word_view.setText(WordtoSpan);
				}
				else 
					word_view.setText(display_word);
			}else
				word_view.setText(display_word);
			word_view.setPaintFlags(word_view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
			// Index rows are matched against chosen_translate by display word alone.
			if(MainFragment.chosen_translate != null && MainFragment.chosen_translate.equals(result.getDisplayWord())) {
				selected_view = v; 
			}		
		}
		else {
			TextView word_view = (TextView)v.findViewById(R.id.word);
			
			String pinyin = result.getPinyinSound();
			String pos = "";
			if(result.getPos().length() > 0) {
				pos = " (" + result.getPos() + ".)";
			}
			TextView pinyin_view = (TextView)v.findViewById(R.id.pinyin);
			String removed_translate = result.getRemovedTranslate();
			String translate = result.getTranslate();
			
			String word_str;
			// Overview values "chs", "s" and "st" select simplified characters; any other value
			// selects traditional.
			if(MainFragment.setting_overview.equals("chs") || MainFragment.setting_overview.equals("s") || MainFragment.setting_overview.equals("st"))
				word_str = result.getChs() + pos;
			else
				word_str = result.getCht() + pos;
			if((word_str.toLowerCase().contains(compare_word.toLowerCase()) == true) && (MainFragment.show_highlight)) {
				int index = word_str.toLowerCase().indexOf(compare_word.toLowerCase());
				if(index > -1) {					
					Spannable WordtoSpan = new SpannableString(word_str);		
					WordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_highlight_fontcolor)), index, index + compare_word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					word_view.setText(WordtoSpan);
				}
				else {
					word_view.setText(word_str);
				}
			}
			else {
				word_view.setText(word_str);
			}
			// Pinyin gets no view of its own; when show_phonetic is set it is put in brackets at
			// the front of the definition text.
			pinyin_view.setVisibility(View.GONE);
			String pinyin_str = "";
			if(pinyin != null && pinyin.length() > 0) {
				if(MainFragment.show_phonetic)
					pinyin_str = "[" + pinyin + "] ";
			}
			TextView def = (TextView)v.findViewById(R.id.def);
			def.setVisibility(View.VISIBLE);
			String def_str = pinyin_str + translate; 
			// Matching runs on accent-free pinyin plus the accent-free translation. The index
			// found is used as the span start in def_str.
			String compare_str = SearchResultList.removeAccents(pinyin_str) + removed_translate;
			if((compare_str.toLowerCase().contains(compare_word.toLowerCase()) == true) && (MainFragment.show_highlight)){
				int index = compare_str.toLowerCase().indexOf(compare_word.toLowerCase());
				if(index > -1) {
					Spannable WordtoSpan = new SpannableString("" + Html.fromHtml("") + def_str);	
					WordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_highlight_fontcolor)), index, index + compare_word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					
					def.setText(WordtoSpan);
				}
				else {
					def.setText(Html.fromHtml("") + def_str);
				}
			}
			else {
				def.setText(Html.fromHtml("") + def_str);
			}
			
			// Full entries are matched by characters plus translation, in either script, since
			// chosen_translate may hold either form.
			if(MainFragment.chosen_translate != null && (MainFragment.chosen_translate.equals(result.getCht() + "" + result.getTranslate()) || MainFragment.chosen_translate.equals(result.getChs() + "" + result.getTranslate()))) {
				selected_view = v;
			}
		}
				
		return v;
	}
	
	/**
	 * Rebuilds everything from map on each call, discarding earlier results and selection.
	 * getGeneratedView returns the new layout afterwards.
	 */
	public void createView(ViewGroup root) {
		this.results = null;
		this.selected_view = null;
		parent_view = new LinearLayout(mContext);
		parent_view.setOrientation(LinearLayout.VERTICAL);
		
		if(map.length > 0) {
			results = new ArrayList<HashMap<String,String>>();
			for(SearchResults r : map) {
				// lang -2 marks a history listing
				if(lang != -2)
					createResult(r.getNature(),parent_view,r,root.getWidth());
				else
					createHistoryResult(r,parent_view);
			}
		}
		else {
			// The empty click listener makes the placeholder row clickable, so a tap on it does
			// nothing.
			View v = inflater.inflate(this.view_id, null);
			v.findViewById(R.id.search_result).setVisibility(View.GONE);
			v.findViewById(R.id.no_result).setVisibility(View.VISIBLE);
			TextView word = (TextView)v.findViewById(R.id.no_result_msg);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					return;
				}
			});
			parent_view.addView(v);
		}
	}
	
	/**
	 * Adds one row per history word, then a "show history" row when the group holds more than
	 * eight words.
	 */
	private void createHistoryResult(SearchResults r,LinearLayout group) {
		SearchResultList[] temp = r.getList();
		if(temp != null && temp.length > 0) {
			for(SearchResultList t : temp) {
				HashMap<String,String> result = new HashMap<String,String>();
				View v = inflater.inflate(R.layout.result_list_item, null, false);
							
				TextView tv = (TextView)v.findViewById(R.id.word);
				String tvText = t.getDisplayWord();
				tv.setText(tvText);
				v.setTag(tvText);
					
				TextView tv2 = (TextView)v.findViewById(R.id.def);
				tv2.setVisibility(View.VISIBLE);
				// The count string's "%" is replaced by the number; for example, a count of 3
				// gives the plural message with "3".
				if(t.getCount() > 1) {
					tv2.setText(mContext.getString(R.string.seach_counts).replace("%", "" + t.getCount()));
				}
				else
					tv2.setText(R.string.seach_count);
					
				// This tag replaces the word tag set above, so the listener receives the row's
				// index into results.
				v.setTag(results.size());
				v.setOnClickListener(listener);
					
				group.addView(v);
					
				result.put("id", t.getId() + "");
				result.put("key", "History");
				result.put("word", t.getDisplayWord());
				result.put("keyword", t.getDisplayWord());
				result.put("def", "");
				// Flag "-2" marks the map as a history entry; "history_word" keeps the index word
				// for a new lookup.
				result.put("flag", "-2");
				result.put("history_word", t.getIndexWord());	
				results.add(result);
				
				if(MainFragment.chosen_translate != null) {
					Log.i("ec-dict","chosen " + MainFragment.chosen_translate + " " + t.getDisplayWord());
					if(MainFragment.chosen_translate.equals(t.getDisplayWord()))
						selected_view = v;
				}
				
				// results is shared by all groups in one createView call, so the cap of eight
				// counts every history row added so far.
				if(results.size() == 8)
					break;
			}
			// The string tag "history" lets the listener tell this row apart from the
			// integer-tagged entry rows.
			if(temp.length > 8) {
				View v = inflater.inflate(R.layout.result_list_item, null, false);
				v.findViewById(R.id.search_result).setVisibility(View.GONE);
				v.findViewById(R.id.no_result).setVisibility(View.VISIBLE);
				TextView s = (TextView)v.findViewById(R.id.no_result_msg);
				s.setText(R.string.show_history);
				v.setTag("history");
				v.setOnClickListener(listener);
				group.addView(v);
			}
		}
	}
	
	/**
	 * Adds an optional section title, then one row per entry, or a placeholder when the group has
	 * no entries.
	 */
	private void createResult(String key,LinearLayout group,SearchResults r,int w) {
		SearchResultList[] temp = r.getList();
		// Titles appear only when there are several groups and the flag is not negative. Flag 0
		// shows the key itself; otherwise the key is matched against the first three DICT_TYPE
		// values to pick a localized title.
		if(this.map.length > 1 && temp != null && r.getFlag() > -1) {
			View title_v = inflater.inflate(R.layout.result_list_title, null);
			TextView title = (TextView)title_v.findViewById(R.id.result_title);
			if(r.getFlag() == 0) {
				title.setText(key);
			}
			else {
				String key_str;
				if(key.equals(MainFragment.DICT_TYPE[0])) {
					title.setText(R.string.details_tran);
					key_str = mContext.getString(R.string.details_tran);
					Log.i("ec-dict",key + " title 0 " + key_str + " " + r.getFlag());
				}
				else if(key.equals(MainFragment.DICT_TYPE[1])) {
					title.setText(R.string.details_pinyin);
					key_str = mContext.getString(R.string.details_pinyin);
					Log.i("ec-dict",key + " title 1 " + key_str + " " + r.getFlag());
				}
				else if(key.equals(MainFragment.DICT_TYPE[2])) {
					title.setText(R.string.details_eng);
					key_str = mContext.getString(R.string.details_eng);
					Log.i("ec-dict",key + " title 2 " + key_str + " " + r.getFlag());
				}
			}
			// White shadow drawn 2 pixels above the text with a blur radius of 2.
			title.setShadowLayer(2, 0, -2, Color.WHITE);
			group.addView(title_v);
		}
		
		if(temp != null && temp.length > 0) {
			for(SearchResultList t : temp) {
				HashMap<String,String> result = new HashMap<String,String>();
				// The group's nature and flag decide which text getView highlights.
				View v = getView(t,r.getNature(),r.getFlag());
					
				v.setTag(results.size());
				v.setOnClickListener(listener);
					
				group.addView(v);
					
				result.put("id", t.getId() + "");
				result.put("key", r.getNature());
				result.put("flag", r.getFlag() + "");
				// Full entries store both scripts, part of speech, pinyin and definition so the
				// detail screen can show them without another query. Index entries store only the
				// keyword to search next.
				if(t.getIndexWord().equals("")) {
					if(MainFragment.setting_overview.equals("chs") || MainFragment.setting_overview.equals("s") || MainFragment.setting_overview.equals("st")) {
						result.put("word", t.getChs());	
					}else {
						result.put("word", t.getCht());
					}
					result.put("cht", t.getCht());
					result.put("chs", t.getChs());
					result.put("pos", t.getPos());
					result.put("pinyin", t.getPinyin());
					result.put("pinyinSound", t.getPinyinSound());
					result.put("def", t.getTranslate());
					result.put("history_word", t.getCht());
				}
				else {
					result.put("def", "");
					result.put("keyword", t.getIndexWord());
					result.put("word", t.getDisplayWord());
					result.put("history_word", t.getDisplayWord());
				}
				
				results.add(result);
			}
		}
		else {
				// A group without entries still gets a visible, inert no-result row.
				View v = inflater.inflate(this.view_id, null);
				v.findViewById(R.id.search_result).setVisibility(View.GONE);
				v.findViewById(R.id.no_result).setVisibility(View.VISIBLE);
				TextView word = (TextView)v.findViewById(R.id.no_result_msg);
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						return;
					}
				});
				word.setPaintFlags(word.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
				group.addView(v);
		}	
	}
	
	/**
	 * Builds an entry map only when there is exactly one group holding exactly one entry, using
	 * the same keys as a full entry in createResult. Returns null in every other case.
	 */
	public HashMap<String,String> getSingleWordMap() {
		HashMap<String,String> result = null;
		if(getCount() == 1) {
			SearchResults r = map[0];
			if(r != null) {
				Log.i("ec-dict","key " + map[0].getNature() + " " + r.getList().length);
				if(r.getList().length == 1) {
					result = new HashMap<String,String>();
					if(MainFragment.setting_overview.equals("chs") || MainFragment.setting_overview.equals("s") || MainFragment.setting_overview.equals("st"))
						result.put("word", r.getList()[0].getChs());
					else
						result.put("word", r.getList()[0].getCht());
					
					result.put("def", r.getList()[0].getTranslate());
					result.put("id", r.getList()[0].getId() + "");
					result.put("flag", r.getFlag() + "");
					result.put("cht", r.getList()[0].getCht());
					result.put("chs", r.getList()[0].getChs());
					result.put("pos", r.getList()[0].getPos());
					result.put("pinyin", r.getList()[0].getPinyin());
					result.put("pinyinSound", r.getList()[0].getPinyinSound());
					result.put("key", map[0].getNature());
					result.put("history_word", r.getList()[0].getCht());
				}
			}
		}
		return result;
	}

	/**
	 * Drops every reference so views and the context can be freed. map becomes null, so the
	 * adapter must not be used afterwards.
	 */
	public void clear() {
		mContext = null;
		map = null;
		inflater = null;
		
		if(results != null) results.clear();
		results = null;
		selected_view = null;
		parent_view = null;
		word_font = null;
		word_font_history = null;
		bold_font = null;
		details_font = null;
	}
}
