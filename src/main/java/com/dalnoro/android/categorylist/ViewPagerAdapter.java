/*
 * Supplies the main screen's ViewPager with a fixed list of PageViews and loads each page's
 * contents lazily the first time the pager instantiates it. Most-recent and popular pages fetch
 * their effects through a FilteredEffectsLoader and fill their list view on the UI thread. The
 * favorites page is built from a FavoritesCategory and kept up to date by an observer registered
 * with the app's favorites helper. The categories page is filled by the activity, so here it only
 * has its loading indicator hidden. destroyItem only detaches a view, so a page that comes back
 * reuses the same PageView and is not reloaded once its list has a category.
 */
package com.dalnoro.android.categorylist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.categorylist.obj.CommonCategory;
import com.dalnoro.android.categorylist.obj.FavoritesCategory;
import com.dalnoro.android.categorylist.obj.FavoritesHelper;
import com.dalnoro.android.categorylist.obj.PageView;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.tasks.FilteredEffectsLoader;
import com.dalnoro.android.list.EffectListAdapter;
import com.dalnoro.android.list.EffectsListView;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.util.Util;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<PageView> pages;
    private PFActivity activity;
    /**
     * Only the observer from the latest favorites setup is kept; the activity removes it in
     * onDestroy through unregisterObserver.
     */
    private FavoritesHelper.OnChangeCountObserver favoritesObserver;

    public ViewPagerAdapter(PFActivity activity, List<PageView> pages) {
        this.activity = activity;
        this.pages = pages;
    }

    public List<PageView> getPages() {
        return pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager calls this again for a page it scrolled away from and destroyed. The
        // isSetCategory guards in the loaders stop a page whose list already has a category from
        // loading again.
        final PageView pageView = pages.get(position);
        switch (pageView.getType()) {
            case CATEGORIES:
                pageView.hideLoading();
                break;
            case MOST_RECENT:
                startLoadMostRecent(pageView);
                break;

            case FAVORITES:
                loadFavorite(pageView);
                break;

            case POPULAR:
                startLoadPopular(pageView);
                break;
        }
        container.addView(pageView);
        // Returns the page view itself as the key object, which is why isViewFromObject can
        // compare with equals.
        return pages.get(position);
    }

    private void loadFavorite(final PageView pageView) {
        // Runs the setup only once per list view. After init assigns the favorites category, a
        // later instantiation skips straight to re-adding the view.
        if (!((EffectsListView) pageView.getListView()).isSetCategory()) {
            final FavoritesCategory favoritesCategory = new FavoritesCategory();
            ((EffectsListView) pageView.getListView()).init(activity, favoritesCategory);
            final EffectListAdapter adapter = ((EffectsListView) pageView.getListView()).getEffectListAdapter();
            pageView.hideLoading();
            if (pageView.getListView().getCount() == 1) {
                pageView.showNoEffects();
            } else {
                pageView.hideNoEffects();
            }

            // Receives the full favorites list on every count change and refreshes the category
            // and adapter. It stays registered until the activity calls unregisterObserver.
            favoritesObserver = new FavoritesHelper.OnChangeCountObserver() {
                @Override
                public void onChangeCount(List<Effect> effects) {
                    // Keeps the category's effect list in step with the adapter so the list view
                    // and the category agree after each change.
                    favoritesCategory.setEffectList(effects);
                    if (effects.size() == 0) {
                        pageView.hideLoading();
                        pageView.showNoEffects();
                    } else {
                        pageView.hideNoEffects();
                    }
                    if (adapter != null) {
                        adapter.setElements(effects);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A multi-column adapter is reassigned to the list view so that it
                                // lays out again; a single-column one only needs
                                // notifyDataSetChanged.
                                if (adapter.getColumnNumber() > 1)
                                    pageView.getListView().setAdapter(adapter);
                                else
                                    adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            };
            PFApp.getApp().getFavHelper().registerOnChangeCountObserver(favoritesObserver);
        }
    }

    /**
     * Stops the favorites page hearing of favourite changes; its activity calls this when it is
     * destroyed.
     */
    public void unregisterObserver(FavoritesHelper favHelper) {
        favHelper.unregisterOnChangeCountObserver(favoritesObserver);
    }

    private void startLoadPopular(final PageView pageView) {
        // Starts a network load only while the list has no category; the list view is given the
        // category only after a successful load.
        if (!((EffectsListView) pageView.getListView()).isSetCategory()) {
            final CommonCategory popCategory = new CommonCategory();
            FilteredEffectsLoader popEffectLoader = new FilteredEffectsLoader(activity, new FilteredEffectsLoader.FilteredEffectsLoadCallback() {
                @Override
                public void onLoadingComplete(List<Effect> effectList) {
                    // The effect list is stored on the category before the UI-thread init, so the
                    // list view reads the loaded effects when it is set up.
                    popCategory.setEffectList(effectList);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((EffectsListView) pageView.getListView()).init(activity, popCategory);
                            pageView.hideLoading();
                        }
                    });
                }

                @Override
                public void onLoadingError(final Exception error) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            pageView.hideLoading();
                            new AlertDialog.Builder(activity)
                                    .setMessage(error.getMessage())
                                    .setTitle(activity.getString(R.string.error))
                                    .setPositiveButton(R.string.retry, new AlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            pageView.showLoading();
                                            // Retry re-enters this method; the guard still passes
                                            // because a failed load never set a category.
                                            startLoadPopular(pageView);
                                        }
                                    })
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.close, new Util.FinishOnCloseListener(activity))
                                    .show();
                            error.printStackTrace();
                        }
                    });
                }
            }, FilteredEffectsLoader.FilterType.POPULAR);
            popEffectLoader.start();
        }
    }

    private void startLoadMostRecent(final PageView pageView) {
        // Same flow as startLoadPopular but with the MOST_RECENT filter: load in the background,
        // then init the list view and hide loading on the UI thread.
        if (!((EffectsListView) pageView.getListView()).isSetCategory()) {
            final CommonCategory mostRecentCategory = new CommonCategory();
            FilteredEffectsLoader effectLoader = new FilteredEffectsLoader(activity, new FilteredEffectsLoader.FilteredEffectsLoadCallback() {
                @Override
                public void onLoadingComplete(List<Effect> effectList) {
                    mostRecentCategory.setEffectList(effectList);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((EffectsListView) pageView.getListView()).init(activity, mostRecentCategory);
                            pageView.hideLoading();
                        }
                    });
                }

                @Override
                public void onLoadingError(final Exception error) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            pageView.hideLoading();
                            new AlertDialog.Builder(activity)
                                    .setMessage(error.getMessage())
                                    .setTitle(activity.getString(R.string.error))
                                    .setPositiveButton(R.string.retry, new AlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            pageView.showLoading();
                                            // Retry shows the loading indicator again and repeats
                                            // the whole load for this page.
                                            startLoadMostRecent(pageView);
                                        }
                                    })
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.close, new Util.FinishOnCloseListener(activity))
                                    .show();
                            error.printStackTrace();
                        }
                    });
                }
            }, FilteredEffectsLoader.FilterType.MOST_RECENT);
            effectLoader.start();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the PageView it added, so the view and the key object are the
        // same instance.
        return view.equals(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tab titles come from each PageView, so the strip's labels follow the list order set by
        // the activity.
        return pages.get(position).getTitle();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Only detaches the view; the PageView stays in pages with its loaded list, ready to be
        // re-added.
        container.removeView((View) view);
    }

}
