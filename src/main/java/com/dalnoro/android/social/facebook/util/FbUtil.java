/*
 * Fetches the user's albums and an album's photos from the Facebook Graph API and turns the "data"
 * array of each response into SocialAlbum or SocialPhoto objects. Each fetch builds a GET Request
 * with a fields bundle and runs it with Request.executeBatchAsync. A request error goes to
 * onError(FacebookRequestError). Otherwise each entry is parsed in turn, and a JSONException on
 * one entry is sent to onError(JSONException) while the loop goes on; the parsed list is then
 * delivered once. A response with neither an error nor a graph object triggers no callback. It can
 * also log a Base64 SHA hash of each signing certificate of the app.
 */
package com.dalnoro.android.social.facebook.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.dalnoro.android.social.common.SocialAlbum;
import com.dalnoro.android.social.common.SocialPhoto;
import com.dalnoro.android.social.facebook.obj.FbAlbum;
import com.dalnoro.android.social.facebook.obj.FbImage;
import com.dalnoro.android.social.facebook.obj.FbPhoto;
import com.dalnoro.android.util.log.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbUtil {
	
	/**
	 * Asks for up to 2000 photos in one page. Only the first page is read, because no further
	 * pages are requested.
	 */
	private static final int LIMIT = 2000;
	private static final String ME_ALBUMS = "me/albums";
	private static final String PHOTO_POSTFIX = "/photos";
	
	/**
	 * getDate tries these in order: timestamp with zone offset, timestamp without offset, then
	 * date only.
	 */
	private static final SimpleDateFormat[] dateFormats = {
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US),
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US),
		new SimpleDateFormat("yyyy-MM-dd", Locale.US)
	};
	
	public static void getFacebookPhotos(final Session session, final long albumsId, final OnGotPhotosListener callback) {
		Logger.debug("getFacebookPhotos() " + albumsId + PHOTO_POSTFIX);
		Bundle bundle = new Bundle(2);
		// String.format("%d", 2000) gives "2000".
		bundle.putString("limit", String.format("%d", LIMIT));
		bundle.putString("fields", "id, height, width, images, source, name");
		
		final Request request = new Request(
			session, albumsId + PHOTO_POSTFIX, bundle, HttpMethod.GET,
			new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					List<SocialPhoto> photos = new ArrayList<SocialPhoto>();
					GraphObject go  = response.getGraphObject();
					FacebookRequestError error = response.getError();
					// The error is checked before the graph object, so a response with an error
					// never reaches parsing.
					if (error != null) {
						callback.onError(error);
					} else if (go != null){
						// The "data" property is cast to JSONArray, and the whole array is logged
						// before parsing.
						JSONArray   arr = (JSONArray) go.getProperty("data");
						Logger.debug("facebook get photos from " + albumsId + " album response: " + arr.toString());
						for (int i = 0; i < arr.length(); i++) {
							try {
								FbPhoto photo = parsePhoto((JSONObject) arr.get(i));
								if (photo != null) photos.add(photo);
							} catch (JSONException e) {
								callback.onError(e);
							}
						}
						callback.onGotPhotos(photos);
					}
				}
			}
		);
		Request.executeBatchAsync(request);
	}

	/**
	 * "source" and "id" are required, and a missing one throws to the caller, which reports it and
	 * skips the entry. "name" is optional and silently left unset. For each image variant a
	 * missing source, height or width is only logged, with height and width defaulting to 0.
	 */
	private static FbPhoto parsePhoto(JSONObject json) throws JSONException {
		FbPhoto photo = new FbPhoto();
		// A TreeMap keeps the sizes ascending, which getImagePath depends on to pick the smallest
		// variant that fits.
		Map<Integer, FbImage> images = new TreeMap<Integer, FbImage>();
		String src = json.getString("source");
		photo.setSource(src);
		photo.setId((String)json.get("id"));
		try {
			photo.setName(json.getString("name"));
		} catch (JSONException e) {}
		
		JSONArray imgs = null;
		try {
			imgs = json.getJSONArray("images");
		} catch (JSONException e) {
			Logger.warning("photo " + src, e);
		}
		for (int k = 0; imgs != null && k < imgs.length(); k ++) {
			JSONObject img = null;
			try {
				img = (JSONObject) imgs.get(k);
			} catch (JSONException e) {
				Logger.warning("photo " + src, e);
			}
			if (img != null) {
				FbImage image = new FbImage();
				try {
					image.setSource(img.getString("source"));
				} catch (JSONException e) {
					Logger.warning("photo " + src, e);
				}
				int height = 0;
				try {
					height = img.getInt("height");
				} catch (JSONException e) {
					Logger.warning("photo " + src, e);
				}
				int width = 0;
				try {
					width = img.getInt("width");
				} catch (JSONException e) {
					Logger.warning("photo " + src, e);
				}
				image.setHeight(height);
				image.setWidth(width);
				// The key is the larger side. For example, height 720 and width 960 give 960. A
				// later variant with the same larger side replaces the earlier one.
				images.put((height > width ? height : width), image);
			}
		}
		photo.setImages(images);
		return photo;
	}
	
	public static void getFacebookAlbums(final Session session, final OnGotAlbumsListener callback) {
		Bundle bundle = new Bundle(1);
		// Only id, count, type and name are requested for each album.
		bundle.putString("fields", "id, count, type, name");
		
		final Request request = new Request(
			session, ME_ALBUMS, bundle, HttpMethod.GET,
			new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					List<SocialAlbum> fbAlbums = new ArrayList<SocialAlbum>();
					GraphObject go  = response.getGraphObject();
					FacebookRequestError error = response.getError();
					if (error != null) {
						callback.onError(error);
					} else if (go != null){
						JSONArray   arr = (JSONArray) go.getProperty("data");
						
						for (int i = 0; i < arr.length(); i++) {
							try {
								FbAlbum album = parseAlbum((JSONObject) arr.get(i));
								// A null from parseAlbum marks a filtered album type, which is
								// dropped without any callback.
								if (album != null) fbAlbums.add(album);
							} catch (JSONException e) {
								callback.onError(e);
							}
						}
						callback.onGotAlbums(fbAlbums);
					}
				}
			}
		);
		Request.executeBatchAsync(request);
	}
	
	public static void printToLogHashCodeOfCurrentKey(Context context) {
	    try {
	        // Reads the signing certificates of the package named here, whichever app is running
	        // this code.
	        PackageInfo info = context.getPackageManager().getPackageInfo("com.dalnoro.android", PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            // Each certificate gets its own SHA-1 digest, logged Base64-encoded. This is the
	            // key-hash form the Facebook SDK matches an app against.
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Logger.debug("Hash Key:", Base64.encodeBytes(md.digest()));
	            }
	    } catch (PackageManager.NameNotFoundException e) {
	    	Logger.warning("printToLogHashCodeOfCurrentKey", e.getMessage(), e);
	    } catch (NoSuchAlgorithmException e) {
	    	Logger.warning("printToLogHashCodeOfCurrentKey", e.getMessage(), e);
	    }
	}

	/**
	 * "type" is required and a missing one throws to the caller. Albums of type "friends_walls"
	 * give null and are dropped. The id is parsed as a long and written back, so "0123" becomes
	 * "123", and a non-numeric id throws NumberFormatException. count, name and type are optional
	 * and only logged when missing.
	 */
	private static FbAlbum parseAlbum(JSONObject json)  throws JSONException{
		FbAlbum album = null;
		if (!"friends_walls".equals(json.getString("type"))) {
			album = new FbAlbum();
			long albumId = Long.parseLong((String)json.get("id"));
			album.setId(Long.toString(albumId));
			try {
				album.setCount(json.getInt("count"));
			} catch (JSONException e) {
				Logger.warning("parseAlbums", "album " + albumId, e);
			}

			try {
				album.setName(json.getString("name"));
			} catch (JSONException e) {
				Logger.warning("parseAlbums", "album " + albumId, e);
			}

			try {
				album.setType(json.getString("type"));
			} catch (JSONException e) {
				Logger.warning("parseAlbums", "album " + albumId, e);
			}
		}
		return album;
	}
	
	/**
	 * Returns the first successful parse. Each failing format is logged before the next is tried,
	 * and null comes back when none fits. Since parse reads only a leading prefix, "2013-05-01"
	 * fails the first two formats and matches the date-only one.
	 */
	private static Date getDate(String sdate) {
		Date date = null;
		for (int i = 0; i < dateFormats.length; i ++) {
			try {
				date = dateFormats[i].parse(sdate);
				if (date != null) return date;
			} catch (ParseException e) {
				Logger.warning("FbUtil getDate(" + sdate + ")", e);
			}
		}
		return date;
	}
	
	/**
	 * For one response: either a single onError(FacebookRequestError), or zero or more
	 * onError(JSONException) calls followed by exactly one onGotPhotos.
	 */
	public interface OnGotPhotosListener {
		void onGotPhotos(List<SocialPhoto> photos);
		void onError(FacebookRequestError error);
		void onError(JSONException e);
	}
	
	/**
	 * Same order as the photos listener: either one request error, or per-entry JSON errors
	 * followed by exactly one onGotAlbums.
	 */
	public interface OnGotAlbumsListener {
		void onGotAlbums(List<SocialAlbum> albums);
		void onError(FacebookRequestError error);
		void onError(JSONException e);
	}
	
}
