/*
 * Singleton over a private SharedPreferences file. It stores sync and update dates, the last app
 * version, the remote config and the config's update time. setupForContext must run before any
 * getter or setter, since they all read _prefs. The config is cached in memory. getConfig builds
 * it lazily from prefs with defaults. setConfig replaces it, persists it and notifies listeners.
 */
package com.dalnoro.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnoro.android.data.model.Config;
import com.dalnoro.android.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PFSettings {

    private static PFSettings ourInstance = new PFSettings();
    /**
     * Listeners are never removed. Adding the same one twice makes it notified twice.
     */
    private List<PFSettingsChangeListener> changeListeners = new ArrayList<>();

    private static final String SharedPrefsName = "PFSettings";
    private static final String LastSyncDateKey = "LastSyncDateKey";
    private static final String LastUpdatedDateKey = "LastUpdatedDateKey";
    private static final String ConfigAnalyticsId = "ConfigAnalyticsId";
    private static final String ConfigAdvertUnitId = "ConfigAdvertUnitId";
    private static final String ConfigAdvertPlacements = "ConfigAdvertPlacements";
    /**
     * Ad unit returned by getConfig when none has been stored.
     */
    private static final String DefaultAdUnit = "ca-app-pub-0000000000000000~0000000000";
    /**
     * Placements used when none are stored, in the concatenated form that setConfig stores and
     * Util.splitConcatenatedString reads back.
     */
    private static final String DefaultAdPlacement = "home,effect_list,effect,processing,result";

    private static final String ConfigLastVersion = "ConfigLastVersion";

    private static final String ConfigLastUpdateDate = "ConfigLastUpdateDate";

    private SharedPreferences _prefs;
    private Config config;

    public static PFSettings getInstance() {
        return ourInstance;
    }

    private PFSettings() {
    }

    public interface PFSettingsChangeListener {
        void configChanged();
    }

    public void addChangeListener(PFSettingsChangeListener listener) {
        changeListeners.add(listener);
    }

    public void setupForContext(Context context) {
        _prefs = context.getSharedPreferences(SharedPrefsName, Context.MODE_PRIVATE);
    }

    public Date getLastUpdatedDate() {
        // Uses contains so a missing key gives null rather than epoch 0.
        if (_prefs.contains(LastUpdatedDateKey)) {
            return new Date(_prefs.getLong(LastUpdatedDateKey, 0));
        } else {
            return null;
        }
    }

    public void setLastUpdatedDate(Date date) {
        // A null date removes the key, so the getter returns null again.
        Long time = date != null ? date.getTime() : null;
        saveLongWithKey(time, LastUpdatedDateKey);
    }

    public Date getLastSyncDate() {
        if (_prefs.contains(LastSyncDateKey)) {
            return new Date(_prefs.getLong(LastSyncDateKey, 0));
        } else {
            return null;
        }
    }

    public void setLastSyncDate(Date date) {
        Long time = date != null ? date.getTime() : null;
        saveLongWithKey(time, LastSyncDateKey);
    }

    public String getLastVersion() {
        // Returns "" when never set, so any real version counts as changed on first run.
        return _prefs.getString(ConfigLastVersion, "");
    }

    public void setLastVersion(String version) {
        saveStringWithKey(version, ConfigLastVersion);
    }

    private void saveLongWithKey(Long value, String key) {
        SharedPreferences.Editor e = _prefs.edit();
        if (value != null) {
            e.putLong(key, value);
        } else {
            e.remove(key);
        }
        // apply updates the in-memory prefs at once and writes to disk in the background.
        e.apply();
    }

    private void saveStringWithKey(String value, String key) {
        SharedPreferences.Editor e = _prefs.edit();
        if (value != null) {
            e.putString(key, value);
        } else {
            e.remove(key);
        }
        e.apply();
    }


    /**
     * conf must not be null, because its getters are called right away.
     */
    public void setConfig(Config conf) {
        this.config = conf;

        SharedPreferences.Editor e = _prefs.edit();


        String placements = Util.getConcatenatedStringArrayAsString(conf.getAdPlacements());

        e.putString(ConfigAnalyticsId, conf.getAnalyticsId());
        e.putString(ConfigAdvertUnitId, conf.getAdUnit());
        e.putString(ConfigAdvertPlacements, placements);
        e.apply();

        // Listeners run after the cache and prefs are updated, so a listener calling getConfig
        // sees the new config.
        for (PFSettingsChangeListener changeListener : changeListeners) {
            changeListener.configChanged();
        }
    }

    public Config getConfig() {
        // Built only once; later calls return the cached object until setConfig replaces it.
        if (config == null) {
            String unprocessedPlacements = _prefs.getString(ConfigAdvertPlacements, DefaultAdPlacement);
            List<String> placements = Util.splitConcatenatedString(unprocessedPlacements);
            config = new Config(
                    _prefs.getString(ConfigAnalyticsId, null),
                    _prefs.getString(ConfigAdvertUnitId, DefaultAdUnit),
                    placements
            );
        }
        return config;
    }

    public Date getConfigLastUpdateDate() {
        // A missing key gives epoch 0, which DataLoader treats as a stale config.
        return new Date(_prefs.getLong(ConfigLastUpdateDate, 0));
    }

    public void setConfigLastUpdateDate(Date lastUpdateDate) {
        SharedPreferences.Editor e = _prefs.edit();
        e.putLong(ConfigLastUpdateDate, lastUpdateDate.getTime());
        e.apply();
    }
}
