/*
 * Requests one runtime permission at a time and reports the outcome through a callback.
 * requestPermission answers at once when the platform predates runtime permissions or the
 * permission is already granted. Otherwise it stores the callback under the permission name and
 * asks the system. The activity must forward its permission results to onRequestPermissionsResult,
 * which fires and removes the matching callbacks.
 */
package com.dalnoro.android.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionChecker {

    public interface PermissionCheckerCallback {
        public void onPermissionGranted();
        public void onPermissionNotGranted();
    }

    private Activity activity;
    private Map<String, PermissionCheckerCallback> callbacks;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
        this.callbacks = new HashMap<>();
    }

    public void requestPermission(String permission, PermissionCheckerCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onPermissionGranted();
            return;
        }

        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted();
            return;
        }

        // A second request for the same permission before its result arrives replaces the earlier
        // callback, so only the latest one is told.
        callbacks.put(permission, callback);

        ActivityCompat.requestPermissions(activity, new String[] { permission }, 0);
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {

        // Results are matched by permission name alone; names with no stored callback are skipped.
        for (int i = 0; i < permissions.length; i++) {

            String permission = permissions[i];
            int grantResult = grantResults[i];

            if (callbacks.containsKey(permission)) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    callbacks.get(permission).onPermissionGranted();
                } else {
                    callbacks.get(permission).onPermissionNotGranted();
                }

                callbacks.remove(permission);
            }
        }
    }

}
