/*
 * Reads categories from the content provider into a CategoryAdapter, keeps them fresh through a
 * ContentObserver, and routes taps and the search action to other activities. queryCategories is
 * the only source of rows: it runs once in onCreate and again on every provider change. The
 * observer is registered in onCreate and unregistered in onDestroy, and AppRater is told about
 * each onStart.
 */
package com.dalnoro.android.activity.menu;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.ListRecyclerAdapter;
import com.dalnoro.android.activity.common.OnItemClickListener;
import com.dalnoro.android.activity.common.PFBaseActivity;
import com.dalnoro.android.activity.search.SearchActivity;
import com.dalnoro.android.data.db.PFDatabaseContract;
import com.dalnoro.android.util.rate.AppRater;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the stored categories in server order with their effect counts. A tap opens the
 * category's effect list; the toolbar action opens the search.
 */
public class MenuActivity extends PFBaseActivity {

    /**
     * Created once in onCreate; the observer feeds it new lists.
     */
    private CategoryAdapter adapter;
    private ContentObserver categoryObserver;
    private AppRater appRater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);
        requestPortraitForPhone();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        adapter = new CategoryAdapter(queryCategories());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // RecyclerView reports NO_POSITION for a holder whose item is gone or not yet laid
                // out, which has no item to open.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                openCategory(adapter.getItem(position));
            }
        });
        RecyclerView categoryList = (RecyclerView) findViewById(R.id.category_list);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryList.setAdapter(adapter);

        // The standard splash leaves before its sync lands, so the list follows the provider.
        categoryObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                adapter.setList(queryCategories());
            }
        };
        // With notifyForDescendants false, only notifications on the category uri itself trigger a
        // reload.
        getContentResolver().registerContentObserver(
                PFDatabaseContract.Category.CONTENT_URI, false, categoryObserver);

        appRater = new AppRater(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        appRater.onStart();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the resolver from calling into a destroyed activity and holding it
        // in memory.
        getContentResolver().unregisterContentObserver(categoryObserver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        // Other items, such as a home button, fall through to the base class.
        return super.onOptionsItemSelected(item);
    }

    private void openCategory(CategoryItem category) {
        // The same extras as SplashActivityCategoryBehaviour sends.
        Intent intent = new Intent(this, CategoryEffectListActivity.class);
        intent.putExtra("CATEGORY", category.key);
        intent.putExtra("CATEGORY_TITLE", category.name);
        startActivity(intent);
    }

    private List<CategoryItem> queryCategories() {
        List<CategoryItem> categories = new ArrayList<>();
        // Cursor indexes 0, 1 and 2 below follow this projection's order of key, name and count;
        // rows come sorted by the sort id column.
        Cursor cursor = getContentResolver().query(
                PFDatabaseContract.Category.CONTENT_URI,
                new String[]{
                        PFDatabaseContract.Category.COLUMN_KEY,
                        PFDatabaseContract.Category.COLUMN_NAME,
                        PFDatabaseContract.Category.COLUMN_COUNT
                },
                null,
                null,
                PFDatabaseContract.Category.COLUMN_SORT_ID
        );
        while (cursor.moveToNext()) {
            categories.add(new CategoryItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
        }
        // Closed only after all rows are copied into plain items, so the adapter holds no cursor.
        cursor.close();
        return categories;
    }

    /**
     * Immutable row copy: the key for the next screen, the name shown and the effect count.
     */
    private static class CategoryItem {
        final String key;
        final String name;
        final int count;

        CategoryItem(String key, String name, int count) {
            this.key = key;
            this.name = name;
            this.count = count;
        }
    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView count;

        CategoryViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.category_name);
            count = (TextView) itemView.findViewById(R.id.category_count);
        }
    }

    private static class CategoryAdapter extends ListRecyclerAdapter<CategoryViewHolder, CategoryItem> {

        CategoryAdapter(List<CategoryItem> list) {
            super(list);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches item views itself; the parent is
            // passed only so the layout's params resolve.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.menu_category_item, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, CategoryItem item) {
            holder.name.setText(item.name);
            // String.valueOf matters: setText with an int would be read as a string resource id.
            holder.count.setText(String.valueOf(item.count));
        }
    }
}
