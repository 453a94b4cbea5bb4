package com.dalnoro.android.social.facebook.obj;

import com.dalnoro.android.social.common.SocialAlbum;

/**
 * A Facebook album and its Graph type.
 */
public class FbAlbum extends SocialAlbum {

	private String type;

	public void setType(String type) {
		this.type = type;
	}
}
