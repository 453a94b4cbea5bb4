/*
 * Hosts a network's web login page in a WebView. It reads the start URL and the network ordinal
 * from the intent, clears cookies and the cache, and loads the page. Each navigation is passed to
 * that network's core through parseUrl, and once the core reports success the screen returns
 * RESULT_OK and closes.
 */
package com.dalnoro.android.social.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.social.common.SocialManager.SocialNetwork;

@SuppressWarnings("deprecation")
public class SocialLoginActivity extends PFActivity {	
	
	public static final String EXTRA_REQUEST_URL = "EXTRA_REQUEST_URL";
	/**
	 * Same key as SocialActivity.EXTRA_SOCIAL_NETWORK; the value is an enum ordinal, read with 0
	 * (FACEBOOK) as the default.
	 */
	public static final String EXTRA_SOCIAL_NETWORK = "EXTRA_SOCIAL_NETWORK";
	WebView mWebView;
	SocialNetwork mSocialNetwork;  
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true, true);
		setContentView(R.layout.social_login_activity);
		// Set first so that leaving the screen any way other than a successful login reports a
		// cancellation.
		setResult(RESULT_CANCELED);
		
		prepareUIAccordingSdkVersion();
		
		mSocialNetwork = SocialNetwork.values()[getIntent().getIntExtra(EXTRA_SOCIAL_NETWORK, 0)];

		mWebView = (WebView) findViewById(R.id.webView);		
		mWebView.getSettings().setJavaScriptEnabled(true);					
		mWebView.clearCache(true);		
		mWebView.setWebViewClient(new SocialWebViewClient());
	
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Removing all cookies makes the login page start without a session left from an earlier
		// login.
		cookieManager.removeAllCookie();		
							

		mWebView.loadUrl(getIntent().getStringExtra(EXTRA_REQUEST_URL));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		setTitleText(getString(mSocialNetwork.getTitleResource()), null, false);
	}
	
	protected void prepareUIAccordingSdkVersion() {
		if (PFApp.getApp().isNewUiEnabled()) {		
			new PFActivity.ActionBarHelper(this).setDisplayHomeAsUpEnabled(true);	
		} else {										
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_topbar);// Custom  title 
		}				
	}	


	class SocialWebViewClient extends WebViewClient {	
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			SocialCore socialCore = SocialManager.getSocialCore(mSocialNetwork);
			
			// Returning true stops the WebView from loading the URL; false lets the navigation
			// continue, so pages that don't match load normally.
			boolean success = socialCore.parseUrl(url);
			
			if (success) {	
				setResult(RESULT_OK);
				finish();
			}
			
			return success;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			findViewById(R.id.loading).setVisibility(View.GONE);
		}		
	}
	
}
