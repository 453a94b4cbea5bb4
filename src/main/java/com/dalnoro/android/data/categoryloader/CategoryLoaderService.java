/*
 * Runs CategoryLoader on the IntentService worker thread and reports the outcome through a local
 * broadcast. Callers start it with the static loadCategories. onHandleIntent reads the action and
 * the force flag and passes them to the instance method, which broadcasts
 * ACTION_LOAD_CATEGORIES_FINISHED with a boolean under the ACTION_LOAD_CATEGORIES_SUCCESS key.
 * IntentService handles queued intents one at a time.
 */
package com.dalnoro.android.data.categoryloader;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalnoro.android.data.DataLoadingException;

public class CategoryLoaderService extends IntentService {
    private static final String ACTION_LOAD_CATEGORIES =
            "com.dalnoro.android.data.categoryloader.action.LOAD_CATEGORIES";
    private static final String ACTION_LOAD_CATEGORIES_FORCE_PARAM =
            "com.dalnoro.android.data.categoryloader.action.LOAD_CATEGORIES.FORCE";
    public static final String ACTION_LOAD_CATEGORIES_SUCCESS =
            "com.dalnoro.android.data.categoryloader.action.LOAD_CATEGORIES.success";
    public static final String ACTION_LOAD_CATEGORIES_FINISHED =
            "com.dalnoro.android.data.categoryloader.action.LOAD_CATEGORIES.finished";

    private boolean isRunning = false;

    /**
     * The force extra is added only when true; onHandleIntent reads a missing extra as false.
     */
    public static void loadCategories(Context context, boolean force) {
        Intent starter = new Intent(context, CategoryLoaderService.class);
        starter.setAction(ACTION_LOAD_CATEGORIES);
        if (force)
            starter.putExtra(ACTION_LOAD_CATEGORIES_FORCE_PARAM, true);

        context.startService(starter);
    }

    public CategoryLoaderService() {
        super("CategoryLoaderService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isRunning) {
            isRunning = true;
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_CATEGORIES.equals(action)) {
                final boolean isForse = intent.getBooleanExtra(ACTION_LOAD_CATEGORIES_FORCE_PARAM, false);
                loadCategories(isForse);
            }
        }
        isRunning = false;
    }

    /**
     * Each intent gets a fresh loader, so its in-progress flag starts false every time. True is
     * broadcast whenever loadDataIfNeeded returns normally, including when no sync was due; only a
     * DataLoadingException gives false.
     */
    private void loadCategories(boolean force) {
        CategoryLoader loader = new CategoryLoader();
        try {
            loader.loadDataIfNeeded(getApplicationContext(), force);
            notifyResult(true);
        } catch (DataLoadingException e) {
            notifyResult(false);
            e.printStackTrace();
        }
    }

    private void notifyResult(boolean isLoadSuccess) {
        Intent intent = new Intent(ACTION_LOAD_CATEGORIES_FINISHED)
                .putExtra(ACTION_LOAD_CATEGORIES_SUCCESS, isLoadSuccess);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
