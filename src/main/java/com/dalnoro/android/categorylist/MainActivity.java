/*
 * Hosts the main screen, a ViewPager with four pages: categories, most recent, favorites and
 * popular. onCreate first runs app initialisation in an AsyncHelper. When that closes with OK
 * while the activity is active, it builds the pages and loads the config in an AsyncTask. It then
 * starts a CategoryListLoader, which reports back through onLoadingComplete or onLoadingError. The
 * load time is kept across resumes and saved state so that onResume can reload categories once
 * they are more than 30 minutes old. The selected tab is stored in default shared preferences and
 * restored on the next launch.
 */
package com.dalnoro.android.categorylist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SearchView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.categorylist.obj.Category;
import com.dalnoro.android.categorylist.obj.PageView;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.tasks.CategoryListLoader;
import com.dalnoro.android.list.EffectsListView;
import com.dalnoro.android.obj.Config;
import com.dalnoro.android.search.SearchActivity;
import com.dalnoro.android.util.AsyncHelper;
import com.dalnoro.android.util.GoogleAnalyticsHelper;
import com.dalnoro.android.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the CategoryListLoader callback, so the category page's contents always
 * arrive through onLoadingComplete or onLoadingError below.
 */
public class MainActivity extends PFActivity implements CategoryListLoader.Callback {


    /**
     * Shared-preferences key for the last selected pager tab, written by saveSelectedPage and read
     * by restoreSelectedPage.
     */
    private static final String SELECTED_PAGE = "SELECTED_PAGE";
    /**
     * True until the first onResume finishes, so that the resume right after onCreate does not
     * start a second category load beside the one started by the init chain.
     */
    private boolean _afterCreate = true;
    private ArrayList<Category> _categoryList;
    private CategoryListView _categoryListView;
    /**
     * Time of the last successful category load; null means never loaded, which makes
     * reloadCategoryListIfNecessary treat the list as stale.
     */
    private Date _categoryLoadDate;
    private EffectsListView popularListView;
    private EffectsListView mostRecentListView;
    private EffectsListView favoritesEffectListView;
    private PageView _categoriesPage;
    private AsyncHelper _asyncInit;
    private ViewPagerAdapter _viewPagerAdapter;
    private MenuItem _searchItem;


