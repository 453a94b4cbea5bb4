/*
 * Keeps one shared tracker and sends app events to Google Analytics, all under a single event
 * category. setupForContext stores the context and builds the tracker from the current config. As
 * a settings change listener, configChanged rebuilds or drops the tracker whenever the config
 * changes. Every public event method goes through track, which sends only while a tracker exists.
 * setupForContext must run before configChanged because the tracker is created from the stored
 * context.
 */
package com.dalnoro.android.analytics;

import android.content.Context;

import com.dalnoro.android.data.PFSettings;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsManager implements PFSettings.PFSettingsChangeListener {
    private static AnalyticsManager ourInstance = new AnalyticsManager();

    private Context context;
    private Tracker tracker;

    /**
     * Category shared by every event this class sends.
     */
    private static final String MainEvents = "Main_Events";

    public static AnalyticsManager getInstance() {
        return ourInstance;
    }

    private AnalyticsManager() {

    }

    public void setupForContext(Context context) {
        this.context = context;
        configChanged();
    }

    /**
     * The config carries the tracking id only while analytics is enabled; without one no tracker
     * exists and events are dropped.
     */
    @Override
    public void configChanged() {
        String analyticsId = PFSettings.getInstance().getConfig().getAnalyticsId();
        if (analyticsId == null || "".equals(analyticsId)) {
            tracker = null;
        } else {
            // Uses the context stored by setupForContext, so a config change before that call has
            // no context to build the tracker with.
            tracker = GoogleAnalytics.getInstance(context).newTracker(analyticsId);
        }
    }

    private void track(String category, String action) {
        track(category, action, null);
    }

    /**
     * The two-argument overload passes a null label, so those events carry only a category and an
     * action.
     */
    private void track(String category, String action, String label) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    public void tabSelected(String item) {
        track(MainEvents, "TabSelected", item);
    }

    public void favouriteAdded() {
        track(MainEvents, "FavAdded");
    }

    public void favouriteRemoved() {
        track(MainEvents, "FavRemoved");
    }

    public void editImagePressed() {
        track(MainEvents, "EditImagePressed");
    }

    public void imageSourceSelected(String source) {
        track(MainEvents, "ImageSelectedFrom", source);
    }

    public void imageProcessingCanceled() {
        track(MainEvents, "ImageProcessingCanceled");
    }

    public void resultShown() {
        track(MainEvents, "ResultShown");
    }

    public void resultSizeSelected(String size) {
        track(MainEvents, "ResultSizeSelected", size);
    }

    public void exampleOpened(int exampleId) {
        // The id is sent as its decimal text, for example 7 becomes "7".
        track(MainEvents, "ExampleOpened", exampleId + "");
    }
}
