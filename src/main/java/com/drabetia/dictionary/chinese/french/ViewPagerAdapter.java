/*
 * Supplies the pages of a ViewPager, one flash card per character, from two parallel arrays of
 * characters and syllables. Each page is inflated, given the cached fonts and a text size based on
 * the pager's height, added to the container and returned as its own key. destroyItem and
 * isViewFromObject rely on that identity. The pager passed in is read only for its height.
 */
package com.drabetia.dictionary.chinese.french;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One flash card (R.layout.card) per character: characters[0] holds the characters, characters[1]
 * their pinyin syllables (a character past the last syllable shows none). Once the pager is laid
 * out the character takes a third of its height.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private String[][] characters;
	private ViewPager pager;

	public ViewPagerAdapter(Context context, String[][] characters, ViewPager pager) {
		this.mContext = context;
		this.characters = characters;
		this.pager = pager;
	}

	@Override
	public int getCount() {
		// The page count comes from the character array alone. The syllable array may be shorter,
		// and instantiateItem guards for that.
		return characters[0].length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View card = LayoutInflater.from(mContext).inflate(R.layout.card, container, false);
		TextView character = (TextView) card.findViewById(R.id.word);
		character.setText(characters[0][position]);
		// The pager reports a height of 0 until it is laid out, so cards made earlier keep the
		// layout's text size.
		if (pager.getHeight() > 0)
			character.setTextSize(TypedValue.COMPLEX_UNIT_PX, pager.getHeight() / 3f);
		// The fonts come from Typefaces' cache. When a font cannot be loaded, null leaves the
		// view's default typeface in place.
		Typeface kaiu = Typefaces.get(mContext, "fonts/kaiu.mp3");
		if (kaiu != null)
			character.setTypeface(kaiu);

		TextView pinyin = (TextView) card.findViewById(R.id.pinyin);
		pinyin.setText(position < characters[1].length ? characters[1][position] : "");
		Typeface pala = Typefaces.get(mContext, "fonts/pala.mp3");
		if (pala != null)
			pinyin.setTypeface(pala);

		// The pager requires the page to be added to the container here. The view itself is
		// returned as the key, which is why isViewFromObject compares by identity.
		container.addView(card);
		return card;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
