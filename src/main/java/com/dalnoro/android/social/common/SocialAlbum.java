/*
 * Turns albums from three photo libraries into one common shape of id, name, photo count and icon
 * path, through one static fromAlbum overload per library type.
 */
package com.dalnoro.android.social.common;

/**
 * One album of a social network, as the album list shows it. A null id is Flickr's photostream.
 */
public class SocialAlbum {

	private String _id;
	private String _name;
	private int _count;
	private String _iconPath;

	public static SocialAlbum fromAlbum(com.googlecode.flickrjandroid.photosets.Photoset photoset) {
		SocialAlbum album = new SocialAlbum();
		album.setId(photoset.getId());
		album.setName(photoset.getTitle());
		album.setCount(photoset.getPhotoCount());
		// A Flickr photoset without a primary photo keeps a null icon path.
		if (photoset.getPrimaryPhoto() != null) {
			album.setIconPath(photoset.getPrimaryPhoto().getSmallSquareUrl());
		}
		return album;
	}

	/**
	 * Copies the com.briderix Album fields as they are, with no null checks, so a null cover_url
	 * gives a null icon path.
	 */
	public static SocialAlbum fromAlbum(com.briderix.Album mailRuAlbum) {
		SocialAlbum album = new SocialAlbum();
		album.setId(mailRuAlbum.aid);
		album.setName(mailRuAlbum.title);
		album.setCount(mailRuAlbum.size);
		album.setIconPath(mailRuAlbum.cover_url);
		return album;
	}

	/**
	 * Same mapping for a com.peltabex Album, with photos_count as the count.
	 */
	public static SocialAlbum fromAlbum(com.peltabex.Album okAlbum) {
		SocialAlbum album = new SocialAlbum();
		album.setId(okAlbum.aid);
		album.setName(okAlbum.title);
		album.setCount(okAlbum.photos_count);
		album.setIconPath(okAlbum.cover_url);
		return album;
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

	public int getCount() {
		return _count;
	}

	public void setCount(int count) {
		_count = count;
	}

	public String getIconPath() {
		return _iconPath;
	}

	public void setIconPath(String iconPath) {
		_iconPath = iconPath;
	}
}
