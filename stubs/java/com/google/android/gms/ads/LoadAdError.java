// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served by any
// registry here. The stand-in AdView never fails, so nothing here creates one; the constructor lets
// a test hand one to an AdListener.
package com.google.android.gms.ads;

public class LoadAdError {
	private final int code;
	private final String message;

	public LoadAdError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "LoadAdError " + code + ": " + message;
	}
}
