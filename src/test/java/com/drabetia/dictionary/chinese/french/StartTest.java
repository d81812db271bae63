/*
 * Checks the first launch: after start(), the unpacked database file must be exactly
 * MyDBHelper.DATABASE_SIZE bytes long, and search must be ready with the default query's rows
 * showing.
 */
package com.drabetia.dictionary.chinese.french;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.io.File;

public class StartTest extends AppTest {

	/** The first run unpacks the dictionary, enables search and looks up "Bonjour". */
	@Test
	public void firstRunUnpacksDictionaryAndLooksUpBonjour() {
		start();
		assertTrue(MainFragment.first_load);
		// Comparing exact lengths catches a copy that stopped part way.
		assertEquals(MyDBHelper.DATABASE_SIZE, new File(MainFragment.dbConnect.getFilePath()).length());
		assertTrue(search().isEnabled());
		assertEquals(View.GONE, BravoDict.splash.getVisibility());
		assertEquals("Bonjour", search().getQuery().toString());
		assertTrue(rows().toString(), rows().contains("你好 (interj.)"));
	}
}
