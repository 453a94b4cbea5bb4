/*
 * Starts the process-wide services in onCreate and exposes them through static getters.
 * _application and _appContext are set before anything else, so getApplication and getApp return
 * null only until onCreate has run; the crash handler and every later step depend on getApp.
 */
package com.dalnoro.android;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.dalnoro.android.analytics.AnalyticsManager;
import com.dalnoro.android.data.AppUpdater;
import com.dalnoro.android.data.ImageCache;
import com.dalnoro.android.data.PFSettings;
import com.dalnoro.android.data.TranslationManager;
import com.dalnoro.android.push.PushManager;

import java.io.File;
import java.util.Locale;

/**
 * The Application: sets up the process-wide singletons of both generations at start.
 */
public class PFApp extends Application {

	private static PFApp _application;
	private static PFAppContext _appContext;

	private TranslationManager _translationManager;

	public static PFAppContext getApp() {
		return _appContext;
	}

	/**
	 * Replaces any existing context; onCreate calls it once, before getApp is first used.
	 */
	public static void createAppContext(Context context) {
		_appContext = new PFAppContext(context);
	}

	public static PFApp getApplication() {
		return _application;
	}

	public static boolean isNewUiEnabled() {
		// True on API level 15 or higher.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		_application = this;
		createAppContext(this);
		// The previous default handler is kept and called after saving, so the exception still
		// reaches it; a null previous handler just ends the chain.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				getApp().saveException(throwable);
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, throwable);
				}
			}
		});
		getApp().init(this);
		PFSettings.getInstance().setupForContext(this);
		ImageCache.getInstance().setBasePath(getPFCacheDir());
		_translationManager = new TranslationManager(this);
		new AppUpdater().updateAppIfNeeded(this);
		_translationManager.setPreferredLanguage(Locale.getDefault().getLanguage());
		AnalyticsManager.getInstance().setupForContext(this);
		// Analytics is set up before it is registered as a settings listener, so it has a context
		// before any change arrives.
		PFSettings.getInstance().addChangeListener(AnalyticsManager.getInstance());
		PushManager.getInstance().setupForContext(this);
		// Activation runs only on a start that finds push never activated.
		if (!PushManager.getInstance().wasEverActivated()) {
			PushManager.getInstance().activate();
		}
	}

	public TranslationManager getTranslationManager() {
		return _translationManager;
	}

	public File getPFCacheDir() {
		return getCacheDir();
	}

	public File getPFFilesDir() {
		return getFilesDir();
	}

	public String getAppVersion() {
		return getApp().getAppVersion();
	}
}
