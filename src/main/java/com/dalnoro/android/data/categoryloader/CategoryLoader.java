/*
 * Brings the local category and effect tables in line with the server lists. loadDataIfNeeded uses
 * the stored last-sync time to decide whether to run. loadData then collects the category
 * operations, adds effect operations only when some category is newer than the stored last-update
 * date, and applies everything as one content-provider batch. Local key sets, read before the
 * server calls, show which rows to delete. The stored last-update date moves only after the batch
 * succeeds, so the effect step still compares against the previous value during the same run.
 */
package com.dalnoro.android.data.categoryloader;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnoro.android.data.DataLoadingException;
import com.dalnoro.android.data.PFSettings;
import com.dalnoro.android.data.db.PFDatabaseContract;
import com.dalnoro.android.data.model.json.CategoryJson;
import com.dalnoro.android.data.model.json.EffectJson;
import com.dalnoro.android.data.server.ServerAccessor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

class CategoryLoader {
    /**
     * Minimum age of the last sync before an unforced run: 1000 ms × 5 × 3600 = 18,000,000 ms,
     * which is five hours.
     */
    public static final int EFFECTS_UPDATE_TIME = 1000 * 5 * 3600;

    /**
     * Guards against overlapping runs, but it belongs to this instance, so it only blocks calls
     * made on the same loader.
     */
    private boolean loadInProgress = false;

    public void loadDataIfNeeded(Context context, boolean force) throws DataLoadingException {
        // The check and the set happen under one lock, so two threads cannot both see false and
        // both start loading.
        synchronized (this) {
            if (loadInProgress)
                return;
            loadInProgress = true;
        }
        try {
            System.out.println("Start sync");

            Date lastSyncDate = PFSettings.getInstance().getLastSyncDate();
            // Example: with the last sync two hours ago and force false, the age is 7,200,000 ms,
            // which is not above the limit, so nothing loads; a missing date always loads.
            if (force || lastSyncDate == null
                || (new Date().getTime() - lastSyncDate.getTime()) > EFFECTS_UPDATE_TIME) {
                System.out.println("Perform sync");
                loadData(context);
            }

            System.out.println("End sync");
        } finally {
            // Also reset when loading throws, so a later call on this instance loads again.
            loadInProgress = false;
        }
    }

    /**
     * The category and effect operations go into one batch, so they are applied together. A
     * RemoteException or OperationApplicationException is only printed before returning, which
     * leaves both stored dates unchanged, so a later call is not held back by the five-hour limit.
     */
    private void loadData(Context context) throws DataLoadingException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        CategoryLoadingResult result = prepareLoadCategoriesOperations(context);
        operations.addAll(result.operations);


        if (result.isAnyCategoryUpdated) {
            operations.addAll(getLoadEffectsOperations(context));
        }

        try {
            context.getContentResolver().applyBatch(PFDatabaseContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            return;
        }
        // The new last-update date is stored only after the batch is applied, and only if a
        // category moved it forward.
        if (result.isAnyCategoryUpdated) {
            PFSettings.getInstance().setLastUpdatedDate(result.lastUpdateDate);
        }
        PFSettings.getInstance().setLastSyncDate(new Date());
    }

    /**
     * Local keys are read before the fetch, so each key the server returns can be struck off and
     * the rest deleted. Each server category becomes an insert, with sortID set to its position in
     * the server list (first 0, second 1, and so on). lastUpdateNew keeps the newest server date
     * that is later than the stored one: with stored T5 and categories dated T3, T7 and T6, it
     * ends at T7 and the flag is true. With no stored date, every category counts as updated.
     */
    private CategoryLoadingResult prepareLoadCategoriesOperations(Context context) throws DataLoadingException {
        System.out.println("Starr cats");

        HashSet<String> allCategories = getAllCategoryKeys(context);
        List<CategoryJson> loadResult = ServerAccessor.getInstance().loadCategoryList();

        // A null list throws after the exception is reported to Crashlytics, so loadData applies
        // nothing and the sync date stays as it was.
        if (loadResult == null) {
            DataLoadingException ex = new DataLoadingException("No categories loaded");
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }

        System.out.println("Mid cats");
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        int sortID = 0;
        Date lastUpdate = PFSettings.getInstance().getLastUpdatedDate();
        Date lastUpdateNew = lastUpdate;
        boolean isAnyCategoryUpdated = false;
        for (CategoryJson catJson : loadResult) {
            ContentValues values = catJson.contentValues();
            values.put("sortID", sortID);
            // The provider inserts with CONFLICT_REPLACE, so a category that clashes on a unique
            // column replaces the old row instead of failing.
            operations.add(ContentProviderOperation.newInsert(
                    PFDatabaseContract.noNotifyUri(PFDatabaseContract.Category.CONTENT_URI))
                    .withValues(values).build());
            if (lastUpdate == null || lastUpdate.compareTo(catJson.getLastUpdate()) < 0) {
                if (lastUpdateNew == null || lastUpdateNew.compareTo(catJson.getLastUpdate()) < 0)
                    lastUpdateNew = catJson.getLastUpdate();
                isAnyCategoryUpdated = true;
            }
            allCategories.remove(catJson.getKey());
            sortID++;
        }

        // categories that the server no longer returns are removed
        for (String catKey : allCategories) {
            operations.add(ContentProviderOperation.newDelete(
                    PFDatabaseContract.noNotifyUri(PFDatabaseContract.Category.CONTENT_URI))
                    .withSelection("key = ?",
                            new String[]{catKey}).build());
        }
        System.out.println("End cats");
        return new CategoryLoadingResult(isAnyCategoryUpdated, operations, lastUpdateNew);
    }

