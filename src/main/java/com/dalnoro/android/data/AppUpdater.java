/*
 * Runs cleanup when the app version differs from the last stored version. It clears the
 * translation cache and the image cache, then stores the current version so the cleanup runs once
 * per version change.
 */
package com.dalnoro.android.data;

import com.dalnoro.android.PFApp;

public class AppUpdater {

    public void updateAppIfNeeded(PFApp app) {
        String lastVersion = PFSettings.getInstance().getLastVersion();
        String currentVersion = app.getAppVersion();
        // On first run the stored version is "", so any real version differs and the cleanup runs.
        if(!currentVersion.equals(lastVersion)) {
            doOnEachUpdate(app);
            PFSettings.getInstance().setLastVersion(currentVersion);
        }

    }

    public void doOnEachUpdate(PFApp app) {
        app.getTranslationManager().cleanCaches();
        ImageCache.getInstance().clear();
    }
}
