/*
 * Reports whether the device lists a system feature with a given name. Class loading fails,
 * wrapped in ExceptionInInitializerError, if PackageManager lacks getSystemAvailableFeatures.
 */
package com.dalnoro.android.util;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

public class FeatureChecker {

    static {
        try {
            PackageManager.class.getMethod("getSystemAvailableFeatures");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean check(String name, PackageManager packageManager) {
        FeatureInfo[] featureList = packageManager.getSystemAvailableFeatures();
        for (FeatureInfo f : featureList) {
            // The match is exact and case-sensitive; entries with a null name never match.
            if (name.equals(f.name)) {
                return true;
            }
        }
        return false;
    }

}
