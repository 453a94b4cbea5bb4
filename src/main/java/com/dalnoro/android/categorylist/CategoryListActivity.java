/*
 * Shows the category list screen. The list comes from saved state or, failing that, from the
 * launching intent, and onResume either shows the kept list or, when no load time is known or it
 * is more than 30 minutes old, clears the view and starts a CategoryListLoader. The loader answers
 * through onLoadingComplete, which stores the list, restarts the 30-minute window and refills the
 * view, or through onLoadingError, which offers retry or close. The list and its load time survive
 * recreation through onSaveInstanceState and restoreInstanceState, which must use the same keys.
 */
package com.dalnoro.android.categorylist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalnoro.android.R;
import com.dalnoro.android.categorylist.obj.Category;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.tasks.CategoryListLoader;
import com.dalnoro.android.search.SearchActivity;
import com.dalnoro.android.util.Util;

import java.util.ArrayList;
import java.util.Date;

public class CategoryListActivity extends PFActivity implements CategoryListLoader.Callback {
	public static final String EXTRAS_CATEGORY_LIST = "categoryList";

	private ArrayList<Category> _categoryList;
	private Date 				_categoryLoadDate;
	private View				_loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);

		if(savedInstanceState != null){
			restoreInstanceState(savedInstanceState);
		}
		// The intent extra is used only when restored state gave no list. Setting the date to now
		// makes the passed list count as fresh for 30 minutes, so onResume shows it without a
		// reload. A missing extra leaves the list null while the date is still set, so the view
		// shows no rows until that window passes.
		if(_categoryList == null){
			_categoryList 			= getIntent().getParcelableArrayListExtra(EXTRAS_CATEGORY_LIST);
            _categoryLoadDate		= new Date();
		}

		setContentViewWithAd(R.layout.category_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_topbar_logo);
	}
	
	@Override
	protected void onResume() {
        super.onResume();

		setTitleText(getString(R.string.categorylist_title), null, false);

		// Looked up on every resume because the loader callbacks and the retry button later show
		// or hide this view.
		_loadingView = findViewById(R.id.loading);

		// Only the old UI's custom title has the search icon.
		ImageView titleBarSearchIconView = (ImageView) findViewById(R.id.titlebar_searchicon);
		if (titleBarSearchIconView != null) {
        titleBarSearchIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryListActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
		}

		CategoryListView categoryListView = (CategoryListView) findViewById(R.id.categoryList);

        // With a load 20 minutes ago, 20 > 30 is false and the kept list is shown. At 31 minutes
        // the list is reloaded. A null date, as after restoring a saved time of 0, always reloads.
        if(_categoryLoadDate == null || Util.getMinutesBetween(_categoryLoadDate.getTime(), System.currentTimeMillis()) > 30){ //every 30min to reload
            _loadingView.setVisibility(View.VISIBLE);

            // The old rows are cleared while the loader runs, because the adapter reports a count
            // of 0 for a null list.
            categoryListView.setCategoryList(null);
            if(categoryListView.getAdapter() != null)
                ((BaseAdapter)categoryListView.getAdapter()).notifyDataSetChanged();

            // This activity is the loader's callback, so the result arrives in onLoadingComplete
            // or onLoadingError.
            new CategoryListLoader(this, this).start();
        }else{
            categoryListView.setCategoryList(_categoryList);

            if(categoryListView.getAdapter() != null)
                ((BaseAdapter)categoryListView.getAdapter()).notifyDataSetChanged();
        }

		reloadAd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, getResources().getString(R.string.menu_about));
		item.setIcon(getResources().getDrawable(R.drawable.icon_about));
		item = menu.add(Menu.NONE, MENU_FAQ, Menu.NONE, getResources().getString(R.string.menu_faq));
		item.setIcon(getResources().getDrawable(R.drawable.icon_help));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids MENU_ABOUT and MENU_FAQ must match the ids given in onCreateOptionsMenu.
		if(item.getItemId() == MENU_ABOUT){
			onMenuAboutSelected();
		}else if(item.getItemId() == MENU_FAQ){
			onMenuFAQSelected();
		}

		// The base class still receives every item after the about and FAQ handling here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLoadingError(final String error, final int errorResId){
		// The dialog and the loading view are touched inside a Runnable posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                if(_loadingView != null)
                    _loadingView.setVisibility(View.INVISIBLE);

                // The message is the error text and the title is the resource id. Because the
                // dialog cannot be cancelled, the user must choose between retry, which shows the
                // loading view and starts a new loader, and close.
                new AlertDialog.Builder(CategoryListActivity.this)
                        .setMessage(error)
                        .setTitle(errorResId)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                _loadingView.setVisibility(View.VISIBLE);

                                new CategoryListLoader(CategoryListActivity.this, CategoryListActivity.this).start();
                            }
                        })
                        .setCancelable(false)
                        .setNegativeButton(R.string.close, new Util.FinishOnCloseListener(CategoryListActivity.this))
                        .show();
			}
		});
	}

	@Override
	public void onLoadingComplete(ArrayList<Category> categoryList) {
		_loadingView.setVisibility(View.INVISIBLE);

		_categoryList = categoryList;
		// This restarts the 30-minute reload window that onResume checks.
		_categoryLoadDate = new Date();
		CategoryListView categoryListView = (CategoryListView) findViewById(R.id.categoryList);
		categoryListView.setCategoryList(_categoryList);

		if(categoryListView.getAdapter() != null)
			((BaseAdapter)categoryListView.getAdapter()).notifyDataSetChanged();
	}

    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent(CategoryListActivity.this, SearchActivity.class);
        startActivity(intent);

        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match restoreInstanceState. Its text is the same as EXTRAS_CATEGORY_LIST,
        // but it is written out here as a literal.
        outState.putParcelableArrayList("categoryList", _categoryList);
        // A time of 0 stands for "no load date" and is mapped back to null on restore.
        outState.putLong("categoryLoadTime", _categoryLoadDate != null ? _categoryLoadDate.getTime() : 0);

        super.onSaveInstanceState(outState);
    }

    private void restoreInstanceState(Bundle inState) {
        _categoryList		= inState.getParcelableArrayList("categoryList");

        long categoryLoadTimeL = inState.getLong("categoryLoadTime");
        // getLong gives 0 when the key is absent, so a missing or zero time becomes null and makes
        // onResume reload.
        _categoryLoadDate	= categoryLoadTimeL != 0 ? new Date(categoryLoadTimeL) : null;
    }
}
