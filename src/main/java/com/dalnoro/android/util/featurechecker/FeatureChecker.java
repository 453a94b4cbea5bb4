/*
 * Reports whether the package manager lists a system feature with exactly the given name, by
 * scanning every feature it returns.
 */
package com.dalnoro.android.util.featurechecker;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

public class FeatureChecker {

    static {
        try {
            // Runs once at class initialization; if the method is missing, the thrown exception
            // makes the class fail to initialize, so check is never reached.
            PackageManager.class.getMethod("getSystemAvailableFeatures");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public static boolean check(String name, PackageManager pm) {
        FeatureInfo[] list = pm.getSystemAvailableFeatures();
        // The platform answers null when it reports no features.
        if (list == null) {
            return false;
        }

        for (FeatureInfo info : list) {
            if (name.equals(info.name)) {
                return true;
            }
        }

        return false;
    }

    public static void checkAvailable() {

    }
}
