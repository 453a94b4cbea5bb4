/*
 * Holds one effect from the effect-list JSON and maps it to ContentValues for three kinds of rows:
 * the effect itself, a per-user marker row, and one effect–category link for each category. Gson
 * fills the fields and renames the hyphenated and underscored keys, and dates are stored as epoch
 * milliseconds.
 */
package com.dalnoro.android.data.model.json;

import android.content.ContentValues;
import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.annotations.SerializedName;
import com.dalnoro.android.util.Util;

import java.util.ArrayList;
import java.util.Date;

public class EffectJson {

	private String key;
	private String title;
	private String description;
	@SerializedName("short-description") private String shortDescription;
	private ArrayList<String> categories;
	private ArrayList<String> tags;
	private ArrayList<String> labels;
	@SerializedName("is_new") private boolean isNew;
	private int rating;
	@SerializedName("updated") private Date lastUpdate;
	private EffectIconsJson icons;
	private Date created;

	public String getKey() {
		return key;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getShortDescription() {
		return shortDescription;
	}
	public ArrayList<String> getCategories() {
		return categories;
	}
	public ArrayList<String> getTags() {
		return tags;
	}
	public ArrayList<String> getLabels() {
		return labels;
	}
	public boolean isNew() {
		return isNew;
	}
	public int getRating() {
		return rating;
	}
	public Date getLastUpdate() {
		return lastUpdate;
	}
	public EffectIconsJson getIcons() {
		return icons;
	}
	public Date getCreated() {
		return created;
	}
	
	public String getTagsAsString() {
		return Util.getConcatenatedStringArrayAsString(getTags());
	}

	public String getLabelsAsString() {
		return Util.getConcatenatedStringArrayAsString(getLabels());
	}

	/**
	 * At 280 dpi or more the regular icon is chosen, otherwise the small one. A missing icon of
	 * that size yields a null path, but icons itself must be present.
	 */
	public String getActiveIconPath(Context context) {
		Boolean largeImages = context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_280;
		EffectIconsJson.EffectIcon effectIcon = largeImages ? getIcons().getRegular() : getIcons().getSmall();
		return effectIcon != null ? effectIcon.getUrl() : null;
	}

	public ContentValues contentValues(Context context) {
		ContentValues values = new ContentValues();
		// An absent date leaves its column out of the values entirely instead of putting null.
		if (getCreated() != null) {
			values.put("creationDate", getCreated().getTime());
		}
		values.put("iconPath", getActiveIconPath(context));
		values.put("key", getKey());
		values.put("labels", getLabelsAsString());
		if (getLastUpdate() != null) {
			values.put("lastUpdate", getLastUpdate().getTime());
		}
		values.put("rating", getRating());
		values.put("tags", getTagsAsString());
		values.put("title", getTitle());
		values.put("shortDesc", getShortDescription());
		
		return values;
	}
	
	/**
	 * The isNew parameter shadows the field, so only the argument decides; when it is false the
	 * "new" key is left out rather than set to false.
	 */
	public ContentValues contentValuesForUserInfo(Context context, boolean isNew) {
		ContentValues values = new ContentValues();
		values.put("key", getKey());
		if (isNew) {
			values.put("new", true);
		}
		
		return values;
	}
	
	/**
	 * Builds one row per category; for example, categories [a, b] for effect k give the rows (k,
	 * a) and (k, b). categories must be non-null.
	 */
	public ArrayList<ContentValues> contentValuesForCategoryEffects() {
		ArrayList<ContentValues> values = new ArrayList<>();
		for (String category : categories) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("effectKey", getKey());
			contentValues.put("categoryKey", category);
			values.add(contentValues);
		}

		return values;
	}
}
