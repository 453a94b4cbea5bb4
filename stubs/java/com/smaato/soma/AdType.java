// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which is not served by any registry here.
// Only the constant the app sets; the placeholder BannerView ignores it.
package com.smaato.soma;

public enum AdType {
	ALL
}
