// Stand-in for Google Play services ads (the banner view base): no ad server, so the view is a
// plain grey placeholder of its ad size and each load reports onAdLoaded on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public abstract class BaseAdView extends ViewGroup {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private AdSize size;

	public BaseAdView(Context context) {
		super(context);
		setBackgroundColor(0xFFDDDDDD);
	}

	/**
	 * The unit id is ignored, whereas the library needs it to request ads.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	protected void setSize(AdSize adSize) {
		size = adSize;
		requestLayout();
	}

	// The listener is read when the message runs, so one set just after loadAd still hears it.
	protected void load() {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	/**
	 * Empty, as is resume; the library's view pauses ad refresh here.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = size == null ? 0 : size.getWidthInPixels(getContext());
		int h = size == null ? 0 : size.getHeightInPixels(getContext());
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
