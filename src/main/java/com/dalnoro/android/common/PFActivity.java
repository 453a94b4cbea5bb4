/*
 * Base activity that subclasses build on: during creation it sets the theme, title style and
 * screen orientation, and it restores the application's saved state when the process was
 * recreated. It also places a banner ad in an optional layout slot. The banner choice comes from
 * the app config: reloadAd refreshes an expired config on a background task, then refreshAd picks
 * the AdView or BannerView path from the configured provider. Each path keeps its view between
 * calls. Lifecycle callbacks pause, resume and destroy those views, and onPause cancels the
 * registered async helpers. ActionBarHelper wraps the action bar for the newer UI.
 */
package com.dalnoro.android.common;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalnoro.android.AppConf;
import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.about.AboutActivity;
import com.dalnoro.android.app.SavedAppState;
import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.obj.Config;
import com.dalnoro.android.util.AsyncHelper;
import com.dalnoro.android.util.FontUtil;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.log.Logger;
import com.smaato.soma.AdType;
import com.smaato.soma.BannerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"deprecation", "StaticFieldLeak"})
public class PFActivity extends Activity {

    // Intent extra keys shared with callers; neither is read in this class.
    public final static String EXTRAS_PROMPT = "prompt";
	public final static String EXTRAS_CROPPED_IMAGE = "cropped_image";
	
	// Menu item ids: MENU_ABOUT starts at Menu.FIRST and MENU_FAQ follows it by one, so the two
	// never clash.
	protected static final int MENU_ABOUT = Menu.FIRST;
	protected static final int MENU_FAQ = MENU_ABOUT + 1;

	// Bundle key under which onSaveInstanceState stores the app's state and
	// createAppContextIfAppWasKilled reads it back.
	private static final String SAVED_STATE_APP = "saved_state_app";
	// Background color for the BannerView, applied by setAdSmaatoBanerBackgroundColor; a subclass
	// can change it and call that method again.
	protected int _adSmaatoBannerColor = Color.WHITE;
	// True from onCreate and onResume until onStop; onPause does not clear it.
	protected boolean _isActivityActive;
	// Codes switched on in showAd; refreshAd passes AD_ADMOB or AD_SMAATO.
	private static final int AD_ADMOB = 1;
	private static final int AD_ADMOB_MEDIATION = 6;
	private static final int AD_SMAATO = 3;

	// When a subclass clears this before onCreate, setRequestedOrientation is never called and the
	// default orientation rules stay in force.
	protected boolean isSetRuleForOrientation = true;
	// Filled together with _admobMediationAdSize by
	// getAdmobMediationAdSizeAndInitCurrentMediationId, and null until that runs.
	private String _admobCurrentMediationId;
	private AdSize _admobMediationAdSize;
	
	//views
	private RelativeLayout _adPlaceLayout;
	private AdView _adView;
	private AdView _adMedView;
	private BannerView _somaBanner;

	// service variables
	private boolean _needRecreateAd;
	// Async helpers registered by callers; onPause cancels every one and empties the list.
	private List<AsyncHelper> _asyncList = new ArrayList<AsyncHelper>();
	// True only while onPause walks the list, so add and remove calls made during that loop, for
	// instance from a cancel, leave the list alone and do not raise
	// ConcurrentModificationException.
	private boolean _isAsyncListBlocked;

    // Shorthand for the three-argument onCreate with isCustomIconForActionBar false.
    public void onCreate(android.os.Bundle savedInstanceState, boolean isWithTitle) {
        onCreate(savedInstanceState, isWithTitle, false);
    }

