// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served by any
// registry here. An AdRequest carries nothing: AdView.loadAd answers every request with its
// placeholder.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
