/*
 * Decides on each onStart whether to ask the user to rate the app in the market, and shows that
 * dialog. State lives in private preferences: the last seen short version, a launch counter and a
 * block flag. onStart does nothing when no app handles market links. It resets the counter and
 * flag when the short version changes and skips everything once blocked. Otherwise it increments
 * the counter and shows the dialog once the count exceeds MAX_LAUNCH_TIMES. "Later" only
 * dismisses, so the dialog returns on the next start; "No thanks" and "Rate" block further checks.
 */
package com.dalnoro.android.util.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.data.model.Translation;

public class AppRater {

    /**
     * The counter must exceed this, so after a reset counts 1 to 5 stay silent and the sixth
     * counted start shows the dialog.
     */
    private static final int MAX_LAUNCH_TIMES = 5;

    private static final String PREF_NAME = "PFAppRater";
    private static final String LAST_VERSION_KEY = "LAST_VERSION_KEY";
    private static final String LAUNCH_TIMES_KEY = "LAUNCH_TIMES_KEY";
    private static final String BLOCK_CHECKS_KEY = "BLOCK_CHECKS_KEY";

    private Activity activity;

    /**
     * Kept so a button handler can dismiss the dialog that hosts it; null until the first
     * showAlert.
     */
    private AlertDialog dialog;

    public AppRater(Activity activity) {
        this.activity = activity;
    }

    public void onStart() {
        if (!isMarketAvailable()) {
            return;
        }

        // Runs before the block check so a version change can clear a block set under the previous
        // version.
        resetIfNeeded();

        if (!isNeedToCheck()) {
            return;
        }

        // Counted only while not blocked, and before the alert test, so the start that reaches 6
        // is the one that alerts.
        increaseCounters();

        if (isNeedToAlert()) {
            showAlert();
        }
    }

    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.app_name);
        builder.setMessage(PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "rate_app"));
        builder.setView(createButtonPanel());

        dialog = builder.show();
    }

    private void hideAlert() {
        // Guards against clicks arriving when no dialog was shown or it is already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private View createButtonPanel() {
        View layout = activity.getLayoutInflater().inflate(R.layout.rate_dialog_button_panel, null);

        Button laterBtn = (Button)layout.findViewById(R.id.later_btn);
        laterBtn.setText(PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "later"));
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlert();
            }
        });

        Button dontRateBtn = (Button)layout.findViewById(R.id.dont_rate_btn);
        dontRateBtn.setText(PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "no_thanks"));
        dontRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockChecks();
                hideAlert();
            }
        });

        Button rateBtn = (Button)layout.findViewById(R.id.rate_btn);
        rateBtn.setText(PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "rate"));
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocking first means checks stay off even when no market app can be started.
                blockChecks();
                showRate();
                hideAlert();
            }
        });

        return layout;
    }

    private void showRate() {
        Intent intent = getMarketIntent();

        // If no activity takes the intent at this point, the failure is ignored and nothing opens.
        try {
            activity.startActivity(intent);

        } catch (ActivityNotFoundException e) {
        }
    }

    private boolean isMarketAvailable() {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the implicit intent
        // startActivity would send.
        return activity.getPackageManager().queryIntentActivities(getMarketIntent(), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    private Intent getMarketIntent() {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());

        return new Intent(Intent.ACTION_VIEW, uri);
    }

    private void resetIfNeeded() {
        if (isNeedToReset()) {
            reset();
        }
    }

    private void reset() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        editor.putInt(LAUNCH_TIMES_KEY, 0);
        editor.putBoolean(BLOCK_CHECKS_KEY, false);
        // commit writes synchronously, so the values are in place before the block and counter
        // reads that follow in onStart.
        editor.commit();
    }

    private boolean isNeedToReset() {
        SharedPreferences prefs = getSharedPreferences();

        String[] version = "4.0.8.1".split("\\.");

        if (version.length < 2) {
            return false;
        }

        String major = version[0];
        String minor = version[1];

        String shortVersion = major + "." + minor;

        // A missing stored value counts as another version, so a first run resets the (empty)
        // counters and writes the key that later upgrades compare against.
        if (shortVersion.equals(prefs.getString(LAST_VERSION_KEY, null))) {
            return false;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Storing the new version here means the next call returns false until the version changes
        // again.
        editor.putString(LAST_VERSION_KEY, shortVersion);
        editor.commit();

        return true;
    }

    private boolean isNeedToCheck() {
        SharedPreferences prefs = getSharedPreferences();

        return !prefs.getBoolean(BLOCK_CHECKS_KEY, false);
    }

    private void blockChecks() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        editor.putBoolean(BLOCK_CHECKS_KEY, true);
        editor.commit();
    }

    private SharedPreferences getSharedPreferences() {
        return activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private boolean isNeedToAlert() {
        SharedPreferences prefs = getSharedPreferences();

        int counter = prefs.getInt(LAUNCH_TIMES_KEY, 0);

        return counter > MAX_LAUNCH_TIMES;
    }

    private void increaseCounters() {
        SharedPreferences prefs = getSharedPreferences();

        SharedPreferences.Editor editor = prefs.edit();

        int counter = prefs.getInt(LAUNCH_TIMES_KEY, 0);

        editor.putInt(LAUNCH_TIMES_KEY, ++counter);
        editor.commit();
    }

}
