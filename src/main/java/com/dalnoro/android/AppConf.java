package com.dalnoro.android;

public class AppConf
{
	/**
	 * Base address of the app's server. The system property "dalnoro.server.url" overrides it, for
	 * example to point the app at the replacement server; it is read once, when this class loads.
	 */
	public static final String SERVER_URL = System.getProperty("dalnoro.server.url", "http://api.app-site.example");
	
	// current server api version:
	public static final String SERVER_API_VERSION = "1.4";
	
	public static final boolean IS_DEBUG_MODE = false; 
	
	public static final boolean SAVE_LOG_IN_FILE = false;
	
	/**
	 * Each page URL ends in '?', so query parameters are appended directly.
	 */
	public static final String HELP_URL = "http://m.app-site.example/help?";
	public static final String LEGAL_URL = "http://m.app-site.example/legal?";
	public static final String CONTACT_URL = "http://m.app-site.example/contact?";
	public static final String TERMS_URL = "http://m.app-site.example/terms?";
	public static final String PRIVACY_URL = "http://m.app-site.example/privacy?";
	
	public static final String AD_NAME_ADMOB = "admob";
	public static final String AD_NAME_SMAATO = "smaato";
	
	
	/**
	 * Debug and info logging follow IS_DEBUG_MODE, so with it false they are off; warning and
	 * error logging are the inverse of it.
	 */
	public static final boolean IS_DEBUG_LOG = IS_DEBUG_MODE;
	public static final boolean IS_WARN_LOG = !IS_DEBUG_MODE;
	public static final boolean IS_INFO_LOG = IS_DEBUG_MODE;
	public static final boolean IS_ERROR_LOG = !IS_DEBUG_MODE;
}
