/*
 * Runs an OAuth authorization-code sign-in. getUrl builds the authorize address with the chosen
 * permissions joined into one scope string. parseRedirectUrl takes the code from the address the
 * server redirects to. Each Permission holds the scope name sent for it.
 */
package com.peltabex;

import android.util.Log;

import com.peltabex.utils.Utils;

import java.net.URLEncoder;

public class Auth {

    public static final String redirect_url = "okauth://okYOUR_APP_ID";

    /** 
     * Available permissions
     */
    public enum Permission {
        PUBLISH_TO_STREAM("PUBLISH TO STREAM"),
        PHOTO_CONTENT("PHOTO CONTENT"),
        SET_STATUS("SET STATUS"),
        MESSAGING("MESSAGING"),
        VALUABLE_ACCESS("VALUABLE ACCESS");


        private String value;

        Permission(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }



    // auth functions
    /** Build url that you should open in webview to ask user for permissions */
    public static String getUrl(String clientId, Permission[] settings) {
        // The scope is encoded, so {PHOTO_CONTENT, MESSAGING} is joined as "PHOTO
        // CONTENT;MESSAGING" and sent as "PHOTO+CONTENT%3BMESSAGING"; redirect_url is inserted
        // unencoded.
        return String.format(
                "https://odnoklassniki.ru/oauth/authorize?client_id=%s&scope=%s&redirect_uri=%s&response_type=code&layout=m",
                clientId, URLEncoder.encode(arrayToScopeString(settings)), redirect_url);
    }

    private static String arrayToScopeString(Permission[] permissions) {
        // A null array, like an empty one, yields an empty scope.
        if(permissions == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (Permission p : permissions) {
            if(sb.length() != 0)
                sb.append(";");
            sb.append(p.getValue());
        }
        return sb.toString();
    }


    private static final String TAG = "Odnoklassniki.Auth";
    /**
     * Parse a redirect url carrying an authorization code after "code="
     */
    public static String[] parseRedirectUrl(String url) throws Exception {
        // The greedy group captures everything after the first "code=" up to the end of the url.
        String code = Utils.extractPattern(url, "code=(.*)");
        Log.i(TAG, "code received: " + (code != null && code.length() != 0));
        
        if(code == null || code.length() == 0)
            throw new Exception("Failed to parse redirect url " + url);
        
		// The array always has exactly one element, the code.
		return new String[] {code};
    }
}