    public void onCreate(android.os.Bundle savedInstanceState,
                         boolean isWithTitle,
                         boolean isCustomIconForActionBar) {

        // Restoring the app context comes before super.onCreate and before every PFApp.getApp()
        // call below, so after the process was killed those calls see a restored app.
        if (savedInstanceState != null) {
            createAppContextIfAppWasKilled(savedInstanceState);
        }

        _isActivityActive = true;
        if(isSetRuleForOrientation){
          setOrientation();
        }

        // The old theme must be set before super.onCreate so it applies to the window being
        // created.
        if (!PFApp.getApp().isNewUiEnabled()){
            setTheme(R.style.CustomTheme);
        }

        super.onCreate(savedInstanceState);

        // With the new UI the action bar gets the new theme and maybe a custom icon; otherwise a
        // custom title bar or no title is requested, which the platform accepts only before
        // content is set, so subclasses set their layout after this call.
        if (PFApp.getApp().isNewUiEnabled()){
            new ActionBarHelper(this)
                    .prepareUI(isCustomIconForActionBar);
        } else {
            requestWindowFeature(isWithTitle ? Window.FEATURE_CUSTOM_TITLE : Window.FEATURE_NO_TITLE);
        }

        _isAsyncListBlocked = false;
    }

    // Empty hook that nothing in this class calls; subclasses override it.
    protected void onClickContinueWhenWarningAboutMobileNetwork() {
        // do nothing
    }

