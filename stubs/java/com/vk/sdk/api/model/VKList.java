// Stand-in for the VK Android SDK (com.vk.sdk.api.model), which is not served by any registry here
// and whose servers can't be reached. The items of an answer {"response": {"count": n, "items":
// [...]}}, each read by the item class's constructor taking its JSONObject.
package com.vk.sdk.api.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class VKList<T> extends ArrayList<T> {
	public VKList(JSONObject from, Class<? extends T> clazz) {
		JSONObject response = from != null ? from.optJSONObject("response") : null;
		JSONArray items = response != null ? response.optJSONArray("items") : null;
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item == null) {
				continue;
			}
			try {
				add(clazz.getConstructor(JSONObject.class).newInstance(item));
			} catch (Exception e) {
				throw new IllegalArgumentException(clazz.getName() + " can't be read from JSON", e);
			}
		}
	}
}
