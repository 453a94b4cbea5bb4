/*
 * Lists the effects of one category, taking the category key from its fragment arguments.
 */
package com.dalnoro.android.activity.menu.fragments.effect_list;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import com.dalnoro.android.data.db.PFDatabaseContract;

/**
 * The effects linked to one category in categoryEffect.
 */
public class CategoryEffectListFragment extends AbstractEffectListFragment {

    private static final String ARG_CATEGORY = "CATEGORY";

    /**
     * Keeping the key in arguments lets the fragment manager restore it when it recreates the
     * fragment, which the activity relies on.
     */
    public static CategoryEffectListFragment newInstance(String categoryKey) {
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, categoryKey);
        CategoryEffectListFragment fragment = new CategoryEffectListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The category key binds to the single placeholder and rows come back ordered by the id
     * column; a key with no links yields an empty cursor.
     */
    @Override
    protected Cursor queryEffects(ContentResolver resolver, String[] projection) {
        // The provider has no join uri; the selection reads categoryEffect in a sub-query.
        return resolver.query(
                PFDatabaseContract.EffectFullInfo.CONTENT_URI,
                projection,
                "key IN (SELECT effectKey FROM categoryEffect WHERE categoryKey = ?)",
                new String[]{getArguments().getString(ARG_CATEGORY)},
                PFDatabaseContract.EffectFullInfo.COLUMN_ID
        );
    }
}