    // Tablet UI on a screen that is not seven-inch is locked to landscape. Seven-inch screens and
    // devices where isItGCDevice is true may rotate freely, and all others are locked to portrait.
    // A seven-inch tablet fails the first test and lands in the second branch.
    private void setOrientation() {
		if(Util.doesShowTabletUI(this) && !Util.isSevenInch(this)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(Util.isSevenInch(this) || PFApp.getApp().isItGCDevice()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	// Computed lazily, once per activity. As a side effect it also picks _admobCurrentMediationId,
	// so read that field only after calling this. getDeviceWidth is in pixels, so 468 and 728 are
	// compared as pixels. For example, a seven-inch device 600 px wide gets FULL_BANNER with the
	// full-banner mediation id.
	private AdSize getAdmobMediationAdSizeAndInitCurrentMediationId() {
		// The null check fixes the size and the mediation id for the activity's life, even after
		// rotation changes the width.
		if(_admobMediationAdSize == null){
			int width_IAB_BANNER = 468;
			int width_IAB_LEADERBOARD = 728;
			if(Util.isSevenInch(this) && getDeviceWidth() >= width_IAB_BANNER){
				_admobMediationAdSize = AdSize.FULL_BANNER;
				_admobCurrentMediationId = PFApp.getApp().getConfig().getFullBannerMediationId();
			}else if(Util.isTabletDevice(this) && getDeviceWidth() >= width_IAB_LEADERBOARD){
				_admobMediationAdSize = AdSize.LEADERBOARD;
				_admobCurrentMediationId = PFApp.getApp().getConfig().getLeaderboardMediationId();
			}else{
				_admobMediationAdSize = AdSize.BANNER;
				_admobCurrentMediationId = PFApp.getApp().getConfig().getBannerMediationId();
			}
		}
		return _admobMediationAdSize;
	}

	@Override
	protected void onResume() {
		super.onResume();
		_isActivityActive = true;
		// Resumes what onPause paused and turns auto reload back on for the BannerView.
		if (_somaBanner != null) {
			_somaBanner.notifyOnResume();
			_somaBanner.setAutoReloadEnabled(true);
		}
		if (_adView != null) {
			_adView.resume();
		}
		if (_adMedView != null) {
			_adMedView.resume();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		// Only menus that already hold R.id.search, inflated by a subclass before it calls this,
		// get the styled search field. A failure while styling is logged and the menu is still
		// shown.
		MenuItem searchMenuItem = menu.findItem(R.id.search);
		if (searchMenuItem != null) {
			try {
				customizeSearchMenuItem(searchMenuItem);
			} catch (Exception e) {
				Logger.error("SearchView", e.getMessage(), e);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	private void customizeSearchMenuItem(MenuItem searchMenuItem)
			throws Exception {

		SearchView searchView = (SearchView) searchMenuItem.getActionView();

		// The plate and text field are found through framework ids from getIdentifier; a missing
		// id gives 0, findViewById then returns null, and the resulting exception is caught in
		// onCreateOptionsMenu.
		int searchPlateId = getResources().getIdentifier("android:id/search_plate", null, null);
		View searchPlate = searchView.findViewById(searchPlateId);
		int searchSrcTextId = getResources().getIdentifier("android:id/search_src_text", null, null);
		EditText searchEditText = (EditText) searchView.findViewById(searchSrcTextId);
		searchEditText.setTextColor(Color.WHITE);
		searchEditText.setHintTextColor(Color.WHITE);

		int id = getResources().getIdentifier("android:id/search_src_text", null, null);
		EditText et = (EditText) searchView.findViewById(id);
		// Three leading spaces leave room for the icon: the ImageSpan replaces index 1, and the
		// white color covers index 3 to the end, which is the hint text itself.
		SpannableStringBuilder searchHint = new SpannableStringBuilder("   ");
		searchHint.append(getString(R.string.search_hint));

		// hint icon, sized relative to the text
		Drawable hintIcon = getResources().getDrawable(R.drawable.search_hint_img);

		// For example, a 32 px text size gives a 40 px square icon.
		Float rawTextSize = et.getTextSize();
		int textSize = (int) (rawTextSize * 1.25);
		hintIcon.setBounds( 0, 0, textSize, textSize );

		searchHint.setSpan(new ImageSpan(hintIcon), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		searchHint.setSpan(new ForegroundColorSpan(Color.WHITE), 3, searchHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		et.setHint(searchHint);
		searchPlate.setBackgroundResource(R.drawable.searchfield_bkg_white);

		setSearchIcons(searchView);
	}

	// Reads SearchView's private mCloseButton field by reflection; if the platform lacks that
	// field, NoSuchFieldException reaches onCreateOptionsMenu's catch and the close icon keeps its
	// default.
	private void setSearchIcons(SearchView searchView) throws NoSuchFieldException, IllegalAccessException {
		Field searchField = SearchView.class.getDeclaredField("mCloseButton");
		searchField.setAccessible(true);
		ImageView closeBtn = (ImageView) searchField.get(searchView);
		closeBtn.setImageResource(R.drawable.search_clear);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The flag guards the loop as described at _isAsyncListBlocked; after clearing, helpers
		// may register again.
		_isAsyncListBlocked = true;
		for(AsyncHelper helper : _asyncList){
			helper.cancel();
		}
		_asyncList.clear();
		_isAsyncListBlocked = false;

		// The banner stops reloading while paused; onResume starts it again.
		if (_somaBanner != null) {
			_somaBanner.setAutoReloadEnabled(false);
		}
		
		// Mirrors onResume: AdView.pause halts refreshing until the activity resumes.
		if (_adView != null) {
			_adView.pause();
		}
		if (_adMedView != null) {
			_adMedView.pause();
		}
	}


	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		_isActivityActive = false;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes this activity rather than starting a parent; the item still goes
        // to super, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroy releases the AdViews' resources once the activity is gone.
        if(_adView != null) {
            _adView.destroy();
        }
        if(_adMedView != null) {
        	_adMedView.destroy();
        }
    }

	// Layouts must include an R.id.place_for_ad RelativeLayout; without it _adPlaceLayout stays
	// null and the ad methods do nothing. The slot starts hidden and the AdView paths show it once
	// an ad loads.
	protected void setContentViewWithAd(int resId) {
		super.setContentView(resId);

		_adPlaceLayout = (RelativeLayout) findViewById(R.id.place_for_ad);
		setAdPlaceInvisible();
		if (_adPlaceLayout != null) {
			_adPlaceLayout.setBackgroundResource(R.drawable.ad_background);
		}
		refreshAd();
	}

	// reloadAd runs this network load on a background thread. On PFException it logs and returns
	// null without saving. A successful result is saved before mediation sizing, which reads the
	// saved config.
	protected Config loadConfig() {
		Config config;
		try {
			config = OnlineDAO.getInstance().loadConfig(PFApp.getApp());
			PFApp.getApp().saveConfig(config);
			if(config !=null && config.isMediationEnabled()){
				getAdmobMediationAdSizeAndInitCurrentMediationId();
			}
		} catch (PFException ex) {
			Logger.error("config_loading_error", "", ex);
			config = null;
		}
		return config;
	}

	// Width in pixels of the default display in its current orientation, so the same device
	// reports different widths in portrait and landscape.
	private int getDeviceWidth() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	protected void hideOrUnhideAdAccordingOrientation() {
		// Landscape hides the ad slot; any other orientation shows it, even before an ad has
		// loaded.
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setAdPlaceInvisible();
		} else {
			setAdPlaceVisible();
		}
	}

	// Uses GONE, so the slot also gives up its layout space; the check skips a redundant set.
	private void setAdPlaceInvisible() {
		if (_adPlaceLayout != null && _adPlaceLayout.getVisibility() != View.GONE) {
			_adPlaceLayout.setVisibility(View.GONE);
		}
	}
	
	private void setAdPlaceVisible() {
		if (_adPlaceLayout != null && _adPlaceLayout.getVisibility() != View.VISIBLE) {
			_adPlaceLayout.setVisibility(View.VISIBLE);
		}
	}

	// The config counts as expired when it was never loaded or when more minutes than
	// getValidityTime have passed. With validity 60, a config loaded 61 minutes ago is reloaded
	// and one loaded 60 minutes ago is not. Reloading runs loadConfig off the main thread, and
	// refreshAd runs back on it in onPostExecute.
	protected void reloadAd() {
		Config config = PFApp.getApp().getConfig();
		if (config.getLoadingTime() == null
				|| Util.getMinutesBetween(config.getLoadingTime().getTime(), System.currentTimeMillis()) > config
						.getValidityTime()) {
			// conf is expired
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					loadConfig();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					refreshAd();
				}
			}.execute();
		} else {
			refreshAd();
		}
	}
	
    // A provider is chosen by name only when ads are enabled; an unknown provider or disabled ads
    // hides the slot.
    protected void refreshAd() {
    	if (PFApp.getApp().getConfig().isAdvertEnabled()
    			&& AppConf.AD_NAME_ADMOB.equals(PFApp.getApp().getConfig().getAdvertProvider())) {
    		showAd(AD_ADMOB);
    	} else if (PFApp.getApp().getConfig().isAdvertEnabled()
    			&& AppConf.AD_NAME_SMAATO.equals(PFApp.getApp().getConfig().getAdvertProvider())) {
    		showAd(AD_SMAATO);
    	} else {
    		hideAd();
    	}
    }
    
    // Ignored while onPause is cancelling; add does not check for duplicates.
    public void addAsyncOperation(AsyncHelper helper){
    	if(!_isAsyncListBlocked){
    		_asyncList.add(helper);
    	}
    }
    
    public void removeAsyncOperation(AsyncHelper helper){
    	if(!_isAsyncListBlocked){
    		_asyncList.remove(helper);
    	}
    }
    
    public void hideAd() {
		setAdPlaceInvisible();
		if (_adView != null) {
			_adView.pause();
		}
	}

	private void showAd(int adType) {
		switch (adType) {
		case AD_ADMOB:
			showAdAdmob();
			break;
		case AD_SMAATO:
			showAdSmaato();
			break;
		case AD_ADMOB_MEDIATION:
			showAdAdmobMediation();
			break;
		}
	}

	private void clearAdBackground() {
		if (_adPlaceLayout != null) {
			_adPlaceLayout.setBackgroundDrawable(null);
		}
	}

	// Only null and the zero-length string count as empty; whitespace does not.
	protected boolean isEmpty(String someString) {
		return someString == null || "".equals(someString);
	}
	
	private void showAdAdmobMediation() {
		// The view is built once and later calls only request a new ad. If the mediation id is
		// empty, no view is made and nothing loads.
		if (_adPlaceLayout != null) {
			if(_adMedView == null) {
				AdSize admobAdSize = getAdmobMediationAdSizeAndInitCurrentMediationId();
				String admobId = _admobCurrentMediationId;
				if (!isEmpty(admobId)) {
					_adMedView = new AdView(this);
					_adMedView.setAdSize(admobAdSize);
					_adMedView.setAdUnitId(admobId);
					_adPlaceLayout.removeAllViews();
					// A fully transparent background; the slot becomes visible only in onAdLoaded.
					_adMedView.setBackgroundColor(Color.parseColor("#00000000"));
					addAdViewToUI(_adMedView);
					_adMedView.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							setAdPlaceVisible();
						}
					});
				}
			}

			if (_adMedView != null) {
				AdRequest adRequest = new AdRequest.Builder().build();
				_adMedView.loadAd(adRequest);
			}
		}
	}
	
	// Builds the banner only on the first call; later calls ignore the ids and the height and just
	// set the slot white and visible. Unlike the AdView paths, the slot is shown at once, not when
	// an ad loads. The banner spans the slot's width, with dipHeight passed through
	// Util.getPxFromDip with the display metrics.
	public void showAdSmaato(Integer smaatoAdSpaceId, Integer smaatoPublisherId, int dipHeight) {
		if (_adPlaceLayout != null) {
			if(_somaBanner == null) {
				setAdPlaceInvisible();
				_adPlaceLayout.removeAllViews();
				_somaBanner = new BannerView(this);
				_somaBanner.getAdSettings().setPublisherId(smaatoPublisherId);
				_somaBanner.getAdSettings().setAdspaceId(smaatoAdSpaceId);
				_somaBanner.asyncLoadNewBanner();
				_somaBanner.setAutoReloadFrequency(60);
				_somaBanner.getAdSettings().setAdType(AdType.ALL);
				setAdSmaatoBanerBackgroundColor();
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, Util.getPxFromDip (this.getResources().getDisplayMetrics(), dipHeight));
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				_adPlaceLayout.addView(_somaBanner, lp);
			}
			_adPlaceLayout.setBackgroundColor(Color.WHITE);
			setAdPlaceVisible();
		}
	}
	
	private void showAdSmaato() {
		String adSpaceIdSmaato = PFApp.getApp().getConfig().getAdspace();
		String publisherIdSmaato = PFApp.getApp().getConfig().getPublisher();
		// Both ids must be present, and a non-numeric id makes Integer.valueOf throw
		// NumberFormatException; the banner height is 50 dip.
		if (!isEmpty(publisherIdSmaato) && !isEmpty(adSpaceIdSmaato)) {
			showAdSmaato(Integer.valueOf(adSpaceIdSmaato), Integer
					.valueOf(publisherIdSmaato), 50);
		}
	}
	
	protected void setAdSmaatoBanerBackgroundColor() {
		if(_somaBanner!=null){
			_somaBanner.setBackgroundColor(_adSmaatoBannerColor);
		}
	}
	
	// Centres a wrap_content view in the slot; callers have already checked that _adPlaceLayout is
	// non-null.
	private void addAdViewToUI(View banner) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		_adPlaceLayout.addView(banner, lp);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the AdView path reads this flag; the BannerView and the mediation view are kept as
		// they are.
		_needRecreateAd = true;
		refreshAd();
	}

