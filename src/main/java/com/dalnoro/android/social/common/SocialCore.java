/*
 * Base for each network's client: subclasses supply session checks, login, logout, URL parsing and
 * album and photo fetching, and each fetch answers through a callback. The class itself keeps the
 * list of login listeners and lets subclasses broadcast the outcome of a login to them.
 */
package com.dalnoro.android.social.common;

import android.app.Activity;
import android.content.Context;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SocialCore {	

	public static interface SocialLoginListener {
		public void userLoggedIn();
		public void userLoginError(Error error);
	}
	
	private ArrayList<SocialLoginListener> loginListeners = new ArrayList<SocialLoginListener>();
	
	public abstract boolean isSessionValid();
	
	public abstract void getPhotos (String albumId, int page, int count, OnGotPhotosListener onGotPhotosListener);
	
	public static interface OnGotPhotosListener {
		public void onGotPhotos(List<SocialPhoto> socialPhotos);
		public void onError(Error error);
	}

	public abstract void getAlbums(int offset, int count, OnGotAlbumsListener onGotAlbumsListener);
	
	public static interface OnGotAlbumsListener {
		public void onGotAlbums(List<SocialAlbum> albums);
		public void onError(Error error);
	}
	
	public abstract void login(Activity activity);
	
	public abstract void logout(Context context);
	
	public abstract boolean parseUrl(String url);
	
	public List<SocialLoginListener> getLoginListeners() {
		// Returns a copy, so callers can add or remove listeners while iterating it.
		return new ArrayList<SocialLoginListener>(loginListeners);
	}
	
	public void addLoginListener(SocialLoginListener listener) {
		loginListeners.add(listener);
	}
	
	public void removeLoginListener(SocialLoginListener loginListener) {
		loginListeners.remove(loginListener);		
	}
	
	protected void notifyUserLoggedIn(boolean success) {
		// Iterates a snapshot, so a listener may remove itself inside its callback without a
		// ConcurrentModificationException.
		for (SocialLoginListener listener : getLoginListeners()) {
			if (success) {
				listener.userLoggedIn();				
			} else {
				// A failure carries only a generic localized message, and a new Error is made for
				// each listener.
				listener.userLoginError(new Error(PFApp.getApp().getContext().getString(R.string.social_unknown_error)));
			}
		}							
	}
	
}
