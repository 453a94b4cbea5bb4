// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served by any
// registry here. Callers subclass it and override what they need; AdView calls onAdLoaded() from
// loadAd.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(LoadAdError error) {
	}
}
