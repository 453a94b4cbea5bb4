/*
 * Shows the effects of one category as a list, loading them in the background when the category
 * arrives without any. The category comes from the saved state or the launching intent. init()
 * then either starts an EffectListLoader or hands the cached list to onLoadingComplete, which
 * pushes it into the adapter behind EffectsListView. switchMode swaps between the loading view and
 * the list. The scroll callback records the first visible row so onResume can jump back to it, and
 * the list view is registered with the favourites helper in init and unregistered in onDestroy.
 */
package com.dalnoro.android.list;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.categorylist.obj.Category;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.adapter.BaseListAdapter;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.search.SearchActivity;
import com.dalnoro.android.util.AsyncHelper;
import com.dalnoro.android.util.Util;

import java.util.List;

public class ListActivity extends PFActivity implements AbsListView.OnScrollListener{
	
	public final static String EXTRAS_CATEGORY = "category";
	
	private EffectsListView _effectsListView;
	private View _loadingView;
	
	private Category _category;
	
	
	/**
	 * First visible row as last recorded by onScroll; it is not written to the saved-state bundle,
	 * so it starts at 0 after the activity is recreated.
	 */
	private int _currentPosition;
	/**
	 * Set right after setSelection so that the next onScroll call, which the jump itself can
	 * cause, does not overwrite _currentPosition.
	 */
	private boolean isPragmaticallySetCurrentPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true, true);
		setContentViewWithAd(R.layout.effect_list);
		
		// Restoring before init() leaves _category non-null, so init keeps the saved category
		// instead of reading the intent extra again.
		if(savedInstanceState != null){
			restoreInstanceState(savedInstanceState);
		}
		
		if (PFApp.getApp().isNewUiEnabled()) {
			ActionBarHelper actionBar = new ActionBarHelper(this);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		else{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_topbar);
		}
		
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setCurrentPosition();
		
		// Title and count become a heading such as "Frames (12)"; _category is already set because
		// init ran in onCreate.
		setTitleText(_category.getTitle(), " (" + _category.getCount() + ")", false);
		reloadAd();
	}
	
	private void setCurrentPosition() {
		_effectsListView.setSelection(_currentPosition);
		isPragmaticallySetCurrentPosition = true;
	}
	
	private void init(){
		_loadingView = findViewById(R.id.loading);
		_effectsListView = (EffectsListView)findViewById(R.id.effectList);
		
		if(_category == null)
			_category = getIntent().getParcelableExtra(EXTRAS_CATEGORY);
		
		// The loader runs only when the category has no effects yet; a non-empty list is shown
		// without loading.
		if(_category.getEffectList() == null || _category.getEffectList().size() == 0){
			new EffectListLoader(this, _category).start();
		}
		else{
			onLoadingComplete(_category.getEffectList());
		}
		
		_effectsListView.init(this, _category);

		// Without the app or its favourites helper, favourite-count changes are simply not
		// observed by the list.
		if (PFApp.getApp() != null && PFApp.getApp().getFavHelper() != null) { 
			PFApp.getApp().getFavHelper().registerOnChangeCountObserver(_effectsListView);
		}
		
		// Only some title layouts contain this icon; when findViewById returns null, no search
		// shortcut is wired.
		ImageView titleBarSearchIconView = (ImageView)findViewById(R.id.titlebar_searchicon);
		if(titleBarSearchIconView != null){
			titleBarSearchIconView.setVisibility(View.VISIBLE);
			
			titleBarSearchIconView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(ListActivity.this, SearchActivity.class);
					startActivity(intent);
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (PFApp.getApp() != null && PFApp.getApp().getFavHelper() != null) { 
			PFApp.getApp().getFavHelper().unregisterOnChangeCountObserver(_effectsListView);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem aboutItem = menu.add(0, MENU_ABOUT, 0, getResources().getString(R.string.menu_about));
		aboutItem.setIcon(getResources().getDrawable(R.drawable.icon_about));
		
		MenuItem faqItem = menu.add(0, MENU_FAQ, 0, getResources().getString(R.string.menu_faq));
		faqItem.setIcon(getResources().getDrawable(R.drawable.icon_help));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ABOUT) {
			onMenuAboutSelected();
		} 
		else if(item.getItemId() == MENU_FAQ){
			onMenuFAQSelected();
		}
		// Both menu items still fall through to the superclass, whose return value is passed back.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called from the loader's onClose and posted to the UI thread because it touches views and
	 * dialogs. A PFException gives a non-cancelable dialog whose retry starts a fresh loader for
	 * the same category and whose close finishes the activity. A PFNotFoundException shows a plain
	 * alert that finishes on close. Any other value, including null, only hides the loading view.
	 */
	private void onLoadingError(final Exception error){
		runOnUiThread(new Runnable(){
			public void run(){
				switchMode(false);
				
				if(error instanceof PFException)
					new AlertDialog.Builder(ListActivity.this)
						.setMessage(error.getMessage())
						.setTitle(R.string.error_network_unavailable)
						.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								new EffectListLoader(ListActivity.this, _category).start();
							}
						}).setCancelable(false)
						.setNegativeButton(R.string.close, new Util.FinishOnCloseListener(ListActivity.this))
						.show();
					
				else if(error instanceof PFNotFoundException)
					Util.showAlert(ListActivity.this, error.getMessage(), R.string.error, new Util.FinishOnCloseListener(ListActivity.this));
			}
		});
	}
	
	/**
	 * Storing the list on the category lets switchMode's empty check and later reads of
	 * getEffectList see it.
	 */
	private void onLoadingComplete(final List<Effect> effectList){
		_category.setEffectList(effectList);
		
		switchMode(false);
		runOnUiThread(new Runnable(){
			public void run(){
				
				ListAdapter adapter = _effectsListView.getAdapter();
				if(adapter != null){
					
					// When the list view has header or footer views, getAdapter returns a
					// HeaderViewListAdapter, so the BaseListAdapter is unwrapped from it. Any
					// other adapter type is left untouched.
					if(!(adapter instanceof BaseListAdapter) && (adapter instanceof HeaderViewListAdapter)){
						BaseListAdapter baseListAdapter = (BaseListAdapter)((HeaderViewListAdapter)_effectsListView.getAdapter()).getWrappedAdapter();
						baseListAdapter.setElements(effectList);
						baseListAdapter.notifyDataSetChanged();
					}
					else if(adapter instanceof BaseListAdapter){
						BaseListAdapter baseListAdapter = (BaseListAdapter)_effectsListView.getAdapter();
						baseListAdapter.setElements(effectList);
						baseListAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		// Scroll tracking begins only after data has been delivered once.
		_effectsListView.setOnScrollListener(this);
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		// Uses the same key as the intent extra, which restoreInstanceState reads back.
		outState.putParcelable(ListActivity.EXTRAS_CATEGORY, _category);
		
		super.onSaveInstanceState(outState);
	};
	
	private void restoreInstanceState(Bundle inState){
		_category = (Category)inState.getParcelable(ListActivity.EXTRAS_CATEGORY);
	}
	
	/**
	 * Loading hides the empty view, shows the spinner and hides the list. Not loading shows the
	 * list and hides the spinner, and shows the empty view only for a non-null empty list;
	 * otherwise the empty view keeps its current visibility.
	 */
	private void switchMode(boolean isLoading){
		if (findViewById(R.id.empty) != null) {
			if (isLoading) 
				findViewById(R.id.empty).setVisibility(View.INVISIBLE);
			else if (_category.getEffectList() != null && _category.getEffectList().isEmpty())
				findViewById(R.id.empty).setVisibility(View.VISIBLE);
		}
		if(_loadingView != null)
			_loadingView.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
		
		if(_effectsListView != null)
			_effectsListView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
	}
	
	public boolean onSearchRequested() {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
		// Returns false after launching SearchActivity directly rather than the framework search
		// UI.
		return false;
	}


	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// The first callback after a programmatic jump is skipped; later ones store the top row,
		// e.g. showing rows 15–22 stores 15.
		if(isPragmaticallySetCurrentPosition){
			isPragmaticallySetCurrentPosition = false;
		}
		else{
			_currentPosition = firstVisibleItem;
		}
	}
	
	/**
	 * AsyncHelper subclass: beforeStart shows the loading view, doActions loads the list and
	 * reports success, and onClose routes to completion or error. Each retry uses a new instance.
	 */
	private class EffectListLoader extends AsyncHelper {
		Exception _error;
		List<Effect>_effectList;
		
		/**
		 * Hides the outer field; it holds the same Category object passed in by the activity.
		 */
		Category _category;
		
		public EffectListLoader(PFActivity context, Category category) {
			super(context);
			_category = category;
		}

		@Override
		protected boolean doActions() {
			// Stays false when either checked exception is caught, and _error keeps it for
			// onLoadingError; other exceptions propagate.
			boolean result = false;
			try {
				_effectList = _category.loadEffectList();
				result = true;
			}
			catch (PFException e) {
				_error = e;
			} catch (PFNotFoundException e) {
				_error = e;
			}
			return result;
		}

		@Override
		protected void beforeStart() {
			switchMode(true);
		}

		@Override
		public void onClose(boolean isOkPressed) {
			// When the inherited cancel flag is set, neither handler runs.
			if (!_cancelFlag) {
				if (isOkPressed) onLoadingComplete(_effectList);
				else onLoadingError(_error);
			}
		}
	}
}