    /**
     * Builds the effect operations for the batch. lastUpdate is the date stored by the previous
     * successful sync, so only effects newer than it are written again, or all effects when it is
     * null. For each written effect, the category links are deleted and reinserted from the server
     * data, which drops links the server no longer lists, and its effectInfo rows are deleted.
     * Effects whose keys the server no longer lists are deleted.
     */
    private ArrayList<ContentProviderOperation> getLoadEffectsOperations(Context context) throws DataLoadingException {
        System.out.println("Start effects");
        final HashSet<String> allEffectKeys = getAllEffectKeys(context);

        List<EffectJson> loadResult = ServerAccessor.getInstance().loadEffectList();

        long startTime = System.currentTimeMillis();

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        System.out.println("Mid effects");
        Date lastUpdate = PFSettings.getInstance().getLastUpdatedDate();

        for (EffectJson effectJson : loadResult) {
            // Membership is read before the removal, because removing the key marks it as still on
            // the server and would hide whether it had been stored.
            boolean isStoredLocally = allEffectKeys.contains(effectJson.getKey());
            allEffectKeys.remove(effectJson.getKey());
            if (lastUpdate == null || lastUpdate.compareTo(effectJson.getLastUpdate()) < 0) {
                ContentValues values = effectJson.contentValues(context);
                operations.add(ContentProviderOperation.newInsert(
                        PFDatabaseContract.noNotifyUri(PFDatabaseContract.Effect.CONTENT_URI))
                        .withValues(values).build());

                // On the first sync, when no date is stored, no user info row is added here.
                if (lastUpdate != null && !isStoredLocally) {
                    // Only a key that was not in the local table before this sync gets a row, so
                    // the user info of a known effect stays as it was.
                    ContentValues userInfoValues = effectJson.contentValuesForUserInfo(context, !isStoredLocally);
                    operations.add(ContentProviderOperation.newInsert(
                            PFDatabaseContract.noNotifyUri(PFDatabaseContract.EffectUserInfo.CONTENT_URI))
                            .withValues(userInfoValues).build());
                }

                operations.add(ContentProviderOperation.newDelete(
                        PFDatabaseContract.noNotifyUri(PFDatabaseContract.CategoryEffect.CONTENT_URI))
                        .withSelection("effectKey = ?", new String[]{effectJson.getKey()})
                        .build());

                for (ContentValues catEffectValue : effectJson.contentValuesForCategoryEffects()) {
                    operations.add(ContentProviderOperation.newInsert(
                            PFDatabaseContract.noNotifyUri(
                                    PFDatabaseContract.CategoryEffect.CONTENT_URI))
                            .withValues(catEffectValue).build());
                }

                operations.add(ContentProviderOperation.newDelete(
                        PFDatabaseContract.noNotifyUri(PFDatabaseContract.EffectInfo.CONTENT_URI))
                        .withSelection("effectKey = ?", new String[]{effectJson.getKey()})
                        .build());
            }
        }

        // Keys left in the set were stored locally but missing from the server list, whatever
        // their dates.
        for (String key : allEffectKeys) {
            operations.add(ContentProviderOperation.newDelete(
                    PFDatabaseContract.noNotifyUri(PFDatabaseContract.Effect.CONTENT_URI))
                    .withSelection("key = ? ",
                            new String[]{key}).build());
        }

        System.out.println("Mid 2 effects");
        // Not applied here: loadData applies these after the category operations, in one batch.

        long time = System.currentTimeMillis() - startTime;

        System.out.println("End effects " + time);
        return operations;
    }

    private HashSet<String> getAllCategoryKeys(Context context) {
        return getAllValues(context, PFDatabaseContract.Category.CONTENT_URI,
                "key");
    }

    private HashSet<String> getAllEffectKeys(Context context) {
        return getAllValues(context, PFDatabaseContract.Effect.CONTENT_URI,
                "key");
    }

    /**
     * Returns the distinct values of one column across all rows; a null cursor gives an empty set.
     * On an empty cursor, moveToFirst leaves it after the last row, so the loop does not run.
     */
    private HashSet<String> getAllValues(Context context, Uri uri, String columnKey) {
        HashSet<String> result = new HashSet<>();

        Cursor cursor = context.getContentResolver().query(uri, new String[]{columnKey},
                null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(cursor.getString(cursor.getColumnIndex(columnKey)));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Holds the category operations, whether any category is newer than the stored date, and the
     * newest date seen; that date keeps the stored value, possibly null, when no category was
     * newer.
     */
    private static class CategoryLoadingResult {
        public boolean isAnyCategoryUpdated;
        public List<ContentProviderOperation> operations;
        public Date lastUpdateDate;

        public CategoryLoadingResult(boolean isAnyCategoryUpdated, List<ContentProviderOperation> operations, Date lastUpdateDate) {
            this.isAnyCategoryUpdated = isAnyCategoryUpdated;
            this.operations = operations;
            this.lastUpdateDate = lastUpdateDate;
        }
    }
}
