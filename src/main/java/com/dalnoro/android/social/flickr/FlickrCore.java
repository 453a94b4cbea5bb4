/*
 * Connects the app's social layer to Flickr: an OAuth login, album and photo listing, and a
 * session kept in the default SharedPreferences. login fetches a request token in the background,
 * saves its secret, and opens SocialLoginActivity on the authorization URL. When that screen
 * reaches the callback URL, parseUrl pulls out the token and verifier, and the private login
 * trades them for an access token that saveFlickrAuthToken stores. Album and photo loads run in
 * AsyncTasks that use a client from getFlickr carrying the stored token, and they report to
 * listeners on the main thread.
 */
package com.dalnoro.android.social.flickr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.RequestContext;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthInterface;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;
import com.googlecode.flickrjandroid.photos.Photo;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.googlecode.flickrjandroid.photosets.Photoset;
import com.googlecode.flickrjandroid.photosets.Photosets;
import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.social.common.SocialActivity;
import com.dalnoro.android.social.common.SocialAlbum;
import com.dalnoro.android.social.common.SocialCore;
import com.dalnoro.android.social.common.SocialLoginActivity;
import com.dalnoro.android.social.common.SocialManager;
import com.dalnoro.android.social.common.SocialPhoto;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

public class FlickrCore extends SocialCore {
	
	private static final String FLICKR_API_KEY = "YOUR_FLICKR_API_KEY";
	private static final String FLICKR_API_SECRET = "YOUR_FLICKR_API_SECRET";
	
	/**
	 * Used as the per-page count when listing photosets in getAlbums, in place of the caller's
	 * perPage.
	 */
	private static final int FLICKR_MAX_ALLOWED_VALUE = 500;
	/**
	 * Sent when requesting the request token; parseUrl treats any URL starting with this prefix as
	 * the end of authorization.
	 */
	private static final String FLICKR_CALLBACK_URL = "https://oauth.flickr.com/blank.html";
	/**
	 * Preference keys for the session; isSessionValid needs the token, the secret and the user id,
	 * but not the user name.
	 */
	private static final String FLICKR_TOKEN = "flickr.token";
	private static final String FLICKR_TOKEN_SECRET = "flickr.token.secret";
	private static final String FLICKR_USER_NAME = "flickr.user.name";
	private static final String FLICKR_USER_ID = "flickr.user.id";

	
	
