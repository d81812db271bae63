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
	 * Every key, Back included, goes through normal view dispatch before the input method sees it.
	 * The dispatch result decides whether the key is consumed.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

	    // Dispatch the key event normally before the IME handles it.
	    return super.dispatchKeyEvent(event);
	}
}
