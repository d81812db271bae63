/*
 * One dialog-style activity serves several static pages. It takes the layout and title from the
 * launching intent and closes when the up button is pressed.
 */
package com.drabetia.dictionary.chinese.french;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;

/**
 * Shows an information page (tips or acknowledgements): the layout and title string ids come as
 * the int extras "layout" and "title".
 */
public class GeneralInfo extends DialogActivityClass {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// An intent without the extras falls back to the tips layout and the tips title, so a
		// plain launch shows the tips page.
		setContentView(intent.getIntExtra("layout", R.layout.tips));
		setTitle(intent.getIntExtra("title", R.string.tips_title));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar's home (up) button behaves like Back, finishing this page instead of
			// opening a parent screen.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