	/**
	 * A new client is built on every call; on any construction failure this returns null, which
	 * callers then dereference, so their catch-all blocks turn it into an error result.
	 */
	private Flickr getFlickr(){
		Flickr f = null;
		try {
			f = new Flickr(FLICKR_API_KEY, FLICKR_API_SECRET, new REST());
			// The stored token is attached only once a full session exists; during initialOauth
			// and the access-token exchange, requests go out without it.
			if(isSessionValid()){
				RequestContext requestContext = RequestContext.getRequestContext();
				OAuth oauth = new OAuth();
				oauth.setToken(new OAuthToken(getFlickrToken(), getFlickrTokenSecret()));
				requestContext.setOAuth(oauth);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			f = null;
		} catch (Exception e) {
			e.printStackTrace();
			f = null;
		}
		return f;
	}
	
	
	@Override
	public void getAlbums(final int page, final int perPage, final OnGotAlbumsListener onGotAlbumsListener) {
		AsyncTask<Void, Void, List<SocialAlbum>> task = new AsyncTask<Void, Void, List<SocialAlbum>>() {

			@Override
			protected List<SocialAlbum> doInBackground(Void... params) {

				List<SocialAlbum> list = null;
				try{
					// page goes to the API unchanged here, while getPhotos adds one to its page
					// before calling.
					Photosets flickrAlbums = getFlickr().getPhotosetsInterface().getList(getUserId(), FLICKR_MAX_ALLOWED_VALUE, page);					
					list = new ArrayList<SocialAlbum>();
					
					User user = getFlickr().getPeopleInterface().getInfo(getUserId());
					
					// The photostream is a pseudo-album at index 0 with a null id; getPhotos reads
					// a null albumId as a request for this photostream.
					SocialAlbum photostream = new SocialAlbum();
					photostream.setId(null);
					photostream.setName("Photostream");
					photostream.setCount(user.getPhotosCount());
					photostream.setIconPath(user.getBuddyIconUrl());
					
					list.add(photostream);
					
					for (Photoset flickrAlbum : flickrAlbums.getPhotosets()) {
						 list.add(SocialAlbum.fromAlbum(flickrAlbum));
					}
					
				} catch(Exception e) {
					e.printStackTrace();
					list = null;
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<SocialAlbum> result) {
				// Runs on the main thread; with a null listener the result is dropped.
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
					
					PhotoList flickrPhotos;
					
					// A null albumId reads the user's own photos instead; page 0 from the caller
					// becomes API page 1.
					if(albumId != null){
						flickrPhotos = getFlickr().getPhotosetsInterface().getPhotos(albumId, perPage, page + 1).getPhotoList();
					}else{
						flickrPhotos = getFlickr().getPeopleInterface().getPhotos(getUserId(), null, perPage, page + 1);
					}

					list = new ArrayList<SocialPhoto>();
					for (Photo flickrPhoto : flickrPhotos) {
						 list.add(SocialPhoto.fromPhoto(flickrPhoto));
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
	public void logout(Context context) {
		// Passing null clears all four session keys, so isSessionValid turns false.
		saveFlickrAuthToken(null);

	}
	
	@Override
	public void login(final Activity context){
		
		AsyncTask<Void, Void, String> task	= new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					result = initialOauth();
				} catch(Exception e){
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// null means initialOauth threw; a URL containing "error" is also treated as a
				// failed start.
				if (result != null && !result.contains("error")) {
					Intent intent = new Intent(context, SocialLoginActivity.class);
					intent.putExtra(SocialLoginActivity.EXTRA_REQUEST_URL, result);
					intent.putExtra(SocialLoginActivity.EXTRA_SOCIAL_NETWORK, SocialManager.SocialNetwork.FLICKR.ordinal());
					// REQUEST_SIGN_IN is shared with MailRuCore. The browser result comes back
					// through parseUrl.
					context.startActivityForResult(intent, SocialActivity.REQUEST_SIGN_IN);
				} else {
					// Login fails without the login screen ever opening.
					notifyUserLoggedIn(false);
				}
			}
		};

		task.execute();
	}

	@Override
	public boolean isSessionValid() {

		return getFlickrToken() != null && getFlickrTokenSecret() != null && getUserId() != null;
	}
	
	/**
	 * Returns true for any URL with the callback prefix, even a malformed one, after reporting the
	 * outcome; returns false for other URLs or when parsing throws.
	 */
	@Override
	  public synchronized boolean parseUrl(String url) {
	    if (url == null)
	      return false;
	    
	    try {

	      if (url.startsWith(FLICKR_CALLBACK_URL)) {

	        // callback carries the oauth token and the verifier as two query parameters
	        String[] urlParts = url.split("&");

	        // Example: "…blank.html?oauth_token=abc&oauth_verifier=xyz" splits into two parts, and
	        // the text after the first '=' in each gives "abc" and "xyz"; the token must come
	        // first.
	        if (urlParts != null && urlParts.length == 2) {

	          String oauthToken = urlParts[0].substring(urlParts[0].indexOf("=") + 1);
	          String oauthVerifier = urlParts[1].substring(urlParts[1].indexOf("=") + 1);

	          login(oauthToken, oauthVerifier);

	        } else {
	          // Any other number of query parameters counts as a failed login.
	          notifyUserLoggedIn(false);
	        }

	        return true;
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }

	    return false;
	  }

	  /**
	   * Exchanges the request token and verifier for an access token, using the request-token
	   * secret that initialOauth stored.
	   */
	  private void login(final String oauthToken, final String oauthVerifier) {

	    AsyncTask<Void, Void, OAuth> task = new AsyncTask<Void, Void, OAuth>() {

	      @Override
	      protected OAuth doInBackground(Void... params) {
	        
	        OAuth auth = null;
	        
	        try {
	          OAuthInterface oauthApi = getFlickr().getOAuthInterface();
	          
	          // The secret comes from preferences, so initialOauth must have saved it before the
	          // browser flow returns here.
	          auth = oauthApi.getAccessToken(oauthToken, getFlickrTokenSecret(), oauthVerifier);

	        } catch (Exception e) {
	          e.printStackTrace();
	          auth = null;
	        }
	        
	        return auth;
	      }

	      @Override
	      protected void onPostExecute(OAuth result) {
	        
	        if (result != null) {
	          
	          // Overwrites the temporary request-token secret with the access secret and records
	          // the user.
	          saveFlickrAuthToken(result);
	          notifyUserLoggedIn(true);
	        } else {
	          notifyUserLoggedIn(false);
	        }
	      }
	    };

	    task.execute();
	  }
	  
	  private String initialOauth() throws FlickrException, IOException{
		  OAuthToken token = getFlickr().getOAuthInterface().getRequestToken(FLICKR_CALLBACK_URL);
		  
		  // Saved before the browser opens because the later token exchange reads it back from
		  // preferences.
		  saveFlickrTokenSecret(token.getOauthTokenSecret());
		  
		  // Asks only for read permission.
		  URL url = getFlickr().getOAuthInterface().buildAuthenticationUrl(Permission.READ, token);
		  
		  return url.toString();
	  }

	
	
	  /**
	   * With a null token every key is written as null, which SharedPreferences treats as removing
	   * that key.
	   */
	  public void saveFlickrAuthToken(OAuth token) {
		    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PFApp.getApp().getContext());
		    SharedPreferences.Editor editor = preferences.edit();
		    
		    String authToken = null;
		    String secret = null;
		    String userId = null;
		    String userName = null;
		    
		    if(token != null){
		    	authToken = token.getToken().getOauthToken();
		    	secret = token.getToken().getOauthTokenSecret();
		    	userId = token.getUser().getId();
		    	userName = token.getUser().getUsername();
		    }

		    editor.putString(FLICKR_TOKEN, authToken);
		    editor.putString(FLICKR_TOKEN_SECRET, secret);
		    editor.putString(FLICKR_USER_ID, userId);
		    editor.putString(FLICKR_USER_NAME, userName);
		    
		    // commit writes synchronously, and it is called from the main thread here.
		    editor.commit();
		  }
		  
	  /**
	   * Writes only the secret key and leaves the others as they are.
	   */
	  public void saveFlickrTokenSecret(final String secret) {
		    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PFApp.getApp().getContext());
		    SharedPreferences.Editor editor = preferences.edit();
		    

		    editor.putString(FLICKR_TOKEN_SECRET, secret);
		    editor.commit();
		  }
		  
		  /**
		   * Reads the preferences on every call with nothing cached, so each getter sees the
		   * latest commit.
		   */
		  public String getSharedPreferenceValue(final String key, final String defValue) {
		    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PFApp.getApp().getContext());
		    return preferences.getString(key, defValue);
		  }
		  
		  public String getFlickrToken() {
		    return getSharedPreferenceValue(FLICKR_TOKEN, null);
		  }
		  
		  public String getFlickrTokenSecret() {
		    return getSharedPreferenceValue(FLICKR_TOKEN_SECRET, null);
		  }
		  
		  public String getUserName() {
		    return getSharedPreferenceValue(FLICKR_USER_NAME, null);
		  }
		  
		  public String getUserId() {
		    return getSharedPreferenceValue(FLICKR_USER_ID, null);
		  }
		
}
