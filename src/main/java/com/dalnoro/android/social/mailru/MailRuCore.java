/*
 * Connects the app's social layer to Mail.ru: a browser login, album and photo listing, and token
 * refresh. The session lives in fields that the constructor loads from the default
 * SharedPreferences and that save writes back after every change. login opens SocialLoginActivity
 * on the authorization URL; parseUrl receives the redirect and passes the parsed tokens through
 * the private login to updateData, then notifies listeners. Background loads go through getMailRu,
 * which refreshes an expired access token and puts the current auth data on the shared Api before
 * each request.
 */
package com.dalnoro.android.social.mailru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.briderix.Album;
import com.briderix.Api;
import com.briderix.Auth;
import com.briderix.Photo;
import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.social.common.SocialActivity;
import com.dalnoro.android.social.common.SocialAlbum;
import com.dalnoro.android.social.common.SocialCore;
import com.dalnoro.android.social.common.SocialLoginActivity;
import com.dalnoro.android.social.common.SocialManager;
import com.dalnoro.android.social.common.SocialPhoto;

import java.util.ArrayList;
import java.util.List;

public class MailRuCore extends SocialCore  {
	private static final String CLIENT_ID = "YOUR_MAILRU_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_MAILRU_CLIENT_SECRET";
	
	private static final String MAIL_RU_ACCESS_TOKEN = "MAIL_RU_ACCESS_TOKEN";
	private static final String MAIL_RU_USER_ID = "MAIL_RU_USER_ID";
	private static final String MAIL_RU_REFRESH_TOKEN = "MAIL_RU_REFRESH_TOKEN";
	private static final String MAIL_RU_EXPIRATION_TIME = "MAIL_RU_EXPIRATION_TIME";
	
	/**
	 * One Api instance shared by all requests; getMailRu sets its auth data each time.
	 */
	private Api api = new Api(CLIENT_ID, CLIENT_SECRET);
	
	private String refresh_token;
	private String access_token;
	private String user_id;
	
	/**
	 * Absolute time in epoch milliseconds; 0 means already expired.
	 */
	private long expiration_time;
	
	public MailRuCore() {
		// Loads any saved session, so a login survives app restarts.
		restore(PFApp.getApp().getContext());
	}
	
	/**
	 * Refreshes an expired access token before handing out the Api. This makes a network call, so
	 * it must run off the main thread. It is only called from doInBackground. Synchronized with
	 * logout and parseUrl, so a refresh can't mix its tokens with theirs or bring back a session
	 * cleared meanwhile.
	 */
	private synchronized Api getMailRu() {
		
		if(isSessionValid()) {
			
			if (!isAccessTokenValid()) {
				
				// Exceptions from the refresh or from Long.parseLong reach the caller's
				// doInBackground catch and are reported as an error.
				String[] result = api.refreshSessionWithRefreshToken(refresh_token);
				
				updateData(result[0], result[1], result[2],
						Long.parseLong(result[3]));
			}
			
			// updateData stores whatever the refresh returned, so the session is checked again
			// before the Api gets those values.
			if (isSessionValid()) {
				api.setAuthData(access_token, user_id);
			}			
		}
		
		// Returned even when there is no session.
		return api;
	}
	
	private void save(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(MAIL_RU_ACCESS_TOKEN, access_token);
		editor.putString(MAIL_RU_REFRESH_TOKEN, refresh_token);
		editor.putString(MAIL_RU_USER_ID, user_id);
		editor.putLong(MAIL_RU_EXPIRATION_TIME, expiration_time);
		editor.commit();
	}
	
	/**
	 * Missing keys default to null and 0, so a fresh install has no session and an already expired
	 * token.
	 */
	private void restore(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		access_token = preferences.getString(MAIL_RU_ACCESS_TOKEN, null);
		refresh_token = preferences.getString(MAIL_RU_REFRESH_TOKEN, null);
		user_id = preferences.getString(MAIL_RU_USER_ID, null);
		expiration_time = preferences.getLong(MAIL_RU_EXPIRATION_TIME, 0);
	}
	
	private boolean isAccessTokenValid() {
		// Strictly less-than, so with expiration_time 0 this is always false.
		return  System.currentTimeMillis() < expiration_time;
	}
	
