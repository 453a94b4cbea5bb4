package com.dalnoro.android.analytics;

import android.content.Context;

import com.dalnoro.android.data.PFSettings;

/**
 * Singleton that turns UI actions into events, all under the Main_Events category. It implements
 * the settings listener so config changes reach configChanged.
 */
public class AnalyticsManager implements PFSettings.PFSettingsChangeListener {
    private static AnalyticsManager ourInstance = new AnalyticsManager();

    private Context context;

    private static final String MainEvents = "Main_Events";

    public static AnalyticsManager getInstance() {
        return ourInstance;
    }

    private AnalyticsManager() {

    }

    public void setupForContext(Context context) {
        this.context = context;
    }

    @Override
    public void configChanged() {

    }

    /**
     * The two-argument form sends the event with no label.
     */
    private void track(String category, String action) {
        track(category, action, null);
    }

    private void track(String category, String action, String label) {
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
        // Labels are strings, so the id is turned into text; for example 42 becomes "42".
        track(MainEvents, "ExampleOpened", exampleId + "");
    }
}
