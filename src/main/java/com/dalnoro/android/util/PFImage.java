/*
 * Holds either a Bitmap or a Movie, with the type fixed by the constructor used; getImage returns
 * the one that was set, and the getter for the other kind returns null.
 */
package com.dalnoro.android.util;

import android.graphics.Bitmap;
import android.graphics.Movie;

public class PFImage {
	public static final int IMAGE = 0;
	public static final int VIDEO = 1;
	
	private Bitmap _bitmap;
	private Movie _movie;
	
	private int _type;
	
	public PFImage(Bitmap bitmap) {
		_bitmap = bitmap;
		_type = IMAGE;
	}
	
	public PFImage(Movie movie) {
		_movie = movie;
		_type = VIDEO;
	}
	
	public boolean isImage() {
		return _type == IMAGE;
	}
	
	public boolean isVideo() {
		return _type == VIDEO;
	}
	
	public Object getImage() {
		return isImage() ? _bitmap : _movie;
	}
	
	public Bitmap getBitmap() {
		return _bitmap;
	}
	
	public Movie getMovie() {
		return _movie;
	}
}
