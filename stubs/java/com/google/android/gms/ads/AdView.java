// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served by any
// registry here. Instead of fetching an ad, the view shows a plain placeholder (the word "Ad" on a
// solid colour, sized from its AdSize) and loadAd calls the AdListener's onAdLoaded() at once, on
// the calling thread. Nothing goes over the network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private static final String TAG = "AdView";
	private static final int PLACEHOLDER_COLOR = Color.rgb(0x33, 0x66, 0x99);
	private static final int DEFAULT_HEIGHT_DP = 50;

	// The placeholder is a child, so a background colour the caller sets on the AdView itself
	// (PFActivity sets a transparent one) does not hide it.
	private final TextView placeholder;
	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;
	private boolean destroyed;

	public AdView(Context context) {
		super(context);
		placeholder = new TextView(context);
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.WHITE);
		placeholder.setBackgroundColor(PLACEHOLDER_COLOR);
		addView(placeholder, placeholderParams());
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		placeholder.setLayoutParams(placeholderParams());
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd unit=" + adUnitId + " size=" + adSize + (destroyed ? " (destroyed, ignored)" : ""));
		if (destroyed) {
			return;
		}
		if (adListener != null) {
			adListener.onAdLoaded();
		}
	}

	public void pause() {
		Log.d(TAG, "pause unit=" + adUnitId);
	}

	public void resume() {
		Log.d(TAG, "resume unit=" + adUnitId);
	}

	public void destroy() {
		Log.d(TAG, "destroy unit=" + adUnitId);
		destroyed = true;
	}

	private FrameLayout.LayoutParams placeholderParams() {
		int widthDp = adSize == null ? -1 : adSize.widthDp;
		int heightDp = adSize == null ? DEFAULT_HEIGHT_DP : adSize.heightDp;
		int width = widthDp < 0 ? getResources().getDisplayMetrics().widthPixels : dp(widthDp);
		return new FrameLayout.LayoutParams(width, dp(heightDp));
	}

	private int dp(int value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics()));
	}
}
