// Stand-in for the VK Android SDK (com.vk.sdk.api), which is not served by any registry here and
// whose servers can't be reached. A request's parameters, in the order given.
package com.vk.sdk.api;

import java.util.LinkedHashMap;

public class VKParameters extends LinkedHashMap<String, Object> {

	/**
	 * Names and values in turn: from("album_id", "1", "count", "10").
	 */
	public static VKParameters from(Object... namesAndValues) {
		VKParameters parameters = new VKParameters();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			parameters.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
		}
		return parameters;
	}
}
