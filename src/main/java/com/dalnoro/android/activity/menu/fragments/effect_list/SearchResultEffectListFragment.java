package com.dalnoro.android.activity.menu.fragments.effect_list;

import android.content.ContentResolver;
import android.database.Cursor;

import com.dalnoro.android.data.db.PFDatabaseContract;

/**
 * Stored effects whose title or tags contain the query; an empty query lists nothing.
 */
public class SearchResultEffectListFragment extends AbstractEffectListFragment {

    private String searchQuery = "";

    /**
     * May come before the view exists; the query is kept and used when the list is created.
     */
    public void setSearchQuery(String query) {
        searchQuery = query;
        reload();
    }

    @Override
    protected Cursor queryEffects(ContentResolver resolver, String[] projection) {
        String query = searchQuery.trim();
        if (query.length() == 0) {
            return null;
        }
        String pattern = "%" + query + "%";
        return resolver.query(
                PFDatabaseContract.EffectFullInfo.CONTENT_URI,
                projection,
                "title LIKE ? OR tags LIKE ?",
                new String[]{pattern, pattern},
                PFDatabaseContract.EffectFullInfo.COLUMN_TITLE
        );
    }
}
