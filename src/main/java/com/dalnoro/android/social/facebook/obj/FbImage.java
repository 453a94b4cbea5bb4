/*
 * Holds the source URL of one Facebook photo image together with its height and width.
 */
package com.dalnoro.android.social.facebook.obj;

/**
 * One rendition of a Facebook photo.
 */
public class FbImage {

	private String source;
	private int height;
	private int width;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
