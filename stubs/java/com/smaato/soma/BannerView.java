// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which is not served by any registry here.
// Instead of fetching banners, the view shows a plain placeholder from the start (the word "Ad" on
// a solid colour, filling the view) and only logs the load, reload, resume and pause calls.
// Nothing goes over the network.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {
	private static final String TAG = "SomaBannerView";
	private static final int PLACEHOLDER_COLOR = Color.rgb(0x99, 0x66, 0x33);

	private final AdSettings adSettings = new AdSettings();

	public BannerView(Context context) {
		super(context);
		// The placeholder is a child, so the background colour the app sets on the view itself
		// does not hide it.
		TextView placeholder = new TextView(context);
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.WHITE);
		placeholder.setBackgroundColor(PLACEHOLDER_COLOR);
		addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public AdSettings getAdSettings() {
		return adSettings;
	}

	public void asyncLoadNewBanner() {
		Log.i(TAG, "asyncLoadNewBanner " + adSettings);
	}

	public void setAutoReloadFrequency(int seconds) {
		Log.d(TAG, "setAutoReloadFrequency " + seconds);
	}

	public void notifyOnResume() {
		Log.d(TAG, "notifyOnResume");
	}

	public void setAutoReloadEnabled(boolean enabled) {
		Log.d(TAG, "setAutoReloadEnabled " + enabled);
	}
}
