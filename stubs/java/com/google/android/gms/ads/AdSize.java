// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served by any
// registry here. AdSize only carries the size the placeholder banner of AdView takes.
package com.google.android.gms.ads;

public final class AdSize {
	// Width -1 means the full width of the screen.
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize FULL_BANNER = new AdSize(468, 60);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	final int widthDp;
	final int heightDp;

	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}

	@Override
	public String toString() {
		return (widthDp < 0 ? "full" : String.valueOf(widthDp)) + "x" + heightDp;
	}
}
