/*
 * Base screen for the social-network photo flow: onCreate reads which network to use from an int
 * extra holding an enum ordinal, and socialCore() looks up the shared core for it through
 * SocialManager. onActivityResult first lets a VkCore consume results, then decides whether this
 * screen finishes and what result it passes up, so a chain of these screens can close together.
 * The options menu adds about, FAQ and a logout item whose icon comes from the network, and logout
 * calls the core and returns RESULT_LOGOUT to the caller.
 */
package com.dalnoro.android.social.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.social.common.SocialManager.SocialNetwork;
import com.dalnoro.android.social.vkontakte.VkCore;
import com.dalnoro.android.util.FontUtil;

public abstract class SocialActivity extends PFActivity {
	
	public static final int REQUEST_RESULT_PHOTOS = 222;
	public static final int REQUEST_SIGN_IN = 444;
	public static final String EXTRA_SOCIAL_NETWORK = "EXTRA_SOCIAL_NETWORK";
	private static final int RESULT_LOGOUT = 333;	
		
	/**
	 * Menu.FIRST is 1, so the about and FAQ items take ids 1 and 2, and this id 3 keeps the three
	 * distinct.
	 */
	private static int MENU_LOGOUT = 3;
	
	private SocialNetwork socialNetwork;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true, true);
		
		// A missing extra reads as 0, the ordinal of FACEBOOK; an ordinal past the end of the enum
		// throws ArrayIndexOutOfBoundsException.
		socialNetwork = SocialNetwork.values()[getIntent().getIntExtra(EXTRA_SOCIAL_NETWORK, 0)];
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the VK core reports that it handled the result, none of the finishing logic below
		// runs.
		if (socialCore() instanceof VkCore && ((VkCore) socialCore()).onActivityResult(requestCode, resultCode, data)) {
			return;
		}
		if(resultCode == RESULT_CANCELED && requestCode == REQUEST_SIGN_IN) {
			finish();
		}		
		// Any cancelled result except one from the photos screen closes this screen; for example a
		// cancelled REQUEST_SIGN_IN (444) ends here, while a cancelled 222 falls through to the
		// error check.
		if (resultCode == RESULT_CANCELED && requestCode != REQUEST_RESULT_PHOTOS) { 
			finish();
		} else if (RESULT_OK == resultCode && requestCode == REQUEST_RESULT_PHOTOS) {
				// A photo picked further down the chain is forwarded unchanged to this screen's
				// own caller.
				setResult(RESULT_OK, data);
				finish();			
		} else if (requestCode == REQUEST_RESULT_PHOTOS && RESULT_LOGOUT == resultCode) {	
				finish();									
		} else if (data != null && data.getExtras() != null && data.getExtras().getString("error") != null && !"".equals(data.getExtras().getString("error"))) {
			setResult(RESULT_CANCELED, data);
			finish();			
		}		
	}
	
	protected void prepareUIAccordingSdkVersion() {
		if (PFApp.getApp().isNewUiEnabled()) {		
			new PFActivity.ActionBarHelper(this).setDisplayHomeAsUpEnabled(true);	
		} else {										
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_topbar);// Custom  title 
		}				
		
		// Both ids are looked up on every screen; a layout lacking one yields null, which
		// setFontAccordingSdkVersion skips.
		setFontAccordingSdkVersion((TextView) findViewById(R.id.tvNoPhotos));
		setFontAccordingSdkVersion((TextView) findViewById(R.id.tvNoAlbums));	
	}	
	
	protected void setFontAccordingSdkVersion(TextView view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && view != null) {		
			view.setTypeface(FontUtil.getNormalFont(this));
		}
	}
	
	protected void setLoadingVisibility(int visibility) {
		View loadingView = findViewById(R.id.loading); 
		// Throws a NullPointerException if the current layout has no view with the id loading.
		loadingView.setVisibility(visibility);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getResources().getString(R.string.menu_about));
		item.setIcon(getResources().getDrawable(R.drawable.icon_about));
		item = menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, getResources().getString(R.string.menu_faq));
		item.setIcon(getResources().getDrawable(R.drawable.icon_help));
		
		item = menu.add(Menu.NONE, MENU_LOGOUT, Menu.NONE, getResources().getString(R.string.menu_logout));
		item.setIcon(getResources().getDrawable(socialNetwork().getDrawableResource()));
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			onMenuAboutSelected();
		} else if (item.getItemId() == Menu.FIRST + 1) {
			onMenuFAQSelected();
		} else if (item.getItemId() == MENU_LOGOUT) {			
			socialCore().logout(this);
			// With RESULT_LOGOUT, a parent SocialActivity that started this screen with
			// REQUEST_RESULT_PHOTOS also finishes.
			setResult(RESULT_LOGOUT);
			finish();									
		} 
		
		return super.onOptionsItemSelected(item);
	}
	
	protected SocialCore socialCore() {
		return SocialManager.getSocialCore(socialNetwork);
	}
	
	public SocialNetwork socialNetwork() {
		return socialNetwork;
	}		

}
