/*
 * Content provider that maps each URI path to the table of the same name and runs queries,
 * inserts, deletes and updates on the database from PFSQLiteOpenHelper. Writes notify observers of
 * the URI unless it carries a no_notify query parameter, and changes to effect or effectUserInfo
 * also notify the EffectFullInfo URI. applyBatch runs a batch in one transaction and notifies each
 * distinct URI once after the commit, so callers can mark single operations no_notify and still
 * get one notification per URI.
 */
package com.dalnoro.android.data.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;

public class PFContentProvider extends ContentProvider {

    /**
     * Match codes that sURIMatcher returns and that tableForUriType maps back to table names; each
     * must be distinct.
     */
    private static final int CATEGORY_LIST = 1;
    private static final int EFFECT_LIST = 2;
    private static final int CATEGORY_EFFECT_LIST = 3;
    private static final int EFFECT_EXAMPLE_LIST = 4;
    private static final int EFFECT_PROMPT_LIST = 5;
    private static final int EFFECT_PROMPT_VALUE_LIST = 6;
    private static final int EFFECT_INFO_LIST = 7;
    private static final int EFFECT_USER_INFO_LIST = 8;
    private static final int EFFECT_FULL_INFO_LIST = 9;


    /**
     * UriMatcher compares only the authority and the path, so a no_notify query parameter does not
     * change which table matches; an unknown path gives NO_MATCH.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(PFDatabaseContract.AUTHORITY, "category",
                CATEGORY_LIST);
        sURIMatcher.addURI(PFDatabaseContract.AUTHORITY, "effect",
                EFFECT_LIST);
        sURIMatcher.addURI(PFDatabaseContract.AUTHORITY, "categoryEffect",
                CATEGORY_EFFECT_LIST);
        sURIMatcher.addURI(PFDatabaseContract.AUTHORITY, "effectExample",
                EFFECT_EXAMPLE_LIST);
        sURIMatcher.addURI(PFDatabaseContract.AUTHORITY, "effectPrompt",
                EFFECT_PROMPT_LIST);
        sURIMatcher.addURI(PFDatabaseContract.AUTHORITY, "effectPromptValue",
                EFFECT_PROMPT_VALUE_LIST);
        sURIMatcher.addURI(PFDatabaseContract.AUTHORITY, "effectInfo",
                EFFECT_INFO_LIST);
        sURIMatcher.addURI(PFDatabaseContract.AUTHORITY, "effectUserInfo",
                EFFECT_USER_INFO_LIST);
        sURIMatcher.addURI(PFDatabaseContract.AUTHORITY, "effectFullInfo",
                EFFECT_FULL_INFO_LIST);
    }

    private PFSQLiteOpenHelper _sqLiteHelper;

    @Override
    public boolean onCreate() {
        _sqLiteHelper = new PFSQLiteOpenHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteQueryBuilder cursorBuilder = new SQLiteQueryBuilder();
        // An unknown URI makes tableForUriType throw IllegalArgumentException before any database
        // call.
        cursorBuilder.setTables(tableForUriType(sURIMatcher.match(uri)));
        Cursor cursor = cursorBuilder.query(_sqLiteHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registers the cursor for changes to this URI, so a notifyChange from the write methods
        // or from applyBatch tells its observers to requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Nullable
    @Override
    public String getType( @NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert( @NonNull Uri uri, @Nullable ContentValues values) {
        int uriType = sURIMatcher.match(uri);

        // CONFLICT_REPLACE deletes a row that clashes on a unique constraint and inserts the new
        // one, which lets the sync rewrite categories and effects with inserts alone.
        long id = _sqLiteHelper.getWritableDatabase().insertWithOnConflict(tableForUriType(uriType),
                null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (isNotifyNeeded(uri)) {
            getContext().getContentResolver().notifyChange(uri, null);
            notifyAdditionalUries(uriType);
        }
        // The returned URI ends in the new row id; insertWithOnConflict returns -1 on error, and
        // that value is appended as it is.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        int count = _sqLiteHelper.getWritableDatabase().delete(tableForUriType(uriType),
                selection, selectionArgs);
        if (isNotifyNeeded(uri)) {
            getContext().getContentResolver().notifyChange(uri, null);
            notifyAdditionalUries(uriType);
        }
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        int rowsUpdated = _sqLiteHelper.getWritableDatabase().update(tableForUriType(uriType), values,
                selection, selectionArgs);

        if (isNotifyNeeded(uri)) {
            getContext().getContentResolver().notifyChange(uri, null);
            notifyAdditionalUries(uriType);
        }
        return rowsUpdated;
    }

    /**
     * Notification is skipped whenever the parameter is present, whatever its value.
     */
    private boolean isNotifyNeeded(Uri uri) {
        return uri.getQueryParameter("no_notify") == null;
    }

    /**
     * EffectFullInfo has its own URI, so writes to effect or effectUserInfo notify it explicitly;
     * writes to other tables do not.
     */
    private void notifyAdditionalUries(int uriType) {
        if (uriType == EFFECT_USER_INFO_LIST || uriType == EFFECT_LIST) {
            getContext().getContentResolver().notifyChange(PFDatabaseContract.EffectFullInfo.CONTENT_URI,
                    null);
        }
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = _sqLiteHelper.getWritableDatabase();
        db.beginTransaction();

        // A set, so a batch of 40 inserts on the same URI sends a single notification for it.
        HashSet<Uri> uries = new HashSet<>();
        ContentProviderResult[] result;
        try {
            // If any operation throws, control skips setTransactionSuccessful and the notification
            // loop, so a rolled-back batch notifies no one.
            result = super.applyBatch(operations);

            for (ContentProviderOperation operation : operations) {
                uries.add(operation.getUri());
            }

            db.setTransactionSuccessful();
        } finally {
            // a throwing operation rolls the whole batch back
            db.endTransaction();
        }
        // each touched uri is notified once, after the whole batch is committed
        for (Uri uri : uries) {
            int uriType = sURIMatcher.match(uri);
            getContext().getContentResolver().notifyChange(uri, null);
            notifyAdditionalUries(uriType);
        }

        return result;
    }

    /**
     * Maps a match code to its table. Any code outside 1 to 9, including UriMatcher.NO_MATCH,
     * throws IllegalArgumentException, which query, insert, delete and update let propagate.
     */
    public String tableForUriType(int uriType) {
        switch (uriType) {
            case CATEGORY_LIST:
                return "category";
            case EFFECT_LIST:
                return "effect";
            case CATEGORY_EFFECT_LIST:
                return "categoryEffect";
            case EFFECT_EXAMPLE_LIST:
                return "effectExample";
            case EFFECT_PROMPT_LIST:
                return "effectPrompt";
            case EFFECT_PROMPT_VALUE_LIST:
                return "effectPromptValue";
            case EFFECT_INFO_LIST:
                return "effectInfo";
            case EFFECT_USER_INFO_LIST:
                return "effectUserInfo";
            case EFFECT_FULL_INFO_LIST:
                return "effectFullInfo";
            default:
                throw new IllegalArgumentException("Unknown URIType: " + uriType);
        }
    }
}
