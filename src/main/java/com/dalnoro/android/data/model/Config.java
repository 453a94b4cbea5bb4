/*
 * Holds the analytics id, ad unit and ad placement list given at construction. The getters return
 * the same references with no copying or checks.
 */
package com.dalnoro.android.data.model;

import java.util.List;

public class Config {
    private String analyticsId;
    private String adUnit;
    private List<String> adPlacements;

    public Config(String analyticsId, String adUnit, List<String> adPlacements) {
        this.analyticsId = analyticsId;
        this.adUnit = adUnit;
        this.adPlacements = adPlacements;
    }

    public String getAnalyticsId() {
        return analyticsId;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public List<String> getAdPlacements() {
        return adPlacements;
    }
}
