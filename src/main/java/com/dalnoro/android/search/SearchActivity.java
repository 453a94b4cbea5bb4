/*
 * Shows the effects that match a search word. The word comes from the action bar SearchView when
 * the new UI is on, or from an EditText otherwise. Every search goes through onSearch, which
 * ignores words shorter than three characters, makes a fresh CommonCategory and starts an
 * EffectSearchLoader. The loader reports back through onClose, which hands either the list to
 * onLoadingComplete or the error to onLoadingError. switchMode flips between the loading view and
 * the list/empty views around each request. _category is shared between onSearch and the
 * completion callbacks, so each new search replaces what the list is bound to.
 */
package com.dalnoro.android.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.categorylist.obj.CommonCategory;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.adapter.BaseListAdapter;
import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.list.EffectsListView;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.util.AsyncHelper;
import com.dalnoro.android.util.FontUtil;
import com.dalnoro.android.util.GoogleAnalyticsHelper;
import com.dalnoro.android.util.Util;

import java.util.List;

public class SearchActivity extends PFActivity {
	
	/**
	 * Intent extra key holding the initial search word, which initActionBar reads.
	 */
	public final static String TOKEN = "searchToken";
	/**
	 * Initial query from the intent; createActionBarMenu also puts it into the SearchView.
	 */
	private String            _token;
	private EffectsListView   _effectsListView;
	private CommonCategory    _category;
	private View              _loadingView;
	/**
	 * Set only once createActionBarMenu has run, so it stays null in the old UI.
	 */
	private SearchView 		  _searchView;
	private EditText		  _searchWordView; // to use on OLD UI

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true, true);
		setContentViewWithAd(R.layout.search);

		_loadingView = findViewById(R.id.loading);
		_effectsListView = (EffectsListView) findViewById(R.id.effectList);
		_effectsListView.setEmptyView(findViewById(R.id.empty));

		// In the new UI the intent's search word is searched right away during onCreate; the old
		// UI only installs a custom title bar.
		if(PFApp.getApp().isNewUiEnabled()){
			initActionBar();
		} else {
		    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_topbar_search);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			((TextView)findViewById(R.id.empty)).setTypeface(FontUtil.getNormalFont(this));
		}

		// Null when no view with this id exists; every later use checks for null first.
		_searchWordView = (EditText)findViewById(R.id.searchWord);

		// Only the typed text is restored; no search is re-run here.
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		}
	}

	private void initActionBar() {
		ActionBarHelper actionBarHelper = new ActionBarHelper(this);
		actionBarHelper.setDisplayHomeAsUpEnabled(true);

		_token = getIntent().getStringExtra(TOKEN);
		onSearch(_token);
    }
	
	@Override
	protected void onResume() {
		super.onResume();

		// Focus and keyboard are requested only while no results are shown: before any search has
		// finished, or after one that returned nothing.
		if (_searchWordView != null &&
		( _category == null || _category.getEffectList() == null || _category.getEffectList().size() == 0)) {
			_searchWordView.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
		
		
		if (_searchWordView != null) {
			// A new listener is set on each resume, replacing the previous one. Enter or D-pad
			// center on key-down runs the search, and returning true consumes that key.
			_searchWordView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
							case KeyEvent.KEYCODE_DPAD_CENTER:
							case KeyEvent.KEYCODE_ENTER:
	
								onSearch(_searchWordView.getText().toString());
								return true;
							default:
								break;
						}
					}
					return false;
				}
			});
		}
		reloadAd();
		// In the new UI the soft keyboard is toggled on every resume.
		if (PFApp.getApp().isNewUiEnabled()){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
	}
	
	/**
	 * The ids Menu.FIRST and Menu.FIRST + 1 must match the checks in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		if (PFApp.getApp().isNewUiEnabled()) {
			new ActionBarMenuHelper().createActionBarMenu(menu);
		}
		MenuItem item = menu.add(Menu.NONE, Menu.FIRST, 0, getResources().getString(R.string.menu_about));
		item.setIcon(getResources().getDrawable(R.drawable.icon_about));

		item = menu.add(Menu.NONE, Menu.FIRST + 1, 0, getResources().getString(R.string.menu_faq));
	    item.setIcon(getResources().getDrawable(R.drawable.icon_help));
	    
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			onMenuAboutSelected();
		} else if (item.getItemId() == Menu.FIRST + 1) {
			onMenuFAQSelected();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Posts to the UI thread. A PFException shows a non-cancelable dialog whose Retry repeats the
	 * same word, with Close handled by Util.FinishOnCloseListener. A PFNotFoundException shows a
	 * plain alert. Any other error only leaves loading mode.
	 */
	private void onLoadingError(final Exception error, final String searchWord) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				switchMode(false);
				if (error instanceof PFException) {
					new AlertDialog.Builder(SearchActivity.this)
					.setMessage(error.getMessage())
					.setTitle(R.string.error_network_unavailable)
					.setPositiveButton(R.string.retry,
							new DialogInterface.OnClickListener() {
					
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onSearch(searchWord);
								}
					}).setCancelable(false)
					.setNegativeButton(R.string.close, new Util.FinishOnCloseListener(SearchActivity.this)).show();
				} else if (error instanceof PFNotFoundException) {
					Util.showAlert(SearchActivity.this, error.getMessage(), R.string.error, new Util.FinishOnCloseListener(SearchActivity.this));
				}
			}
		});
	}
	
	private void onLoadingComplete(final List<Effect> effectList) {	
		// The list is stored into the category before the list view is re-initialised from it,
		// because init reads _category.
		_category.setEffectList(effectList);
		switchMode(false);

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				((EffectsListView) findViewById(R.id.effectList)).init(SearchActivity.this, _category);
				// ListView wraps its adapter in a HeaderViewListAdapter when headers or footers
				// are present, so both shapes are unwrapped to reach the BaseListAdapter.
				BaseListAdapter adapter = null;
				if (_effectsListView.getAdapter() != null && _effectsListView.getAdapter() instanceof BaseListAdapter){
				adapter = (BaseListAdapter)_effectsListView.getAdapter();
				}
				else if (_effectsListView.getAdapter() != null && _effectsListView.getAdapter() instanceof HeaderViewListAdapter) {
					HeaderViewListAdapter headerAdapter = ((HeaderViewListAdapter)_effectsListView.getAdapter());
					adapter = (BaseListAdapter) headerAdapter.getWrappedAdapter();
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}

		});
	}

	/**
	 * The title is updated before the length check. For example, "ab" changes the title but starts
	 * nothing, while "abc" starts the loader and is tracked.
	 */
	public void onSearch(String searchWord){
		if(PFApp.getApp().isNewUiEnabled()){
			ActionBarHelper actionBarHelper = new ActionBarHelper(this);
			actionBarHelper.setTitle(searchWord);
		}
		if (searchWord== null || searchWord.length() < 3){
			return;
		}
		// Each search gets its own category, so results never append to an earlier search's list.
		_category = new CommonCategory();
		new EffectSearchLoader(this, searchWord).start();

		GoogleAnalyticsHelper.getInstance(this).trackSearchPerformed(searchWord);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The EditText takes precedence; the SearchView query is saved only when no EditText
		// exists.
		if (_searchWordView!=null) {
			// Saved under the same "searchWord" key that restoreInstanceState and saveQuery use.
			outState.putString("searchWord", _searchWordView.getText().toString());
		} else if (_searchView != null) {
			new ActionBarMenuHelper().saveQuery(outState);
		}
	}

	private void restoreInstanceState(Bundle inState) {
		if (_searchWordView!=null) {
			_searchWordView.setText(inState.getString("searchWord"));
		}
	}

	private class EffectSearchLoader extends AsyncHelper {

		String _searchWord;
		Exception _error;

		List<Effect>_effectList;
		public EffectSearchLoader(PFActivity context, String searchWord) {
			super(context);
			_searchWord = searchWord;
		}

		/**
		 * Succeeds only when searchEffectList returns without either exception. On failure
		 * _effectList stays null and _error holds the exception for onLoadingError.
		 */
		@Override
		protected boolean doActions() {
			boolean success = false;
			try {
				_effectList = OnlineDAO.getInstance().searchEffectList(_searchWord);
				success = true;
			} catch (PFException e) {
				_error = e;
			} catch (PFNotFoundException e1) {
				_error = e1;
			}
			return success;
		}

		@Override
		protected void beforeStart() {
			switchMode(true);
		}

		@Override
		public void onClose(boolean isOkPressed) {
			// When _cancelFlag is set, the result is dropped and neither callback runs.
			if (!_cancelFlag) {
				if (isOkPressed){
					onLoadingComplete(_effectList);
					// A null or empty result still goes through onLoadingComplete, and the empty
					// view then shows the no-items text.
					if (_effectList == null || _effectList.isEmpty()) {
						((TextView) findViewById(R.id.empty)).setText(R.string.no_items_found);
					}
				} else {
					onLoadingError(_error, _searchWord);
				}
			}
		}
	}

	/**
	 * While loading, only the spinner is visible; otherwise the empty view and the list are
	 * visible and the spinner is hidden. The null checks let this run with layouts that lack any
	 * of these views.
	 */
	private void switchMode(boolean isLoading){
		if (findViewById(R.id.empty) != null){
			findViewById(R.id.empty).setVisibility(isLoading? View.INVISIBLE:View.VISIBLE);
		}
		if (_loadingView != null){
			_loadingView.setVisibility(isLoading? View.VISIBLE:View.INVISIBLE);
		}
		if (_effectsListView!= null){
			_effectsListView.setVisibility(isLoading? View.INVISIBLE:View.VISIBLE);
		}
	}

	class ActionBarMenuHelper {

		void createActionBarMenu(Menu menu){

			// Inflate the ActionBar menu search item.
	        getMenuInflater().inflate(R.menu.menu_search_activity, menu);

	        final MenuItem item = menu.findItem(R.id.search);
	        // Stores the view in the outer _searchView, which saveQuery and onSaveInstanceState
	        // depend on.
	        _searchView = (SearchView)item.getActionView();

	        //Set listener.
	        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
	            @Override
	            public boolean onQueryTextSubmit(String searchWord) {
	            	onSearch(searchWord);

					InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(_searchView.getWindowToken(), 0);
	                // Returning false lets the SearchView carry out its default submit handling as
	                // well.
	                return false; // handle default behavior.
	            }
	            @Override
	            public boolean onQueryTextChange(String newText) {
	                return false;
	            }
	        });

	        item.expandActionView();
	        // Passing false fills in the query without submitting it, so no second search is run
	        // beyond the one initActionBar already started.
	        _searchView.setQuery(_token, false);

	        // Hide keyboard.
	        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(_searchView.getWindowToken(), 0);

		}

		/**
		 * Call only after createActionBarMenu, since it reads _searchView without a null check.
		 */
		public void saveQuery(Bundle outState) {
			outState.putString("searchWord", _searchView.getQuery().toString());
		}
	}
}
