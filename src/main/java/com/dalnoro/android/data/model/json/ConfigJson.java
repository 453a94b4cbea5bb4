/*
 * Top-level config that bundles the list of advert settings with the analytics settings.
 */
package com.dalnoro.android.data.model.json;

import java.util.List;

public class ConfigJson {

	private List<AdvertJson> adverts;
	private AnalyticsJson analytics;

	public List<AdvertJson> getAdverts() {
		return adverts;
	}
	
	public AnalyticsJson getAnalytics() {
		return analytics;
	}
}