    @Override
    public void onLoadingError(final String error, final int errorResId) {
        // Wrapped in runOnUiThread because the loader may report from a worker thread, and views
        // and dialogs must be touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideCommonLoading();
                _categoriesPage.hideLoading();
                // The int errorResId is passed to setTitle, so it is resolved as a string resource
                // id.
                Dialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setMessage(error)
                        .setTitle(errorResId)
                        .setPositiveButton(R.string.retry, new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Retry empties the category list view before restarting the
                                // loader, so it shows the loading state rather than stale rows.
                                if (_categoryListView != null)
                                    _categoryListView.setCategoryList(null, MainActivity.this);
                                _categoriesPage.showLoading();
                                new CategoryListLoader(MainActivity.this, MainActivity.this).start();
                            }
                        })
                        .setCancelable(false)
                        .setNegativeButton(R.string.close, new Util.FinishOnCloseListener(MainActivity.this))
                        .create();
                // The dialog is built on every error but only shown while the activity is active,
                // so an error that arrives after the activity has paused is dropped without
                // showing a dialog.
                if (_isActivityActive)
                    dialog.show();
            }
        });
    }

    private void showCommonLoading() {
        findViewById(R.id.commonLoading).setVisibility(View.VISIBLE);
    }


    private void hideCommonLoading() {
        findViewById(R.id.commonLoading).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadingComplete(ArrayList<Category> categoryList) {
        // Stamping the load time here is what the 30-minute staleness check in
        // reloadCategoryListIfNecessary measures against.
        _categoryLoadDate = new Date();
        _categoryList = categoryList;

        hideCommonLoading();
        _categoriesPage.hideLoading();
        _categoryListView.setCategoryList(categoryList, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true, true);
        // Restores the cached category list and load time before any UI exists; a zero saved time
        // comes back as null (see restoreInstanceState).
        if (savedInstanceState != null)
            restoreInstanceState(savedInstanceState);

        // With the new UI the action bar is configured before the content view is set; the old UI
        // instead sets a custom title layout after it.
        if (PFApp.getApp().isNewUiEnabled()) {
            initActionBar();
            setContentViewWithAd(R.layout.main_activity);
        } else {
            setContentViewWithAd(R.layout.main_activity);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_topbar_logo);
        }


        showCommonLoading();

        _asyncInit = new AsyncHelper(this) {

            @Override
            protected boolean doActions() {
                if (PFApp.getApp() != null && !PFApp.getApp().isInited())
                    PFApp.getApp().init(MainActivity.this);
                return true;
            }

            @Override
            public void onClose(boolean isOkPressed) {
                // UI is built only when the helper was not cancelled and OK was pressed; if the
                // activity is no longer active, the helper is cancelled instead of touching views.
                if (!_cancelFlag && isOkPressed) {
                    if (_isActivityActive) {
                        initUI();
                        startSplashFunctionality();
                    } else {
                        cancel();
                    }
                }
            }

        };

        _asyncInit.start();
    }

    @Override
    protected void onClickContinueWhenWarningAboutMobileNetwork() {
        // Restarts the same init helper once the user accepts the mobile-network warning, so the
        // flow resumes from app initialisation.
        _asyncInit.start();
    }

    /**
     * Order matters: initCategoriesPage must run before initViewPager, because getPages adds
     * _categoriesPage and would otherwise hand the adapter a null page.
     */
    private void initUI() {
        settingPagerTitleStrip();
        initCategoriesPage();
        initViewPager();
    }

    private void startSplashFunctionality() {
        loadConfigAndCategories();
    }

    private void loadConfigAndCategories() {
        // loadConfig runs off the UI thread. onPostExecute runs back on it, refreshes the ad, and
        // only then starts the category load, so categories always load after the config.
        new AsyncTask<Void, Void, Config>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showCommonLoading();
            }

            @Override
            protected Config doInBackground(Void... voids) {
                return MainActivity.this.loadConfig();
            }

            @Override
            protected void onPostExecute(final Config config) {
                MainActivity.this.refreshAd();

                _categoriesPage.showLoading();
                new CategoryListLoader(MainActivity.this, MainActivity.this).start();
            }
        }.execute();
    }

    private void settingPagerTitleStrip() {
        PagerTabStrip pagerTitleStrip = (PagerTabStrip) findViewById(R.id.pagerTitleStrip);
        pagerTitleStrip.setTabIndicatorColorResource(R.color.new_effect);
        pagerTitleStrip.setTextColor(Color.parseColor("#666666"));
    }

    private void initViewPager() {
        final List<PageView> pages = getPages();

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        _viewPagerAdapter = new ViewPagerAdapter(this, pages);
        viewPager.setAdapter(_viewPagerAdapter);
        // Opens on the saved tab; with nothing saved the default is 1, which by the order in
        // getPages is the most-recent page.
        viewPager.setCurrentItem(restoreSelectedPage());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // no op
            }

            @Override
            public void onPageSelected(int i) {
                // Every tab change is persisted and reported to analytics with the index as a
                // string, e.g. selecting favorites sends "2".
                saveSelectedPage(i);
                GoogleAnalyticsHelper.getInstance(MainActivity.this).trackTabChanged(i + "");
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // no op
            }
        });
    }

    public void saveSelectedPage(int page) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SELECTED_PAGE, page);
        // commit writes synchronously, so the saved tab is on disk before the call returns.
        editor.commit();
    }

    public int restoreSelectedPage() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getInt(SELECTED_PAGE, 1);
    }


    private void initActionBar() {
        final ActionBarHelper actionBarHelper = new ActionBarHelper(this);
        actionBarHelper.setDisplayShowCustom();
        actionBarHelper.setDisplayHomeAsUpEnabled(false);
        actionBarHelper.setCustomView(R.layout.action_bar);
        actionBarHelper.setDisplayShowCustomEnabled(true);
        actionBarHelper.show();

    }

    /**
     * The list order fixes the tab indexes: 0 categories, 1 most recent, 2 favorites, 3 popular.
     * The home button, the default tab and the analytics labels all depend on it.
     */
    private List<PageView> getPages() {
        List<PageView> pages = new ArrayList<PageView>();
        pages.add(_categoriesPage);
        pages.add(getMostResentPage());
        pages.add(getFavoritesPage());
        pages.add(getPopularPage());
        return pages;
    }

    private PageView getPopularPage() {
        PageView popularPage = new PageView(this, PageView.Type.POPULAR);
        // Each effects list view registers with the app's favorites helper so that changes to the
        // favorite count reach it; onDestroy unregisters the same three views.
        popularListView = new EffectsListView(this);
        if (PFApp.getApp() != null && PFApp.getApp().getFavHelper() != null)
            PFApp.getApp().getFavHelper().registerOnChangeCountObserver(popularListView);

        popularPage.setListView(popularListView);
        return popularPage;
    }


    private PageView getMostResentPage() {
        PageView mostRecentPage = new PageView(this, PageView.Type.MOST_RECENT);
        mostRecentListView = new EffectsListView(this);
        if (PFApp.getApp() != null && PFApp.getApp().getFavHelper() != null)
            PFApp.getApp().getFavHelper().registerOnChangeCountObserver(mostRecentListView);

        mostRecentPage.setListView(mostRecentListView);
        return mostRecentPage;
    }

    private PageView getFavoritesPage() {
        PageView favoritesPage = new PageView(this, PageView.Type.FAVORITES);
        favoritesEffectListView = new EffectsListView(this);
        // Unlike the other effect pages, the favorites page starts with its loading indicator
        // hidden.
        favoritesPage.hideLoading();
        if (PFApp.getApp() != null && PFApp.getApp().getFavHelper() != null)
            PFApp.getApp().getFavHelper().registerOnChangeCountObserver(favoritesEffectListView);

        favoritesPage.setListView(favoritesEffectListView);
        return favoritesPage;
    }




    private void initCategoriesPage() {
        // The categories page starts in the loading state; the indicator is cleared by
        // onLoadingComplete or onLoadingError.
        _categoriesPage = new PageView(this, PageView.Type.CATEGORIES);
        _categoriesPage.showLoading();

        _categoryListView = new CategoryListView(this);
        _categoriesPage.setListView(_categoryListView);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The three list-view observers and the favorites page's observer are removed here.
        if (PFApp.getApp() != null && PFApp.getApp().getFavHelper() != null) {
            PFApp.getApp().getFavHelper().unregisterOnChangeCountObserver(popularListView);
            PFApp.getApp().getFavHelper().unregisterOnChangeCountObserver(mostRecentListView);
            PFApp.getApp().getFavHelper().unregisterOnChangeCountObserver(favoritesEffectListView);
            if (_viewPagerAdapter != null)
                _viewPagerAdapter.unregisterObserver(PFApp.getApp().getFavHelper());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Null when the activity is resumed before onCreate has built the init helper; otherwise
        // the helper is given the chance to restore itself.
        if (_asyncInit != null) {
            _asyncInit.restore();
        }

        if (PFApp.getApp().isNewUiEnabled()) {
            // With the new UI the title text is cleared and any expanded search view is collapsed,
            // so returning from SearchActivity shows the plain action bar.
            setTitleText(null, null, false);
            collapseSearch();
        } else {
            setTitleText(this.getString(R.string.categorylist_title), null, false);
        }

        // wire icon click
        ImageView titleBarSearchIconView = (ImageView) findViewById(R.id.titlebar_searchicon);
        if (titleBarSearchIconView != null) {
            titleBarSearchIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null token opens SearchActivity with no initial query.
                    startSearchActivity(null);
                }
            });
        }

        reloadCategoryListIfNecessary();


        reloadAd();

        // Cleared only after the first resume, so every later resume may trigger a reload.
        _afterCreate = false;
    }

    private void reloadCategoryListIfNecessary() {
        // Reloads only after the first resume and only if the list was never loaded or
        // Util.getMinutesBetween reports more than 30 minutes; e.g. a list 31 minutes old reloads,
        // one 30 minutes old does not.
        if (_categoryListView != null &&
                !_afterCreate && (
                _categoryLoadDate == null ||
                        Util.getMinutesBetween(_categoryLoadDate.getTime(), System.currentTimeMillis()) > 30)) {
            _categoryListView.setCategoryList(null, this);
            _categoriesPage.showLoading();
            new CategoryListLoader(this, this).start();
        }
    }

    private void collapseSearch() {
        // _searchItem is set only by SearchViewHelper, that is only with the new UI and after the
        // options menu is created; before then this does nothing.
        if (_searchItem != null)
            new ActionBarHelper(this)
                    .collapseActionView(_searchItem);
    }

    protected void startSearchActivity(String searchToken) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(SearchActivity.TOKEN, searchToken);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (PFApp.getApp().isNewUiEnabled()) {
            SearchViewHelper searchViewHelper = new SearchViewHelper();
            searchViewHelper.onCreateOptionMenu(menu);
        }

        // The ids MENU_ABOUT and MENU_FAQ are matched in onOptionsItemSelected.
        MenuItem item = menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, getResources().getString(R.string.menu_about));
        item.setIcon(getResources().getDrawable(R.drawable.icon_about));

        item = menu.add(Menu.NONE, MENU_FAQ, Menu.NONE, getResources().getString(R.string.menu_faq));
        item.setIcon(getResources().getDrawable(R.drawable.icon_help));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        if (item.getItemId() == MENU_ABOUT) {
            onMenuAboutSelected();
            res = super.onOptionsItemSelected(item);
        } else if (item.getItemId() == MENU_FAQ) {
            onMenuFAQSelected();
            res = super.onOptionsItemSelected(item);
        } else if (item.getItemId() == android.R.id.home) {
            ViewPager viewPagerLayout = (ViewPager) findViewById(R.id.viewPager);
            // The home button jumps back to tab 0, the categories page.
            viewPagerLayout.setCurrentItem(0);
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public boolean onSearchRequested() {
        // Opens SearchActivity without a token; returning false tells the framework that no search
        // UI of its own was started.
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("categoryList", _categoryList);
        // A missing load time is stored as 0, which restoreInstanceState maps back to null.
        outState.putLong("categoryLoadTime", _categoryLoadDate != null ? _categoryLoadDate.getTime() : 0);
        super.onSaveInstanceState(outState);
    }

    private void restoreInstanceState(Bundle inState) {
        _categoryList = inState.getParcelableArrayList("categoryList");
        long categoryLoadTimeL = inState.getLong("categoryLoadTime");
        _categoryLoadDate = categoryLoadTimeL != 0 ? new Date(categoryLoadTimeL) : null;
    }

    /**
     * Inner class so it can reach the activity's menu inflater, resources and _searchItem; used
     * only with the new UI.
     */
    class SearchViewHelper {

        public void onCreateOptionMenu(Menu menu) {
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_main_activity, menu);
            // Keeps the search item in the activity field so that collapseSearch can fold it up
            // later.
            _searchItem = menu.findItem(R.id.search);
            SearchView _searchView = (SearchView) _searchItem.getActionView();
            _searchView.setQueryHint(getString(R.string.menu_hint_search));
            _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    startSearchActivity(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }
    }
}
