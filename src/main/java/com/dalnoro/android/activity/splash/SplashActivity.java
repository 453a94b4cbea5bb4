/*
 * Decides, from the starting intent, whether to load category data first and which screens to open
 * afterwards. The intent's extras choose one of three SplashActivityBehaviour objects. onCreate
 * then does one of three things: it opens the behaviour's success screens at once, or it starts a
 * load and opens them without waiting, or it shows the splash layout and waits for the loader
 * service's local broadcast. CategoryLoaderResponseReceiver turns that broadcast into the success
 * screens, the failure screens or the retry view. isReceiverRegistered is kept by the register and
 * unregister calls from onCreate, onResume, onPause and startIntentsAndFinish, so the receiver is
 * held at most once.
 */
package com.dalnoro.android.activity.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.PFBaseActivity;
import com.dalnoro.android.data.categoryloader.CategoryLoaderService;

import java.util.List;

public class SplashActivity extends PFBaseActivity {

    private static final String EFFECT_ID = "EFFECT_ID";
    private static final String CATEGORY_ID = "CATEGORY_ID";

    private SplashActivityBehaviour behaviour;
    private CategoryLoaderResponseReceiver receiver = new CategoryLoaderResponseReceiver();
    private boolean isReceiverRegistered;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing SplashActivity in the task;
     * the other two factories set the same flag.
     */
    public static Intent intent(final Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The CATEGORY_ID extra makes behaviourForIntent choose the category behaviour.
     */
    public static Intent intentForCategory(final Context context, final String categoryKey) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(CATEGORY_ID, categoryKey);
        return intent;
    }

    public static Intent intentForEffect(final Context context, final String effectKey) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EFFECT_ID, effectKey);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // behaviour is set first because onResume, the retry handler and the receiver all read it.
        behaviour = behaviourForIntent(getIntent());

        // For example, with the standard behaviour and categories already stored, an update is
        // needed but waiting is not, so a background load starts and the menu opens at once.
        if (!behaviour.isNeedToUpdate()) {
            startIntentsAndFinish(behaviour.onUpdateSuccessIntents());
        } else {
            // Translations refresh on a background task that is never awaited, on both the waiting
            // and the non-waiting path.
            updateTranslations();
            if (!behaviour.isNeedToWaitForData()) {
                updateData(behaviour.isForceUpdate());
                startIntentsAndFinish(behaviour.onUpdateSuccessIntents());
            } else {
                // Only the waiting path sets a layout and keeps the activity open; the other two
                // paths finish inside onCreate.
                setContentView(R.layout.splash_activity);
                requestPortraitForPhone();
                // The receiver is registered before the load is requested, so a result that comes
                // back quickly still finds a listener.
                registerUpdateDataResultListener();
                updateData(behaviour.isForceUpdate());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A result sent while paused is lost (the broadcast is not sticky), so a load still
        // awaited (no fail view shown) is asked for again.
        boolean isResultMissed = !isReceiverRegistered && !isFinishing()
                && findViewById(R.id.no_connection).getVisibility() != View.VISIBLE;
        registerUpdateDataResultListener();
        if (isResultMissed) {
            updateData(behaviour.isForceUpdate());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, no result is delivered, so nothing is started from the background;
        // onResume asks for a load still awaited again.
        unregisterUpdateDataResultListener();
    }

    private void registerUpdateDataResultListener() {
        // onCreate and onResume both register; a second record would deliver each result twice
        // and open the next screens twice.
        if (isReceiverRegistered) {
            return;
        }
        isReceiverRegistered = true;
        IntentFilter intentFilter =
                new IntentFilter(CategoryLoaderService.ACTION_LOAD_CATEGORIES_FINISHED);
        LocalBroadcastManager
                .getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private void unregisterUpdateDataResultListener() {
        // This runs from onPause and from startIntentsAndFinish, so one instance may unregister
        // more than once.
        isReceiverRegistered = false;
        LocalBroadcastManager
                .getInstance(this).unregisterReceiver(receiver);
    }

    private void updateTranslations() {
        // The AsyncTask runs updateLocale off the main thread; nothing reads its result.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                PFApp.getApplication().getTranslationManager().updateLocale();
                return null;
            }
        }.execute();
    }

    @Override
    protected void onFailViewRetryButtonPressed() {
        // Hiding the fail view first matters: onResume's missed-result check treats a visible
        // no_connection view as "not waiting", so the retried load would otherwise not be
        // requested again after a pause.
        findViewById(R.id.no_connection).setVisibility(View.GONE);
        updateData(behaviour.isForceUpdate());
    }

    private void updateData(boolean isForceUpdate) {
        CategoryLoaderService.loadCategories(this, isForceUpdate);
    }

    private SplashActivityBehaviour behaviourForIntent(final Intent intent) {
        // An effect key takes precedence over a category key; with neither extra the standard
        // behaviour is used.
        String effectKey = intent.getStringExtra(EFFECT_ID);
        if (effectKey != null) {
            return new SplashActivityEffectBehaviour(this, effectKey);
        }

        String categoryKey = intent.getStringExtra(CATEGORY_ID);
        if (categoryKey != null) {
            return new SplashActivityCategoryBehaviour(this, categoryKey);
        }

        return new SplashActivityStandardBahaviour(this);
    }

    private void startIntentsAndFinish(List<Intent> intents) {
        // Intents start in list order, so for the category success list [menu, category] the
        // category screen ends on top of the menu.
        for (Intent intent : intents) {
            startActivity(intent);
        }
        // A load asked for again at resume may answer too; only the first answer is acted on.
        unregisterUpdateDataResultListener();
        finish();
    }

    private class CategoryLoaderResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default is true, so a broadcast without the success extra counts as a successful
            // load.
            boolean success = intent.getBooleanExtra(
                    CategoryLoaderService.ACTION_LOAD_CATEGORIES_SUCCESS, true);
            if (success) {
                startIntentsAndFinish(behaviour.onUpdateSuccessIntents());
            } else {
                if (behaviour.isRetryOnFailure()) {
                    // The activity stays open and nothing is started; a new load comes from
                    // onFailViewRetryButtonPressed.
                    showFailView();
                } else {
                    startIntentsAndFinish(behaviour.onUpdateFailureIntents());
                }
            }
        }
    }
}
