// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which is not served by any registry here.
// It only holds what the app sets, for BannerView's log lines.
package com.smaato.soma;

public class AdSettings {
	private long publisherId;
	private long adspaceId;
	private AdType adType;

	AdSettings() {
	}

	public void setPublisherId(long publisherId) {
		this.publisherId = publisherId;
	}

	public void setAdspaceId(long adspaceId) {
		this.adspaceId = adspaceId;
	}

	public void setAdType(AdType adType) {
		this.adType = adType;
	}

	@Override
	public String toString() {
		return "publisher=" + publisherId + " adspace=" + adspaceId + " type=" + adType;
	}
}
