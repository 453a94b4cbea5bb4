/*
 * Connects the app's shared social-account interface to VK. Session checks, login and logout go
 * straight to VKSdk. Album and photo lists are fetched with asynchronous VKRequest calls, whose
 * JSON is mapped into SocialAlbum and SocialPhoto lists for the caller's listener. Login
 * completion arrives only through onActivityResult, which reports success or failure via
 * notifyUserLoggedIn. Every request error is turned into an Error by the error helper before it
 * reaches a listener.
 */
package com.dalnoro.android.social.vkontakte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKList;
import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.social.common.SocialAlbum;
import com.dalnoro.android.social.common.SocialCore;
import com.dalnoro.android.social.common.SocialPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * VKontakte sign-in and photo browsing through the VK SDK. The SDK's login screen answers the
 * activity that started it, which hands the result to onActivityResult.
 */
public class VkCore extends SocialCore {

	@Override
	public boolean isSessionValid() {
		return VKSdk.isLoggedIn();
	}

	@Override
	public void login(Activity activity) {
		// Only the "photos" scope is requested, and the outcome arrives later in onActivityResult,
		// not here.
		VKSdk.login(activity, "photos");
	}

	@Override
	public void logout(Context context) {
		VKSdk.logout();
	}

	@Override
	public boolean parseUrl(String url) {
		// No URL is recognised here; sign-in finishes through onActivityResult instead.
		return false;
	}

	/**
	 * True when the result was the VK login's.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The boolean comes from VKSdk, so the activity can tell VK results from others and pass
		// the rest on.
		return VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
			@Override
			public void onResult(VKAccessToken token) {
				notifyUserLoggedIn(true);
			}

			@Override
			public void onError(VKError error) {
				notifyUserLoggedIn(false);
			}
		});
	}

	@Override
	public void getAlbums(int offset, int count, final OnGotAlbumsListener onGotAlbumsListener) {
		// offset and count are not passed on; only need_covers is sent, which makes VK fill
		// thumb_src for the album icon.
		new VKRequest("photos.getAlbums", VKParameters.from("need_covers", "1")).executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				List<SocialAlbum> albums = new ArrayList<SocialAlbum>();
				// VKList parses the JSON into typed albums; an empty result still reaches the
				// listener as an empty list.
				for (VKApiPhotoAlbum vkAlbum : new VKList<VKApiPhotoAlbum>(response.json, VKApiPhotoAlbum.class)) {
					SocialAlbum album = new SocialAlbum();
					// The numeric id becomes a string, the form getPhotos takes as albumId.
					album.setId(Integer.toString(vkAlbum.getId()));
					album.setName(vkAlbum.title);
					album.setCount(vkAlbum.size);
					album.setIconPath(vkAlbum.thumb_src);
					albums.add(album);
				}
				onGotAlbumsListener.onGotAlbums(albums);
			}

			@Override
			public void onError(VKError error) {
				onGotAlbumsListener.onError(error(error));
			}
		});
	}

	/**
	 * page is 0-based: page 2 of 20 starts at the 41st photo.
	 */
	@Override
	public void getPhotos(String albumId, int page, int count, final OnGotPhotosListener onGotPhotosListener) {
		// All parameters go out as strings, and offset counts photos, not pages.
		new VKRequest("photos.get", VKParameters.from("album_id", albumId, "offset", Integer.toString(page * count), "count", Integer.toString(count)))
				.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				List<SocialPhoto> photos = new ArrayList<SocialPhoto>();
				for (VKApiPhoto vkPhoto : new VKList<VKApiPhoto>(response.json, VKApiPhoto.class)) {
					SocialPhoto photo = new SocialPhoto();
					photo.setId(Integer.toString(vkPhoto.id));
					// Source takes the largest size VK filled in, from 1280 down to 75: a photo
					// with only photo_604 and photo_130 gets the 604 address.
					photo.setSource(first(vkPhoto.photo_1280, vkPhoto.photo_807, vkPhoto.photo_604, vkPhoto.photo_130, vkPhoto.photo_75));
					// The preview prefers 130 over 75, and is null when neither is set.
					photo.setPreviewPath(first(vkPhoto.photo_130, vkPhoto.photo_75));
					photos.add(photo);
				}
				onGotPhotosListener.onGotPhotos(photos);
			}

			@Override
			public void onError(VKError error) {
				onGotPhotosListener.onError(error(error));
			}
		});
	}

	/**
	 * Returns the first argument that is neither null nor empty, or null when none qualifies.
	 */
	private static String first(String... paths) {
		for (String path : paths) {
			if (path != null && path.length() > 0) {
				return path;
			}
		}
		return null;
	}

	private static Error error(VKError error) {
		// When VK gives no message, the localized unknown-error text is used, so the Error carries
		// text from one of the two sources.
		return new Error(error.errorMessage != null ? error.errorMessage : PFApp.getApp().getContext().getString(R.string.social_unknown_error));
	}
}