	@Override
	public void getAlbums(final int page, final int perPage, final OnGotAlbumsListener onGotAlbumsListener) {
		AsyncTask<Void, Void, List<SocialAlbum>> task = new AsyncTask<Void, Void, List<SocialAlbum>>() {

			@Override
			protected List<SocialAlbum> doInBackground(Void... params) {

				List<SocialAlbum> list = null;
				try{
					// The whole album list comes from a single call; page and perPage are not
					// used.
					List<Album> mailRuAlbums = getMailRu().getAlbums(null);
					list = new ArrayList<SocialAlbum>();
					for (Album mailRuAlbum : mailRuAlbums) {
						 list.add(SocialAlbum.fromAlbum(mailRuAlbum));
					}
					
					 
				} catch(Exception e) {
					e.printStackTrace();
					list = null;
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<SocialAlbum> result) {
				if (onGotAlbumsListener!=null) {
					if (result!=null) {
						onGotAlbumsListener.onGotAlbums(result);
					} else {
						onGotAlbumsListener.onError(new Error(PFApp.getApp().getContext().getString(R.string.social_unknown_error)));
					}
				}
			}
		};
		
		task.execute();
	}

	@Override
	public void getPhotos(final String albumId, final int page, final int perPage, final OnGotPhotosListener onGotPhotosListener) {
		AsyncTask<Void, Void, List<SocialPhoto>> task = new AsyncTask<Void, Void, List<SocialPhoto>>() {

			@Override
			protected List<SocialPhoto> doInBackground(Void... params) {

				List<SocialPhoto> list = null;
				try{
					// Likewise fetches the whole album without paging.
					List<Photo> mailRuPhotos = getMailRu().getPhotos(albumId, null);
					list = new ArrayList<SocialPhoto>();
					for (Photo mailRuPhoto : mailRuPhotos) {
						 list.add(SocialPhoto.fromPhoto(mailRuPhoto));
					}
					
					 
				} catch(Exception e) {
					e.printStackTrace();
					list = null;
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<SocialPhoto> result) {
				if (onGotPhotosListener!=null) {
					if (result!=null) {
						onGotPhotosListener.onGotPhotos(result);
					} else {
						onGotPhotosListener.onError(new Error(PFApp.getApp().getContext().getString(R.string.social_unknown_error)));
					}
				}
			}
		};
		
		task.execute();
	}

	@Override
	public synchronized void logout(Context context) {
		access_token = null;
		refresh_token = null;
		user_id = null;
		
		// 0 makes isAccessTokenValid false; save then removes the null keys from preferences.
		expiration_time = 0;
		
		save(context);

	}
	
	@Override
	public void login(final Activity context){
		// The URL is built locally, so unlike the Flickr flow no background task is needed before
		// the login screen opens.
		String result = Auth.getUrl(CLIENT_ID, "");
		
		Intent intent = new Intent(context, SocialLoginActivity.class);
		intent.putExtra(SocialLoginActivity.EXTRA_REQUEST_URL, result);
		intent.putExtra(SocialLoginActivity.EXTRA_SOCIAL_NETWORK, SocialManager.SocialNetwork.MAILRU.ordinal());
		context.startActivityForResult(intent, SocialActivity.REQUEST_SIGN_IN);
	}

	@Override
	public boolean isSessionValid() {

		// Expiry is not checked here; getMailRu refreshes an expired token on demand.
		return access_token != null && user_id != null && refresh_token != null;
	}
	
	 @Override
	 public synchronized boolean parseUrl(String url) {

	    try {
	      
	      if (url != null && url.startsWith(Auth.redirect_url)) {
	        
	        // An error or cancel redirect calls login with nulls, which also wipes any stored
	        // session and reports failure.
	        if (!url.contains("error=") && !url.contains("cancel=1")) {
	          
	          String[] result = Auth.parseRedirectUrl(url);
	          
	          // Indices 0 to 3 are the access token, refresh token, user id and expiry seconds; if
	          // the expiry is not a number, parsing throws and nothing is stored.
	          login(result[0], result[1], result[2], Long.parseLong(result[3]));

	        } else {
	          login(null, null, null, 0);
	        }

	        return true;
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    
	    return false;

	  }

	  private void login(String access_token, String refresh_token, String user_id, long expires_in) {

		  updateData(access_token, refresh_token, user_id, expires_in);
	    
	    // Reports success only when all three values came back non-null.
	    notifyUserLoggedIn(isSessionValid());
	  }
	  
	  /**
	   * Called from parseUrl on the main thread and from getMailRu in the background; both callers
	   * are synchronized, so they don't interleave.
	   */
	  private void updateData(String access_token, String refresh_token, String user_id, long expires_in){
		  this.access_token = access_token;
		  this.refresh_token = refresh_token;
		  this.user_id = user_id;
		  
		  // expires_in is given in seconds
		  expiration_time = System.currentTimeMillis() + (expires_in * 1000);
		  
		  save(PFApp.getApp().getContext());
	  }
	
}
