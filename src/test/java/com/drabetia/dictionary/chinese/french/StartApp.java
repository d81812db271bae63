/*
 * This is a manual run rather than an assertion-based test. It reports only through standard
 * output and target/start.png, and it passes unless something throws. Control goes in order:
 * launch, poll until ready, type, drain the main looper, follow a started ResultDetails if there
 * is one, then render the main window.
 */
package com.drabetia.dictionary.chinese.french;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android's launcher does: opens BravoDict, waits until the search view is
 * enabled, types -Dword=... into it, prints the result rows (and the details of an entry that
 * opened) and saves the window to target/start.png. Run: mvn -q test -Dtest=StartApp -Dword=chat
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// the phone's storage
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		BravoDict activity = Robolectric.buildActivity(BravoDict.class, launch).setup().get();
		SearchView search = (SearchView) activity.getSupportActionBar().getCustomView().findViewById(R.id.search_view);
		// Polls at most 600 times, and each pass idles and sleeps 20 ms, so 600 × 20 ms gives at
		// least 12 s of sleep. The loop stops early once search is enabled and the static splash
		// view is gone. If that never happens it simply carries on and prints ready: false.
		for (int i = 0; i < 600 && !(search.isEnabled() && BravoDict.splash.getVisibility() == View.GONE); i++)
			idle();
		System.out.println("ready: " + search.isEnabled());
		// An empty or missing word property skips typing, so the run shows the screen as launched.
		String word = System.getProperty("word", "");
		if (word.length() > 0)
			search.setQuery(word, false);
		ViewGroup results = (ViewGroup) activity.findViewById(R.id.resultList);
		// A fixed 100 passes, at least 2 s of sleep, give the lookup time to finish; nothing here
		// checks that it did.
		for (int i = 0; i < 100; i++)
			idle();
		System.out.println("results for \"" + word + "\":");
		print(results);
		// Robolectric does not launch started activities by itself, so only the first queued one
		// is examined, and only if it targets ResultDetails. It is then built and set up here.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null && ResultDetails.class.getName().equals(next.getComponent().getClassName())) {
			ResultDetails details = Robolectric.buildActivity(ResultDetails.class, next).setup().get();
			idle();
			System.out.println("details:");
			print((ViewGroup) details.getWindow().getDecorView());
		}
		View root = activity.getWindow().getDecorView();
		// The size is taken from the decor view as laid out by setup(). A zero width or height
		// would make createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Runs every message due on the main looper, then sleeps 20 ms so work from other threads can
	 * post before the next pass.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	/**
	 * Walks depth-first in child order and prints visible TextViews with non-empty text. A hidden
	 * group is skipped together with all its children, and an empty TextView prints nothing.
	 */
	private static void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v.getVisibility() != View.VISIBLE)
				continue;
			if (v instanceof TextView && ((TextView) v).getText().length() > 0)
				System.out.println("  " + ((TextView) v).getText());
			else if (v instanceof ViewGroup)
				print((ViewGroup) v);
		}
	}
}
