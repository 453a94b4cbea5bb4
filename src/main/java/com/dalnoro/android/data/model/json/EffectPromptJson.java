/*
 * Holds one input prompt of an effect, with its type, default, limits and an optional list of
 * preset values, and builds the content-provider inserts that store it.
 * insertOperationsForEffectKey emits the prompt row first and then one value row per preset, and
 * each value row carries both this prompt's key and the effect key passed in. Because the limits
 * and flags use wrapper types, absent ones go into the row as nulls.
 */
package com.dalnoro.android.data.model.json;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.dalnoro.android.data.db.PFDatabaseContract;

import java.util.ArrayList;
import java.util.List;

public class EffectPromptJson {

	private String key;
	private String title;
	private String description;
	private String type;
	/**
	 * The JSON key is "default", which is a Java keyword, so the field needs another name.
	 */
	@SerializedName("default") private String defaultValue;
	private Integer maxlength;
	private Boolean required;
	private Double crop_ratio;
	private List<EffectPromptValueJson> values;

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public Integer getMaxlength() {
		return maxlength;
	}

	public Boolean getRequired() {
		return required;
	}

	public Double getCrop_ratio() {
		return crop_ratio;
	}

	public List<EffectPromptValueJson> getValues() {
		return values;
	}

	public List<ContentProviderOperation> insertOperationsForEffectKey(String effectKey) {
		List<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
		contentProviderOperations.add(insertOperationForEffectKey(effectKey));
		contentProviderOperations.addAll(promptValuesInsertOperationsForEffectKey(effectKey));
		return contentProviderOperations;
	}

	private List<ContentProviderOperation> promptValuesInsertOperationsForEffectKey(String effectKey) {
		List<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
		// A prompt without preset values produces only its own row.
		if (values != null) {
			for (EffectPromptValueJson effectPromptValueJson : values) {
				contentProviderOperations.add(effectPromptValueJson.insertOperationFor(key, effectKey));
			}
		}
		return contentProviderOperations;
	}

	private ContentProviderOperation insertOperationForEffectKey(String effectKey) {
		// This local ContentValues shadows the values field that holds the preset list.
		ContentValues values = new ContentValues();
		values.put("effectKey", effectKey);
		values.put("key", getKey());
		values.put("title", getTitle());
		values.put("defaultValue", getDefaultValue());
		values.put("description", getDescription());
		values.put("cropRatio", getCrop_ratio());
		values.put("maxLength", getMaxlength());
		values.put("required", getRequired());
		values.put("type", getType());

		return ContentProviderOperation.newInsert(PFDatabaseContract.EffectPrompt.CONTENT_URI).withValues(values).build();
	}
}
