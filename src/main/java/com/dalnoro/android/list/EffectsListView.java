/*
 * A list view of a category's effects that loads more of them as the user scrolls to the end. init
 * must be called before use: it adds a hidden loading footer, sets up the adapter with a load-more
 * callback and registers the view as its own scroll listener. Scroll events go both to the adapter
 * and to any outside listener, which setOnScrollListener stores instead of installing. A load runs
 * through LoadMoreEffectsAsyncHelper, which shows the footer and sets _loadingState while it runs
 * and refreshes the adapter when it closes. Changes in the favorite count also refresh the
 * adapter.
 */
package com.dalnoro.android.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnoro.android.R;
import com.dalnoro.android.categorylist.obj.Category;
import com.dalnoro.android.categorylist.obj.FavoritesHelper;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.util.AsyncHelper;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.log.Logger;
import com.dalnoro.android.util.visual.PFLoadingMore;

import java.util.List;

public class EffectsListView extends ListView implements View.OnCreateContextMenuListener, AbsListView.OnScrollListener, FavoritesHelper.OnChangeCountObserver {

    private Category _category;
    private EffectListAdapter _effectListAdapter;
    /**
     * The outside listener; the real scroll listener slot stays taken by this view.
     */
    private OnScrollListener _onScrollListener;
    /**
     * True while a load runs, so startLoadMore skips a second one; it is changed under the
     * adapter's lock.
     */
    private boolean _loadingState;
    private View _loadingView;

    private static final int ADD_FAVORITES = Menu.FIRST;

    public EffectsListView(Context context) {
        super(context);
    }

    public EffectsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        _onScrollListener = l;
    }

    @Override
    public void onChangeCount(List<Effect> effectList) {
        // Null before init.
        if (_effectListAdapter != null) {
            _effectListAdapter.notifyDataSetChanged();
        }
    }

    public void init(final Activity context, Category category) {

        _category = category;
        _loadingView = new PFLoadingMore(context);
        _loadingView.setVisibility(View.GONE);

        // Added before setAdapter, the order ListView required for footers before API 19.
        addFooterView(_loadingView);
        setDivider(null);
        // An empty StateListDrawable removes the visible selection highlight.
        setSelector(new StateListDrawable());
        setFooterDividersEnabled(false);
        setBackgroundColor(context.getResources().getColor(R.color.white));

        // canLoadMore stops once the category reports it is fully loaded. startLoadMore casts the
        // view's context to PFActivity, so this view must be hosted by one.
        _effectListAdapter = new EffectListAdapter(context, category, Util.getColumnNumber(context), new EffectListAdapter.OnLoadMoreHelper() {
            @Override
            public boolean canLoadMore() {
                return !_category.isFullyLoaded();
            }

            @Override
            public void startLoadMore() {
                if (!_loadingState) {
                    new LoadMoreEffectsAsyncHelper((PFActivity) getContext()).start();
                }
            }
        });
        setAdapter(_effectListAdapter);
        // Calls the superclass directly, because the override above only stores outside listeners.
        super.setOnScrollListener(this);
    }

    public EffectListAdapter getEffectListAdapter() {
        return _effectListAdapter;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Lists the category's actions for the pressed effect. The footer row, or any position
        // past the effects, gives a null item and adds no entries.
        int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if (_effectListAdapter.getItem(index) != null) {
            List<Category.EffectAction> effectActionsList = _category.getActionList(index);
            if (effectActionsList != null) for (Category.EffectAction act : effectActionsList) {
                menu.add(0, act.id, 0, getContext().getString(act.title));
            }
        }
    }

    public boolean isSetCategory() {
        return _category != null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (_onScrollListener != null) {
            _onScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (_effectListAdapter != null) {
            _effectListAdapter.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (_onScrollListener != null) {
            _onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (_effectListAdapter != null) {
            _effectListAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Loads more effects for the category. _loadingState and the footer visibility are changed
     * under the adapter's lock, which fillElement also holds.
     */
    private class LoadMoreEffectsAsyncHelper extends AsyncHelper {

        private Exception _error;

        public LoadMoreEffectsAsyncHelper(PFActivity context) {
            super(context);
        }

        @Override
        protected boolean doActions() {
            try {
                _category.loadEffectListMore();
                Logger.debug("load more effect");
                return true;
            } catch (PFException e) {
                _error = e;
            } catch (PFNotFoundException e) {
                _error = e;
            }
            return false;
        }

        @Override
        protected void beforeStart() {
            synchronized (_effectListAdapter) {
                _loadingState = true;
                _loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClose(final boolean isOkPressed) {
            synchronized (_effectListAdapter) {
                _loadingView.setVisibility(View.GONE);
                // Makes the effects newly added to the category's list show up. _loadingState is
                // cleared only after this, so the next load can start when the new last row is
                // bound.
                _effectListAdapter.notifyDataSetChanged();
                _loadingState = false;
            }
        }
    }
}
