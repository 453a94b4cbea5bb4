/*
 * Holds the image URLs of one effect example in three sizes and builds the content-provider insert
 * that stores the example under a given effect key.
 */
package com.dalnoro.android.data.model.json;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.dalnoro.android.data.db.PFDatabaseContract;

public class EffectExampleJson {

	private EffectExampleSize original;
	private EffectExampleSize medium;
	private EffectExampleSize regular;
	
	public EffectExampleSize getRegular() {
		return regular;
	}

	public EffectExampleSize getMedium() {
		return medium;
	}

	public EffectExampleSize getOriginal() {
		return original;
	}

	/**
	 * Stores the medium URL as previewPath and the original URL as imagePath; both sizes must be
	 * present, because their getters are dereferenced without checks.
	 */
	public ContentProviderOperation insertOperationForEffectKey(String key) {
		ContentValues values = new ContentValues();
		values.put("effectKey", key);
		values.put("previewPath", getMedium().getUrl());
		values.put("imagePath", getOriginal().getUrl());
		
		return ContentProviderOperation.newInsert(PFDatabaseContract.EffectExample.CONTENT_URI).withValues(values).build();
	}
	
	public static class EffectExampleSize {

		private String url;

		public String getUrl() {
			return url;
		}
	}
}
