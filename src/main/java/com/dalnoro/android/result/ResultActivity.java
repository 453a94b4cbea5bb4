/*
 * Shows the processed result image and offers save, share and print on it. onCreate sets up the
 * theme, the optional action bar, the layout with its ad and print visibility, then init reads the
 * Response and Effect from the launching intent and shows the "default" size from its cache path.
 * Each button or menu handler builds a fresh ResultAction subclass with the response and effect
 * and calls process, which handles size choice and downloading. With the new UI enabled, the
 * action bar menu is inflated and a share provider is bound to the current result path.
 */
package com.dalnoro.android.result;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.obj.Response;
import com.dalnoro.android.util.GoogleAnalyticsHelper;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.visual.SmartImageView;

public class ResultActivity extends PFActivity {
    /**
     * Key under which the displayed path is written in onSaveInstanceState.
     */
    private static final String RESULT_PATH = "resultPath";
    /**
     * Intent extra keys for the Response and Effect parcelables read in init.
     */
    public static final String RESPONSE = "response";
    public static final String EFFECT = "effect";
    private String _resultPath;
    private Response _response;
    private Effect _effect;


    @Override
    protected void onResume() {
        super.onResume();

        reloadAd();
    }

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        isSetRuleForOrientation = false;

        // Orientation is left unspecified so this screen can rotate; the ad is rechecked against
        // orientation in displayResult and onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onCreate(savedInstanceState,false, false);

        _adSmaatoBannerColor = Color.BLACK;

        // Theme and action bar overlay are set before setContentViewWithAd, because window
        // features must be requested before content is added.
        if(PFApp.getApp().isNewUiEnabled()){
        	setTheme(android.R.style.Theme_Holo);
        	getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        	initActionBar();
        }

        setContentViewWithAd(R.layout.pf_result_activity);
        if(PFApp.getApp().isNewUiEnabled()){
        	// With the new UI, the layout's top panel is hidden and the action bar is shown over
        	// the content.
        	hideTopPanel();
        }

        // The print button appears only when canPrint finds the print app at a high enough
        // version.
        boolean canPrint = PrintResultAction.canPrint(this);

        findViewById(R.id.btn_print).setVisibility(canPrint ? View.VISIBLE : View.GONE);

        // A missing default cache path shows an error but leaves the activity open, unlike a
        // missing response, which finishes it.
        try {
            init();
        } catch (PFNotFoundException e) {
            Util.showAlert(this, e.getMessage(), R.string.error, null);
            e.printStackTrace();
        }

        GoogleAnalyticsHelper.getInstance(this).trackResutShown();
    }

    private void hideTopPanel() {
    	LinearLayout req_top_panel = (LinearLayout) findViewById(R.id.top_panel);
		req_top_panel.setVisibility(View.GONE);
	}

	private void initActionBar() {
    	ActionBarHelper actBarHelper = new ActionBarHelper(this);
    	actBarHelper.setIcon(R.drawable.actionbar_icon);
    	actBarHelper.setDisplayHomeAsUpEnabled(true);
    	actBarHelper.setBackgroundDrawable(getResources().getDrawable(R.drawable.result_backgraund));
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	if(PFApp.getApp().isNewUiEnabled()){
    		(new ActionBarMenuHelper()).createMenuActionBar(menu);
    	}

        // About and FAQ use ids Menu.FIRST and Menu.FIRST + 1, which onOptionsItemSelected
        // matches.
        MenuItem m = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE,
                getResources().getString(R.string.menu_about));
        m.setIcon(getResources().getDrawable(R.drawable.icon_about));

        MenuItem m1 = menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE,
                getResources().getString(R.string.menu_faq));
        m1.setIcon(getResources().getDrawable(R.drawable.icon_help));

        return super.onCreateOptionsMenu(menu);
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save and print ids come from the inflated action bar menu, so those items exist only
        // with the new UI; null is passed because no view was tapped.
        if (item.getItemId() == Menu.FIRST) {
            onMenuAboutSelected();
        }else if (item.getItemId() == R.id.save) {
			saveToGallery(null);		
		} else if (item.getItemId() == Menu.FIRST + 1) {//help
			onMenuFAQSelected();
        } else if (item.getItemId() == R.id.print) {
            print(null);
        }
        return super.onOptionsItemSelected(item);

    }

    /*share*/

    public void share(View caller) {
        // The View argument is unused; each handler builds a new action and sets the effect before
        // process, since save reads the effect title.
        ShareResultAction sra = new ShareResultAction(this, _response);
        sra.setEffect(_effect);
        sra.process();
    }

    /*save to gallery*/

    public void saveToGallery(View caller) {
        SaveResultAction sra = new SaveResultAction(this, _response);
        sra.setEffect(_effect);
        sra.process();
    }

    public void print(View caller) {
        PrintResultAction pra = new PrintResultAction(this, _response);
        pra.setEffect(_effect);
        pra.process();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(RESULT_PATH, _resultPath);
    }

    /*private launch*/

    private void init() throws PFNotFoundException {
        //Retrieving the data
        _response = (Response) getIntent().getParcelableExtra(RESPONSE);
        _effect = getIntent().getParcelableExtra(EFFECT);

        // Without a response there is nothing to show, so an error is shown and the activity
        // finishes.
        if (_response == null) {
            Util.showAlert(this, R.string.error_system, R.string.error);
            finish();
            return;
        }

        // The "default" size key picks the image shown here; other sizes are fetched only when an
        // action picks them.
        _resultPath = _response.getCachePathByType("default");
        displayResult(_resultPath);

        setTitle(_effect.getTitle());
    }

    private void displayResult(String path) {
        // Called here as well as on configuration changes so the ad matches the current
        // orientation.
        hideOrUnhideAdAccordingOrientation();
        SmartImageView iv = (SmartImageView) findViewById(R.id.imageView);
        iv.setFilePath(path);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return _resultPath;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        hideOrUnhideAdAccordingOrientation();
    }
    
    
    /**
     * Groups the action bar menu calls under TargetApi; it is created only when the new UI is
     * enabled.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class ActionBarMenuHelper{
    	
    	void createMenuActionBar(Menu menu){

    		MenuInflater inflater = getMenuInflater();
    		inflater.inflate(R.menu.menu_result_activity, menu);
    		
    		// The print item follows the same canPrint rule as the print button.
    		menu.findItem(R.id.print).setVisible(PrintResultAction.canPrint(ResultActivity.this));
            ShareActionProvider actionProvider = (ShareActionProvider) menu.findItem( R.id.menu_item_share ).getActionProvider();
            // The share provider's intent is fixed when the menu is created and built from
            // _resultPath set in init, unlike the share button, which lets the user pick a size.
            String shareFileNamePath = Util.getSharedFileName(_resultPath, _effect, ResultActivity.this);
            Intent shareIntent = ShareResultAction.getShareIntent(ResultActivity.this, shareFileNamePath);
            actionProvider.setShareIntent(shareIntent);
    	}
    }
}
