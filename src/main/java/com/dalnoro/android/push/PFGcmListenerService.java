/*
 * Turns an incoming GCM push message into a system notification that opens SplashActivity. A
 * message needs both a title and a message text, or it is ignored. An "effect" or "category" field
 * sends the tap to that item and first starts a category reload. sendNotification wraps the chosen
 * intent in a one-shot PendingIntent and posts it under a fixed notification id.
 */
package com.dalnoro.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GcmListenerService;
import com.dalnoro.android.R;
import com.dalnoro.android.activity.splash.SplashActivity;
import com.dalnoro.android.data.categoryloader.CategoryLoaderService;

public class PFGcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        String title = data.getString("title");

        // A payload missing either field produces no notification at all.
        if (message == null || title == null) return;

        Intent intent;

        // "effect" is checked before "category", so a payload with both opens the effect.
        if (data.getString("effect") != null) {
            CategoryLoaderService.loadCategories(this, true);
            intent = SplashActivity.intentForEffect(this, data.getString("effect"));
        } else if (data.getString("category") != null){
            CategoryLoaderService.loadCategories(this, true);
            intent = SplashActivity.intentForCategory(this, data.getString("category"));
        } else {
            intent = SplashActivity.intent(this);
        }

        sendNotification(title, message, intent);
    }

    private void sendNotification(String title, String message, Intent intent) {
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the pending intent of any earlier
        // notification and replaces it. FLAG_ONE_SHOT lets the new one be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.statusbar_icon)
                .setColor(getApplicationContext().getResources().getColor(R.color.orange))
                .setContentIntent(pendingIntent);

        // Devices from API 14 up to, but not including, KitKat get only sound and lights. All
        // other versions get DEFAULT_ALL, which adds vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

        } else {
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        try {
            // The fixed id 0 means each new push replaces the notification that is already shown.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (SecurityException e) {
            // A SecurityException from posting is logged to Crashlytics instead of crashing the
            // service.
            Crashlytics.logException(e);
        }
    }
}
