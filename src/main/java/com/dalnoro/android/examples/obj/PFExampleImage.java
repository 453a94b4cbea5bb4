/*
 * Pairs an example image bitmap with a file path; only the path can change after construction, and
 * ExamplesActivity reads only the path.
 */
package com.dalnoro.android.examples.obj;

import android.graphics.Bitmap;

public class PFExampleImage {

	/** Bitmap image */
	private Bitmap _bitmap;
	
	private String _filePath;

	public PFExampleImage(Bitmap bitmap, String filePath) {
		_bitmap = bitmap;
		_filePath = filePath;
	}

	public Bitmap getBitmap() {
		return _bitmap;
	}

	public String getFilePath() {
		return _filePath;
	}

	public void setFilePath(String filePath) {
		this._filePath = filePath;
	}

}
