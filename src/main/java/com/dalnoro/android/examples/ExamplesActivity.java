/*
 * Shows the example images of one effect as swipeable full-screen pages. onCreate sets up the
 * window and layout. init then reads the effect and the starting index from the launching intent,
 * and composeUI loads each example's full-size image on a background thread. When loading ends,
 * the main thread builds one image view per loaded example, hides the loading indicator and hands
 * the views to a pager adapter. The starting page is shifted back for examples that failed to
 * load. The list of page views is shared by the loading task and the adapter, so the adapter only
 * sees pages added before initViewPager runs.
 */
package com.dalnoro.android.examples;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.examples.obj.PFExampleImage;
import com.dalnoro.android.preview.obj.EffectFull;
import com.dalnoro.android.preview.obj.Example;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.log.Logger;
import com.dalnoro.android.util.visual.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamplesActivity extends PFActivity {

	/**
	 * Intent extra keys read by init: the effect whose examples are shown and the index of the
	 * example to open first.
	 */
	public static final String FULL_EFFECT = "full_effect";
	public static final String SELECTED = "selected";
	public static final String EXAMPLES = "examples";

	private EffectFull _fullEffect;
	/**
	 * Index into the effect's example list, not into the pages; -1 means nothing is selected.
	 */
	private int _selected;
	/**
	 * Filled by the loading task's onPostExecute and then shared with the pager adapter, which
	 * holds this same list.
	 */
	private List<SmartImageView> _pageViews = new ArrayList<SmartImageView>();
	private ViewPager _viewPager;
	
	@Override
    protected void onResume() {
        super.onResume();
        reloadAd();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false, false);
		_adSmaatoBannerColor = Color.BLACK;
		
		// The theme and the overlay action bar feature must be requested before any content view
		// is set, which is why this block comes before setContentViewWithAd.
		if (PFApp.getApp().isNewUiEnabled()) {
			setTheme(android.R.style.Theme_Holo);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			initActionBar();
		}
		
		setContentViewWithAd(R.layout.pf_examples_activity);
		
		_viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		// A PFNotFoundException from init is shown to the user as an alert instead of ending the
		// activity.
		try {
			init();
		} catch (PFNotFoundException e) {
			Util.showAlert(this, e.getMessage(), R.string.error, null);
			e.printStackTrace();
		}
	}
	
	private void initActionBar() {
		ActionBarHelper actionBarHelper = new ActionBarHelper(this);
		actionBarHelper.setIcon(R.drawable.actionbar_icon);
		actionBarHelper.setDisplayHomeAsUpEnabled(true);
		actionBarHelper.setBackgroundDrawable(getResources().getDrawable(R.drawable.result_backgraund));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem about = menu.add(0, MENU_ABOUT, 0, getResources().getString(R.string.menu_about));
		about.setIcon(getResources().getDrawable(R.drawable.icon_about));
		
		MenuItem faq = menu.add(0, MENU_FAQ, 0, getResources().getString(R.string.menu_faq));
		faq.setIcon(getResources().getDrawable(R.drawable.icon_help));
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles the two items added in onCreateOptionsMenu and still passes every item on to the
	 * superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ABOUT) {
			onMenuAboutSelected();
		} else if (item.getItemId() == MENU_FAQ) {
			onMenuFAQSelected();
		}
		return super.onOptionsItemSelected(item);
	}

    private void init() throws PFNotFoundException {
        // A missing index extra defaults to -1.
        _fullEffect = (EffectFull) getIntent().getParcelableExtra(FULL_EFFECT);
        _selected = getIntent().getIntExtra(SELECTED, -1);

        // Without an example list there is nothing to select, so the index is reset;
        // onRetainNonConfigurationInstance relies on a non-negative index meaning the list exists.
        if (_fullEffect == null || _fullEffect.getExampleList() == null) {
            _selected = -1;
        }

        setTitle(getString(R.string.examples_title));

        composeUI();
    }

    /**
     * selectedPage is a page index already adjusted for skipped examples. Page 0 is the pager's
     * default, so only indices from 1 up to the last page are applied; a negative or too large
     * index leaves the pager on the first page.
     */
    private void initViewPager(int selectedPage) {
        ExamplePagerAdapter pagerAdapter = new ExamplePagerAdapter(_pageViews);

        _viewPager.setAdapter(pagerAdapter);
        if (selectedPage < _pageViews.size() && selectedPage > 0) {
            _viewPager.setCurrentItem(selectedPage);
        }
    }

    private void composeUI() {
		// Image loading runs in doInBackground off the main thread, and views are created only in
		// onPostExecute on the main thread. The String result is always null; the loaded paths
		// travel through the map field instead.
		new AsyncTask<Void, Void, String>() {
			
			// Written only in doInBackground and read only in onPostExecute, which AsyncTask runs
			// after it, so no locking is needed.
			Map<Example, String> map = new HashMap<Example, String>();

			@Override
			protected String doInBackground(Void... params) {
				try {
					if (_fullEffect != null && _fullEffect.getExampleList() != null) {
						for (Example example : _fullEffect.getExampleList()) {
					        // Examples whose image comes back null or without a file path stay out
					        // of the map and later get no page.
					        PFExampleImage img = OnlineDAO.getInstance().loadExampleImage(_fullEffect, example.getFullsize());
					        if (img != null && img.getFilePath() != null) {
					        	map.put(example, img.getFilePath());
					        }
                        }
					}
				} catch (PFException e) {
		            // A PFException ends the loop, but examples loaded before it keep their paths
		            // and still get pages.
		            Logger.error(e.getMessage(), e);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				int index = 0;
				// selectedPage starts as the example index and drops by one for each failed
				// example before it. For example, with four examples, _selected 2 and only the
				// first failing, the pages hold examples 1 to 3 and selectedPage becomes 1. If the
				// selected example itself fails, the index stays the same and lands on the next
				// loaded example.
				int selectedPage = _selected;
				if (_fullEffect != null && _fullEffect.getExampleList() != null) {
					// Pages keep the order of the example list. Examples without a loaded path get
					// no page, so the page count can be lower than the example count, and each one
					// before the selected example moves its page one back.
					for (Example example : _fullEffect.getExampleList()) {
						String path = map.get(example);
						SmartImageView smartImageView = null;
						if (path != null) {
					        smartImageView = getExamplePage(path);
						}
				        if (smartImageView != null) {
				            _pageViews.add(smartImageView);
				        } else if (index < _selected) {
				            selectedPage--;
				        }
				        index++;
                    }
				}
				
				// The indicator is hidden even when nothing loaded, which leaves an empty pager.
				findViewById(R.id.loading).setVisibility(View.INVISIBLE);
				initViewPager(selectedPage);
			}
			
		}.execute();
    }

    /**
     * Builds one page view that shows the image file at path, with this activity as its context.
     */
    public SmartImageView getExamplePage(String path) {
        SmartImageView smartImageView = new SmartImageView(this);
        smartImageView.setFilePath(path);
        return smartImageView;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Passes the selected example's full-size reference to the next instance across a
        // configuration change, or null when nothing is selected. Only a non-negative _selected
        // reaches the list lookup, and init ties that to the list existing.
        return _selected < 0 ? null : _fullEffect.getExampleList().get(_selected).getFullsize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs when the activity handles the configuration change itself instead of being
        // recreated.
        hideOrUnhideAdAccordingOrientation();
    }

    /**
     * Serves ready-made views from the shared list. instantiateItem attaches the view at a
     * position and returns that view as the page key, which isViewFromObject then matches by
     * equality and destroyItem detaches.
     */
    class ExamplePagerAdapter extends PagerAdapter {

        private final List<SmartImageView> mViews;

        public ExamplePagerAdapter(List<SmartImageView> views) {
            this.mViews = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            SmartImageView view = mViews.get(position);

            container.addView(view);
            return mViews.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat each page as gone on notifyDataSetChanged, so it
            // instantiates the pages again.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }
    }
}
