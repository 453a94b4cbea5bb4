/*
 * Wraps Odnoklassniki HTTP calls. getAccessToken trades a code for a token, which must then be
 * given to setAccessToken before any call, since call signs with it. Every response goes through
 * request, which reads the body, and then check, which turns an error_code into OkException.
 */
package com.peltabex;

import com.peltabex.utils.Params;
import com.peltabex.utils.Utils;
import com.peltabex.utils.WrongResponseCodeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/*
 * Odnoklassniki REST calls: the authorization code exchanged for a token, and fb.do methods signed
 * with md5 of the sorted parameters and the session secret (md5 of token and secret key). The
 * address is https://api.ok.ru, or the system property dalnoro.server.url followed by /social/ok
 * when set.
 */
public class Api {

    private static final String HOST = "https://api.ok.ru";

    private String clientId;
    private String applicationKey;
    private String secretKey;
    /**
     * Set from outside; call reads it both for the signature and for the URL.
     */
    private String accessToken;

    public Api(String clientId, String applicationKey, String secretKey) {
        this.clientId = clientId;
        this.applicationKey = applicationKey;
        this.secretKey = secretKey;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /*
     * Returns the access token of an authorization code
     */
    public String getAccessToken(String code) throws Exception {
        // Auth.redirect_url is sent with the code, and under OAuth it must match the address the
        // code was issued for.
        String url = String.format("%s/oauth/token.do?code=%s&client_id=%s&client_secret=%s&redirect_uri=%s&grant_type=authorization_code",
                base(), URLEncoder.encode(code, "UTF-8"), clientId, secretKey, URLEncoder.encode(Auth.redirect_url, "UTF-8"));
        JSONObject json = check(request(url, "POST"), url);
        return json.getString("access_token");
    }

    public JSONObject call(Params params) throws Exception {
        // The fixed parameters are added before signing, so they are part of the signed string;
        // they stay in the caller's Params afterwards.
        params.put("method", params.getMethodName());
        params.put("application_key", applicationKey);
        params.put("format", "json");
        String sig = Utils.md5(params.getNormalizedString() + Utils.md5(accessToken + secretKey));
        // access_token and sig are appended after signing, so neither is part of the signed
        // string.
        String url = base() + "/fb.do?" + params.getParamsString() + "&access_token=" + URLEncoder.encode(accessToken, "UTF-8") + "&sig=" + sig;
        return check(request(url, "GET"), url);
    }

    private static JSONObject check(String answer, String url) throws Exception {
        JSONObject json = new JSONObject(answer);
        // A body with error_code fails even under HTTP 200; optInt and optString give 0 and an
        // empty string when those fields are missing.
        if (json.has("error_code"))
            throw new OkException(json.optInt("error_code"), json.optString("error_msg"), url);
        return json;
    }

    private static String base() {
        String server = System.getProperty("dalnoro.server.url");
        return server != null ? server + "/social/ok" : HOST;
    }

    private static String request(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Any status other than 200 fails before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new WrongResponseCodeException("HTTP " + connection.getResponseCode() + " from " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks to the end of the stream; the whole body is then decoded as
            // UTF-8.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // The connection is released even when the status check or the read throws.
            connection.disconnect();
        }
    }
}
