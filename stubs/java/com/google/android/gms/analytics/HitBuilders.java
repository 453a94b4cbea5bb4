// Stand-in for Google Analytics v4 (com.google.android.gms.analytics), which is not served by any
// registry here. EventBuilder builds a plain map with the keys "hitType" ("event"), "category",
// "action", "label" and "value"; a null String leaves its key out. setValue takes a primitive long,
// so passing a null Long throws NullPointerException at the call.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {
		private final Map<String, String> params = new LinkedHashMap<String, String>();

		public EventBuilder() {
			params.put("hitType", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("category", category);
		}

		public EventBuilder setAction(String action) {
			return set("action", action);
		}

		public EventBuilder setLabel(String label) {
			return set("label", label);
		}

		public EventBuilder setValue(long value) {
			return set("value", String.valueOf(value));
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(params);
		}

		private EventBuilder set(String key, String value) {
			if (value == null) {
				params.remove(key);
			} else {
				params.put(key, value);
			}
			return this;
		}
	}
}
