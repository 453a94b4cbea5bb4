package com.dalnoro.android.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalnoro.android.PFApp;

/**
 * Wrapper for google analytics
 */
public class GoogleAnalyticsHelper {
	/**
	 * The category sent with every event from the helper methods below.
	 */
	public static final String GA_CATEGORY = "Main Events";
	/**
	 * Process-wide instance. _apiKey is static, so it always reflects the key of the latest
	 * instance.
	 */
	protected static GoogleAnalyticsHelper INSTANCE;
	private Tracker tracker;
	private static String _apiKey;
	
	private GoogleAnalyticsHelper(String apiKey, Context context) {
		_apiKey = apiKey;
		// With a null or empty key no tracker is made, and every track call sends nothing.
		if (!(_apiKey == null || "".equals(_apiKey))) {
			GoogleAnalytics myInstance = GoogleAnalytics.getInstance(context);
			tracker = myInstance.newTracker(_apiKey);
		}
	}
	
	/**
	 * returns singleton GoogleAnalyticsHelper
	 */
	public static GoogleAnalyticsHelper getInstance(Context application) {
		synchronized (GoogleAnalyticsHelper.class) {
			// The key is read from the current config on every call.
			String apiKey = PFApp.getApp().getConfig().getGoogleAnalyticsKey();
			// The instance is rebuilt only when it has no key and the config now supplies one. A
			// change from one non-empty key to another keeps the old tracker.
			if (INSTANCE != null && ((_apiKey == null || "".equals(_apiKey)) && (apiKey != null && !"".equals(apiKey)))) {
				INSTANCE = new GoogleAnalyticsHelper(apiKey, application);
			} else if (INSTANCE == null) {
				INSTANCE = new GoogleAnalyticsHelper(apiKey, application);
			}
		}
		return INSTANCE;
	}
	
	public void trackEvent(String category, String event, String opt_label, Long opt_value) {
		// Sends only while the config has analytics enabled at send time and a tracker exists.
		if (PFApp.getApp().getConfig().isGoogleAnalyticsEnabled() && tracker != null) {
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
			.setCategory(category)
			.setAction(event)
			.setLabel(opt_label);
			// Most events have no value; unboxing a null one would throw.
			if (opt_value != null) {
				builder.setValue(opt_value);
			}
			tracker.send(builder.build());
		}
	}
	
	/**
	 * Uesr has added favorite effect category.
	 */
	public void trackAddFav() {
		trackEvent(GA_CATEGORY, "AddFav", null, null);
	}
	
	/**
	 * User has removed favorite effect category.
	 */
	public void trackRemoveFav() {
		trackEvent(GA_CATEGORY, "RemoveFav", null, null);
	}
	
	/**
	 * User has selected a category.
	 * @param name
	 */
	public void trackSelectCategory(String name) {
		trackEvent(GA_CATEGORY, "SelectCategory", name, null);
	}
	
	/**
	 * User has selected an effect.
	 * @param effectId
	 */
	public void trackSelectEffect(String effectId) {
		trackEvent(GA_CATEGORY, "SelectEffect", effectId, null);
	}
	
	/**
	 * User has finished filling params and clicked process button.
	 * @param effectId
	 */
	public void trackProcessEffect(String effectId) {
		trackEvent(GA_CATEGORY, "ProcessEffect", effectId, null);
	}
	
	/**
	 * User has selected image by camera/gallery
	 * @param name
	 */
	public void trackImageSelectFrom(String name) {
		trackEvent(GA_CATEGORY, "ImageSelectFrom", name, null);
	}
	
	/**
	 * User has selected image throw social web 
	 * @param name
	 */
	public void trackImageSelectFromSocial(String name) {
		trackEvent(GA_CATEGORY, "ImageSelectFromSocial", name, null);
	}
	
	/**
	 * User has seen the process result.
	 */
	public void trackResutShown() {
		// The action string is sent exactly as written, and reports group events by it. Renaming
		// it starts a separate event.
		trackEvent(GA_CATEGORY, "ResutShown", null, null);
	}
	
	/**
	 * User tab has been changed
	 * @param name new tab name
	 */
	public void trackTabChanged(String name) {
		trackEvent(GA_CATEGORY, "TabChanged", name, null);
	}
	
	/**
	 * User has selected some action from the "Options" popup menu on image
	 * 	result view screen.
	 * @param name
	 */
	public void trackResultActionSelected(String name) {
		trackEvent(GA_CATEGORY, "ResultActionSelected", name, null);
	}
	
	/**
	 * User has pressed "Edit image" button.
	 */
	public void trackEditImagePressed() {
		trackEvent(GA_CATEGORY, "EditImagePressed", null, null);
	}
	
	/**
	 * User has selected any option from "Result size" dialog.
	 * @param name
	 */
	public void trackResultSizeSelected(String name) {
		trackEvent(GA_CATEGORY, "ResultSizeSelected", name, null);
	}
	
	/**
	 * User has canceled the processing (either local or server) of the given
	 * 	effect from the "Processing" process dialog.
	 */
	public void trackImageProcessingCanceled() {
		trackEvent(GA_CATEGORY, "ImageProcessingCanceled", null, null);
	}
	
	/**
	 * User has performed a search in the current open tab.
	 * @param name
	 */
	public void trackSearchPerformed(String name) {
		trackEvent(GA_CATEGORY, "SearchPerformed", name, null);
	}
	
}
