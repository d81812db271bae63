package com.drabetia.dictionary.chinese.french;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SearchInput extends EditText {

	public SearchInput(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SearchInput(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchInput(Context context) {
		super(context);
	}
	/**
	 * Every key, Back included, reaches the input method first, so its composition holds; the view
	 * gets the keys that the input method leaves, once.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

	    // Leave the key to the IME; normal dispatch follows if it does not consume it.
	    return super.onKeyPreIme(keyCode, event);
	}
}
