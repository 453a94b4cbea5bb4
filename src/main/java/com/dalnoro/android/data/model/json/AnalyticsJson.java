/*
 * Holds an analytics id and a nullable enabled flag, returned as stored.
 */
package com.dalnoro.android.data.model.json;

public class AnalyticsJson {

    private String id;
    private Boolean enabled;

    public String getId() {
        return id;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
