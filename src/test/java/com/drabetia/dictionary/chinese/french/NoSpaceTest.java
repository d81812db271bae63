/*
 * Checks that launching with almost no free storage shows the "no space" dialog, keeps search
 * disabled and opens no dictionary connection, so typing a query lists nothing.
 */
package com.drabetia.dictionary.chinese.french;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

public class NoSpaceTest extends AppTest {

	/** With no storage location holding room for the dictionary, the "no space" dialog shows and search stays off. */
	@Test
	public void noRoomShowsDialogAndKeepsSearchOff() {
		// Stats for "/" are registered before launch, with very few available blocks.
		ShadowStatFs.registerStats("/", 100000, 1000, 1000);
		// The activity is built directly instead of through start(), so the stats above apply to
		// its first free-space check.
		main = Robolectric.buildActivity(BravoDict.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && BravoDict.splash.getVisibility() == View.GONE);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Not enough free storage: the dictionary needs 32 MB.", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
		assertFalse(search().isEnabled());
		// No dictionary connection is opened.
		assertNull(MainFragment.dbConnect);
		search().setQuery("chat", false);
		idle();
		// The typed query produces no rows because search is off.
		assertEquals(0, rows().size());
	}
}
