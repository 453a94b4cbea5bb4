/*
 * Turns one effect's detail record, with its examples and input prompts, into a flat list of
 * content-provider inserts. insertOperations puts the effect row first, then one row per example,
 * then each prompt followed by its own value rows, and the effect key ties them all together. The
 * preview image URL is chosen from the icons by screen density, so the same JSON stores different
 * paths on different devices.
 */
package com.dalnoro.android.data.model.json;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.util.DisplayMetrics;

import com.dalnoro.android.data.db.PFDatabaseContract;
import com.dalnoro.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class EffectInfoJson {

	private String key;
	private String title;
	private ArrayList<String> labels;
	private String description;
	private EffectIconsJson icons;
	private List<EffectExampleJson> examples;
	private List<EffectPromptJson> prompts;

	public String getDescription() {
		return description;
	}

	public EffectIconsJson getIcons() {
		return icons;
	}

	public List<EffectExampleJson> getExamples() {
		return examples;
	}

	public List<EffectPromptJson> getPrompts() {
		return prompts;
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<String> getLabels() {
		return labels;
	}

	public String getLabelsAsString() {
		return Util.getConcatenatedStringArrayAsString(getLabels());
	}

	/**
	 * Densities of 280 dpi and up take the large icon and lower ones take the medium icon; for
	 * example, 320 dpi gives large and 240 dpi gives medium. Both icons and the chosen size must
	 * be non-null.
	 */
	public String getActivePreviewPath(Context context) {
		Boolean largeImages = context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_280;
		return largeImages ? getIcons().getLarge().getUrl() : getIcons().getMedium().getUrl();
	}

	public List<ContentProviderOperation> insertOperations(Context context) {
		List<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
		contentProviderOperations.add(insertOperation(context));
		contentProviderOperations.addAll(examplesInsertOperations(context));
		contentProviderOperations.addAll(promptsInsertOperations(context));
		return contentProviderOperations;
	}

	private List<ContentProviderOperation> promptsInsertOperations(Context context) {
		List<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
		// A missing prompts list adds nothing instead of failing, and the examples list below is
		// handled the same way.
		if (prompts != null) {
			for (EffectPromptJson effectPrompt : prompts) {
				contentProviderOperations.addAll(effectPrompt.insertOperationsForEffectKey(key));
			}
		}
		return contentProviderOperations;
	}

	private List<ContentProviderOperation> examplesInsertOperations(Context context) {
		List<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
		if (examples != null) {
			for (EffectExampleJson effectExample : examples) {
				contentProviderOperations.add(effectExample.insertOperationForEffectKey(key));
			}
		}
		return contentProviderOperations;
	}


	/**
	 * Util flattens the labels list into one string so that it fits in a single column.
	 */
	private ContentProviderOperation insertOperation(Context context) {
		ContentValues values = new ContentValues();
		values.put("effectKey", getKey());
		values.put("description", getDescription());
		values.put("previewPath", getActivePreviewPath(context));
		values.put("title", getTitle());
		values.put("labels", getLabelsAsString());
		values.put("previewPath", getActivePreviewPath(context));

		return ContentProviderOperation.newInsert(PFDatabaseContract.EffectInfo.CONTENT_URI).withValues(values).build();
	}
}
