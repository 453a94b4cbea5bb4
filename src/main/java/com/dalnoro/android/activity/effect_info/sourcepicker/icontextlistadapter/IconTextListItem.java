/*
 * Immutable row data for the icon list: a display label, a drawable resource id for the icon, and
 * the id reported when selected.
 */
package com.dalnoro.android.activity.effect_info.sourcepicker.icontextlistadapter;

public class IconTextListItem {
	private String text;
	private Integer iconId;
	private int id;

	public IconTextListItem(String text, Integer iconId, int id) {
		this.iconId = iconId;
		this.text = text;
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public Integer getIconId() {
		return iconId;
	}

	public int getId() {
		return id;
	}
}