	// Requires an ad unit in the config. The view is rebuilt on first use or after a configuration
	// change, and the slot stays hidden until onAdLoaded.
	private void showAdAdmob() {
		if (_adPlaceLayout != null && !isEmpty(PFApp.getApp().getConfig().getAdUnit())) {
			if (_needRecreateAd || _adView == null) {
				setAdPlaceInvisible();
				_needRecreateAd = false;
				_adPlaceLayout.removeAllViews();
				_adView = new AdView(this);
				// SMART_BANNER adapts to the screen width, and a rotated screen gets a fresh view
				// through _needRecreateAd.
				_adView.setAdSize(AdSize.SMART_BANNER);
				_adView.setAdUnitId(PFApp.getApp().getConfig().getAdUnit());
				_adView.setBackgroundColor(Color.parseColor("#00000000"));
				addAdViewToUI(_adView);
				_adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						setAdPlaceVisible();
					}
				});
			}

			AdRequest adRequest = new AdRequest.Builder().build();
			_adView.loadAd(adRequest);
		}
	}

	protected void setTitleText(String text1, String text2, boolean isFav) {

	    // The new UI writes one combined title to the action bar. The old UI writes to the custom
	    // title views and leaves the second one unchanged when text2 is null.
	    if (PFApp.getApp().isNewUiEnabled()){

	        new ActionBarHelper(this)
			        .setTitle(text1, text2);

        } else {

	        View view = findViewById(R.id.titlebar_text);
	        if (view != null && view instanceof TextView) {
	            TextView tbText1 = (TextView) view;
	            tbText1.setText(text1);
	            // Custom fonts are applied only on API 15 and later.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	                tbText1.setTypeface(FontUtil.getBoldFont(this));
	            }
	        }

	        if (text2 != null) {
	            view = findViewById(R.id.titlebar_text2);
	            if (view != null && view instanceof TextView) {
	                TextView tbText2 = (TextView) view;
	                tbText2.setText(text2);
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	                    tbText2.setTypeface(FontUtil.getNormalFont(this));
	                }
	            }
	        }

	    }
	}

	protected void onMenuAboutSelected() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	protected void onMenuFAQSelected() {
		// Appends the app's URL parameters to a fixed help address and opens it in a browser.
		String link = "http://m.picture-effects.example/help?" + PFApp.getApp().getUrlParameters();
		openLink(link);
	}

    protected void openLink(String link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(link));
        // startActivity throws ActivityNotFoundException when no app handles the link, and it is
        // not caught here.
        startActivity(browserIntent);
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        //save state of our application
        outState.putParcelable(SAVED_STATE_APP, PFApp.getApp().getSavedState());
    }

    @Override
    protected void onRestoreInstanceState (android.os.Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        createAppContextIfAppWasKilled(savedInstanceState);
    }

    // Recreates the app context when the process was killed, then restores the saved state only
    // while the app reports it is not yet restored. The bundle must be non-null for the restore;
    // onCreate calls this only with a non-null bundle.
    protected void createAppContextIfAppWasKilled(Bundle savedInstanceState) {
        //create the application context if it doesn't exist yet
        if (PFApp.getApp() == null) {
            PFApp.createAppContext(this);
        }

        //case if the application has been killed by the system
        if (PFApp.getApp() != null & !PFApp.getApp().isRestored()) {
            SavedAppState state = savedInstanceState.getParcelable(SAVED_STATE_APP);
            PFApp.getApp().restore(state, this);
        }
    }

    // Thin wrapper over the activity's action bar for the new UI. Every method except prepareUI
    // calls getActionBar without a null check, so they need a theme that provides an action bar.
    public static class ActionBarHelper {

        private final PFActivity _pfActivityy;

        public ActionBarHelper(PFActivity pfActivityy) {
            _pfActivityy = pfActivityy;
        }

        public void prepareUI(boolean isCustomIconForActionBar) {

            _pfActivityy.setTheme(R.style.Dalnoro);

            if (isCustomIconForActionBar && _pfActivityy.getActionBar() != null){
                _pfActivityy.getActionBar().setIcon(R.drawable.actionbar_icon);
            }

        }

        public void setTitle(String text1, String text2) {

            // Nulls become empty strings and a space always joins the two: ("Photos", null) gives
            // "Photos ".
            _pfActivityy.getActionBar().setTitle(new StringBuilder()
                    .append(text1 == null ? "" : text1)
                    .append(" ")
                    .append(text2 == null ? "" :text2)
                    .toString());
        }

        public void setDisplayShowCustom() {
            _pfActivityy.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        public void setDisplayHomeAsUpEnabled(boolean b) {
            _pfActivityy.getActionBar().setDisplayHomeAsUpEnabled(b);
        }

        public void setCustomLayout(int actionbarLayout) {
            _pfActivityy.getActionBar().setCustomView(R.layout.action_bar);
        }

        public void setDisplayShowCustomEnabled(boolean b) {
            _pfActivityy.getActionBar().setDisplayShowCustomEnabled(b);
        }

        public void show() {
            _pfActivityy.getActionBar().show();
        }

        public void setIcon(int actionbar_icon) {
            _pfActivityy.getActionBar().setIcon(actionbar_icon);
        }

        public void setBackgroundDrawable(Drawable drawable) {
            _pfActivityy.getActionBar().setBackgroundDrawable(drawable);
        }

        public void setTitle(String title) {
            _pfActivityy.getActionBar().setTitle(title);
        }

        public void setCustomView(int actionbar_layout) {
            _pfActivityy.getActionBar().setCustomView(actionbar_layout);
        }

        public void collapseActionView(MenuItem searchItem) {
            searchItem.collapseActionView();
        }
    }

}
