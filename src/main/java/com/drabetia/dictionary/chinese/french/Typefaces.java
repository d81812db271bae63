/*
 * Static helpers shared by the activities. They load asset fonts through a process-wide cache,
 * choose the directory for the dictionary database and record it in MainFragment.DB_PATH, and
 * detach drawables from view trees. They also build scaled, shadow and tinted bitmaps, detect
 * large layouts, and write the launcher icon out for sharing. Nothing here keeps state except the
 * font cache.
 */
package com.drabetia.dictionary.chinese.french;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

/**
 * Shared helpers: cached asset fonts, the dictionary's location, view and bitmap utilities.
 */
public class Typefaces {

	/**
	 * Maps each asset path to its loaded Typeface, so every path is read from the APK only once.
	 */
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/** The font at the asset path, loaded once; null if it cannot be loaded. */
	public static Typeface get(Context c, String assetPath) {
		// The check and the insert happen under one lock, so two threads cannot load the same font
		// twice. A failed load is not cached, so the next call tries again.
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				try {
					cache.put(assetPath, Typeface.createFromAsset(c.getAssets(), assetPath));
				} catch (Exception e) {
					Log.i("ec-dict", "Could not get typeface '" + assetPath + "' because " + e.getMessage());
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}

	/**
	 * Sets MainFragment.DB_PATH (ending in "/") to where the dictionary lives: a place already
	 * holding the complete file, else the app's databases directory, else its external files
	 * directory, whichever has room for it first. False when none has.
	 */
	public static boolean setDB(Context context) {
		File external = context.getExternalFilesDir(null);
		// dirs and spaces are parallel arrays: index 0 is internal storage and index 1 is
		// external. A null entry means external storage is unavailable, and both passes skip it.
		String[] dirs = { context.getFilesDir().getParent() + "/databases/", external == null ? null : external.getAbsolutePath() + "/" };
		// the databases directory may not exist yet: its space is read on the files directory beside it
		String[] spaces = { context.getFilesDir().getAbsolutePath(), external == null ? null : external.getAbsolutePath() };
		// The first pass prefers a directory that already holds a file of exactly DATABASE_SIZE.
		// An earlier copy is reused there even if the other location has more room.
		for (String dir : dirs) {
			if (dir != null && MyDBHelper.checkDataBase(dir, context) == MyDBHelper.DATABASE_SIZE) {
				MainFragment.DB_PATH = dir;
				return true;
			}
		}
		// The second pass runs only when no complete copy exists. It takes the first directory
		// whose file system has at least DATABASE_SIZE bytes free, with internal storage tried
		// before external.
		for (int i = 0; i < dirs.length; i++) {
			if (dirs[i] != null && AvailableSpaceHandler.getAvailableSpace(spaces[i]) >= MyDBHelper.DATABASE_SIZE) {
				MainFragment.DB_PATH = dirs[i];
				return true;
			}
		}
		Log.i("ec-dict", "no room for the dictionary");
		return false;
	}

	/** Releases the drawables under view and empties its view groups (AdapterViews excepted). */
	public static void unbindDrawables(View view) {
		if (view == null)
			return;
		// Clearing the callback stops the drawable from holding a reference to the view after the
		// screen is gone.
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		// AdapterViews are skipped because removeAllViews throws UnsupportedOperationException on
		// them. Their children are left to the adapter.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			// Children are released before removeAllViews runs, because removing them first would
			// leave nothing to walk.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			((ViewGroup) view).removeAllViews();
		}
	}

	/** Decodes the resource subsampled by the largest power of two that keeps it at least reqWidth x reqHeight. */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, float reqWidth, float reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels. If the
		// decode fails, outWidth is -1, the loop never runs and the sample size stays 1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int inSampleSize = 1;
		// The factor doubles while both halved sides stay at least the requested size. For
		// example, a 1000x800 image with a 200x200 request passes at 2 and at 4 (250x200), then
		// stops at 8 (125x100), giving 4. Clamping the request to 1 makes the loop stop before a
		// side would shrink to 0, even when the request is zero.
		while (options.outWidth / (inSampleSize * 2) >= Math.max(reqWidth, 1) && options.outHeight / (inSampleSize * 2) >= Math.max(reqHeight, 1))
			inSampleSize *= 2;
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/** A translucent black shadow of the bitmap's shape, blurred by radius pixels. */
	public static Bitmap createOutline(Bitmap bmp, float radius) {
		Paint blur = new Paint();
		blur.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
		// A blur paint makes extractAlpha return a mask grown by the blur; the int array receives
		// the mask's offset from bmp.
		Bitmap alpha = bmp.extractAlpha(blur, new int[2]);
		Bitmap outline = Bitmap.createBitmap(alpha.getWidth(), alpha.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(0x88000000);
		// An ALPHA_8 mask drawn with a paint is filled with the paint's color. The blurred shape
		// therefore becomes the translucent black of 0x88000000.
		new Canvas(outline).drawBitmap(alpha, 0, 0, paint);
		return outline;
	}

	/** The bitmap's shape filled with color, at the size of view once it is laid out (the pressed overlay). */
	public static Bitmap createShader(Bitmap bmp, int color, View view) {
		// Before layout the view reports 0 by 0, so the bitmap's own size is used instead.
		int w = view != null && view.getWidth() > 0 ? view.getWidth() : bmp.getWidth();
		int h = view != null && view.getHeight() > 0 ? view.getHeight() : bmp.getHeight();
		Bitmap shader = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColor(color);
		// A null source rectangle means the whole mask, stretched to fill w by h.
		// FILTER_BITMAP_FLAG smooths that scaling.
		new Canvas(shader).drawBitmap(bmp.extractAlpha(), null, new Rect(0, 0, w, h), paint);
		return shader;
	}

	/** True where the layout-large resources apply, as the activities tell it. */
	public static boolean isLargeScreen(Context context) {
		try {
			// Inflating throws when no R.layout.large resource matches the current configuration,
			// and the catch turns that into false.
			return View.inflate(context, R.layout.large, null) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** The app icon written as a PNG file for sharing; null if it cannot be written. */
	public static Uri getIconFile(Context context) {
		File dir = context.getExternalFilesDir(null);
		// Falls back to internal storage when external storage is unavailable, so the icon file is
		// written somewhere in either case.
		File file = new File(dir != null ? dir : context.getFilesDir(), "icon.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect.
			BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher2).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
