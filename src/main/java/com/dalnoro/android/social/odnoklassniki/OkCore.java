/*
 * Connects to Odnoklassniki through the com.peltabex Api. login opens SocialLoginActivity on the
 * auth URL; parseUrl catches the redirect, swaps its code for a token in the background, saves it,
 * then reports the login result. Each album or photo request reads the saved token through getApi,
 * calls the API off the main thread and hands mapped results or an error to its listener on the
 * main thread. Photo paging relies on anchors kept per album between calls.
 */
package com.dalnoro.android.social.odnoklassniki;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.peltabex.Album;
import com.peltabex.Api;
import com.peltabex.Auth;
import com.peltabex.Photo;
import com.peltabex.utils.Params;
import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.social.common.SocialActivity;
import com.dalnoro.android.social.common.SocialAlbum;
import com.dalnoro.android.social.common.SocialCore;
import com.dalnoro.android.social.common.SocialLoginActivity;
import com.dalnoro.android.social.common.SocialManager;
import com.dalnoro.android.social.common.SocialPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Odnoklassniki sign-in and photo browsing. The WebView login gives an authorization code, which
 * is exchanged for an access token kept in default SharedPreferences.
 */
public class OkCore extends SocialCore {
	private static final String CLIENT_ID = "YOUR_OK_APP_ID";
	private static final String APPLICATION_KEY = "YOUR_OK_PUBLIC_KEY";
	private static final String SECRET_KEY = "YOUR_OK_SECRET_KEY";

	private static final String OK_ACCESS_TOKEN = "OK_ACCESS_TOKEN";

	/**
	 * One Api instance is shared; getApi sets its token from preferences before each call.
	 */
	private Api _api = new Api(CLIENT_ID, APPLICATION_KEY, SECRET_KEY);

	/** Per album, the anchor where its next page starts. */
	private Map<String, String> _anchors = new HashMap<String, String>();

	private String getAccessToken() {
		// Null means no saved token, which isSessionValid treats as signed out.
		return PreferenceManager.getDefaultSharedPreferences(PFApp.getApp().getContext()).getString(OK_ACCESS_TOKEN, null);
	}

	private void saveAccessToken(Context context, String accessToken) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(OK_ACCESS_TOKEN, accessToken);
		// commit writes synchronously, so a following getAccessToken sees the new value; after
		// storing null, getString falls back to its null default.
		editor.commit();
	}

	private Api getApi() {
		// Reading the token on every call lets a logout or new login take effect without
		// rebuilding the Api.
		_api.setAccessToken(getAccessToken());
		return _api;
	}

	@Override
	public boolean isSessionValid() {
		return getAccessToken() != null;
	}

	@Override
	public void getAlbums(final int offset, final int count, final OnGotAlbumsListener onGotAlbumsListener) {
		new AsyncTask<Void, Void, List<SocialAlbum>>() {

			@Override
			protected List<SocialAlbum> doInBackground(Void... params) {
				List<SocialAlbum> list = null;
				try {
					JSONObject answer = getApi().call(new Params("photos.getAlbums"));
					list = new ArrayList<SocialAlbum>();
					for (Album album : Album.parseAlbums(answer.getJSONArray("albums"))) {
						list.add(SocialAlbum.fromAlbum(album));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, JSON parsing included, yields null, which onPostExecute reports
					// as one generic error.
					list = null;
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<SocialAlbum> result) {
				if (result != null) {
					onGotAlbumsListener.onGotAlbums(result);
				} else {
					onGotAlbumsListener.onError(new Error(PFApp.getApp().getContext().getString(R.string.social_unknown_error)));
				}
			}
		}.execute();
	}

	/**
	 * page is 0-based; each page after the first starts at the anchor the previous one ended at.
	 */
	@Override
	public void getPhotos(final String albumId, final int page, final int count, final OnGotPhotosListener onGotPhotosListener) {
		// The anchor is read now, on the calling thread, so page n must be requested only after
		// page n-1 has delivered; page 0 always starts with no anchor.
		final String anchor = page == 0 ? null : _anchors.get(albumId);
		new AsyncTask<Void, Void, List<SocialPhoto>>() {

			@Override
			protected List<SocialPhoto> doInBackground(Void... params) {
				List<SocialPhoto> list = null;
				try {
					Params request = new Params("photos.getPhotos");
					request.put("aid", albumId);
					request.put("count", count);
					request.put("anchor", anchor);
					JSONObject answer = getApi().call(request);
					// A reply without an anchor stores null, which the next page of this album
					// then sends as its anchor.
					_anchors.put(albumId, answer.optString("anchor", null));
					list = new ArrayList<SocialPhoto>();
					for (Photo photo : Photo.parsePhotos(answer.getJSONArray("photos"))) {
						list.add(SocialPhoto.fromPhoto(photo));
					}
				} catch (Exception e) {
					e.printStackTrace();
					list = null;
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<SocialPhoto> result) {
				if (result != null) {
					onGotPhotosListener.onGotPhotos(result);
				} else {
					onGotPhotosListener.onError(new Error(PFApp.getApp().getContext().getString(R.string.social_unknown_error)));
				}
			}
		}.execute();
	}

	@Override
	public void login(Activity context) {
		Intent intent = new Intent(context, SocialLoginActivity.class);
		intent.putExtra(SocialLoginActivity.EXTRA_REQUEST_URL, Auth.getUrl(CLIENT_ID, new Auth.Permission[] {Auth.Permission.PHOTO_CONTENT}));
		// The network is passed as its enum ordinal, so the reader must map it back with the same
		// enum order.
		intent.putExtra(SocialLoginActivity.EXTRA_SOCIAL_NETWORK, SocialManager.SocialNetwork.ODNOKLASSNIKI.ordinal());
		context.startActivityForResult(intent, SocialActivity.REQUEST_SIGN_IN);
	}

	@Override
	public void logout(Context context) {
		saveAccessToken(context, null);
	}

	@Override
	public synchronized boolean parseUrl(String url) {
		// Any URL not under the redirect address returns false and is left alone.
		if (url == null || !url.startsWith(Auth.redirect_url)) {
			return false;
		}
		// An error parameter in the redirect ends login as failed without a token request.
		if (url.contains("error=")) {
			notifyUserLoggedIn(false);
			return true;
		}
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... urls) {
				try {
					// The first value parsed from the redirect is the authorization code exchanged
					// for the token.
					return _api.getAccessToken(Auth.parseRedirectUrl(urls[0])[0]);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String accessToken) {
				if (accessToken != null) {
					// The token is saved before notifying, so a listener that checks
					// isSessionValid already sees it.
					saveAccessToken(PFApp.getApp().getContext(), accessToken);
				}
				notifyUserLoggedIn(accessToken != null);
			}
		}.execute(url);
		// true means the redirect was taken here, even while the token exchange is still running.
		return true;
	}
}
