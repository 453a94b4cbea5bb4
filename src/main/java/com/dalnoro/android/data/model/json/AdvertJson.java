/*
 * Holds one advert setting: provider, ad unit, enabled flag and placement names, each returned
 * exactly as stored, possibly null.
 */
package com.dalnoro.android.data.model.json;

import java.util.List;

public class AdvertJson {

	private String provider;
	private String adunit;
	private Boolean enabled;
	private List<String> placements;

	public String getProvider() {
		return provider;
	}

	public String getAdunit() {
		return adunit;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public List<String> getPlacements() {
		return placements;
	}
}
