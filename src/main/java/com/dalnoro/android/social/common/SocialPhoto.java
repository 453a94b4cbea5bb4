/*
 * Converts photos from three libraries into one common shape, keeping a large image as the source
 * and a small one as the preview path.
 */
package com.dalnoro.android.social.common;

/**
 * One photo of a social network: the full-size source returned to the caller and a smaller
 * preview for the grid.
 */
public class SocialPhoto {

	private String _id;
	private String _name;
	private String _source;
	private String _previewPath;

	public static SocialPhoto fromPhoto(com.googlecode.flickrjandroid.photos.Photo flickrPhoto) {
		SocialPhoto photo = new SocialPhoto();
		photo.setId(flickrPhoto.getId());
		photo.setName(flickrPhoto.getTitle());
		// Only the Flickr mapping sets a name; the other two leave it null.
		photo.setSource(flickrPhoto.getLargeUrl());
		photo.setPreviewPath(flickrPhoto.getSmallUrl());
		return photo;
	}

	public static SocialPhoto fromPhoto(com.briderix.Photo mailRuPhoto) {
		SocialPhoto photo = new SocialPhoto();
		photo.setId(mailRuPhoto.pid);
		photo.setSource(mailRuPhoto.src_big);
		photo.setPreviewPath(mailRuPhoto.src_small);
		return photo;
	}

	public static SocialPhoto fromPhoto(com.peltabex.Photo okPhoto) {
		SocialPhoto photo = new SocialPhoto();
		// The com.peltabex photo id is a number, so it is turned into a decimal string to fit the
		// String id.
		photo.setId(Long.toString(okPhoto.pid));
		photo.setSource(okPhoto.src);
		photo.setPreviewPath(okPhoto.src_small);
		return photo;
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getSource() {
		return _source;
	}

	public void setSource(String source) {
		_source = source;
	}

	public void setPreviewPath(String previewPath) {
		_previewPath = previewPath;
	}

	/**
	 * The preview when there is one, else the source.
	 */
	public String getImagePath(int height, int width) {
		// An empty preview counts as none; e.g. preview "" with source "s" returns "s".
		return _previewPath != null && _previewPath.length() > 0 ? _previewPath : _source;
	}
}
