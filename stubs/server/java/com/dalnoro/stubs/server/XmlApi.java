// Part of the replacement server, a stand-in for the app's real server, which can't be reached
// here. The XML API that the older generation's com.dalnoro.android.common.dao.OnlineDAO calls,
// built from the same catalogue as the JSON one, in the shapes its SAX handlers read
// (ConfigHandler, CategoryListHandler, EffectListHandler, EffectFullHandler, ResponseHandler):
//   GET /xml/config, /xml/categories, /xml/categories/<key>/effects?offset=&count=,
//   /xml/effects/popular, /xml/effects/recent, /xml/effects/search?q=, /xml/effects/<key>;
//   POST /xml/process (multipart, field "effect" = the effect id), POST /xml/error (the log text).
package com.dalnoro.stubs.server;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class XmlApi {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

	private XmlApi() {
	}

	/** The answer to a GET under /xml; parts are the path's segments after "xml". */
	static String get(Catalogue catalogue, String base, List<String> parts, Map<String, String> query) throws Catalogue.Refusal {
		String what = parts.get(0);
		if (what.equals("config") && parts.size() == 1) {
			return config(catalogue.config());
		}
		if (what.equals("categories") && parts.size() == 1) {
			StringBuilder xml = new StringBuilder("<categories>");
			for (Map<String, Object> category : catalogue.categories()) {
				String key = (String) category.get("key");
				int fresh = 0;
				for (Map<String, Object> effect : catalogue.effectsOf(key)) {
					fresh += Boolean.TRUE.equals(effect.get("is_new")) ? 1 : 0;
				}
				xml.append("<item>").append(tag("title", category.get("title"))).append(tag("key", key))
						.append(tag("icon", base + "/files/categories/" + Catalogue.segment(key) + "/icon.jpg"))
						.append(tag("medium_icon", base + "/files/categories/" + Catalogue.segment(key) + "/medium_icon.jpg"))
						.append(tag("count", catalogue.effectsOf(key).size())).append(tag("new_count", fresh))
						.append(tag("date_updated", date(catalogue.categoryUpdated(category)))).append("</item>");
			}
			return xml.append("</categories>").toString();
		}
		if (what.equals("categories") && parts.size() == 3 && parts.get(2).equals("effects")) {
			if (catalogue.category(parts.get(1)) == null) {
				throw new Catalogue.Refusal(404, "CATEGORY_NOT_FOUND", "No category " + parts.get(1));
			}
			List<Map<String, Object>> effects = catalogue.effectsOf(parts.get(1));
			int offset = Math.min(number(query.get("offset"), 0), effects.size());
			int count = number(query.get("count"), effects.size());
			return effects(base, effects.subList(offset, Math.min(effects.size(), offset + count)), effects.size());
		}
		if (what.equals("effects") && parts.size() == 2) {
			List<Map<String, Object>> effects = catalogue.effects();
			String order = parts.get(1);
			if (order.equals("popular") || order.equals("recent")) {
				final String field = order.equals("popular") ? "hits" : "created";
				Collections.sort(effects, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return field.equals("hits") ? Long.compare(((Number) b.get(field)).longValue(), ((Number) a.get(field)).longValue())
								: String.valueOf(b.get(field)).compareTo(String.valueOf(a.get(field)));
					}
				});
				return effects(base, effects, effects.size());
			}
			if (order.equals("search")) {
				String word = String.valueOf(query.get("q")).toLowerCase(Locale.ROOT);
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> effect : effects) {
					if ((effect.get("title") + " " + effect.get("description") + " " + effect.get("tags")).toLowerCase(Locale.ROOT).contains(word)) {
						found.add(effect);
					}
				}
				return effects(base, found, found.size());
			}
			Map<String, Object> effect = catalogue.effect(order);
			if (effect == null) {
				throw new Catalogue.Refusal(404, "EFFECT_NOT_FOUND", "No effect " + order);
			}
			return effect(base, effect);
		}
		throw new Catalogue.Refusal(404, "NOT_FOUND", "No such path");
	}

	/** The processing answer: the result's sizes, "regular" as the default one. */
	static String response(Map<?, ?> images) {
		StringBuilder xml = new StringBuilder("<response><output>");
		for (Object value : images.values()) {
			Map<?, ?> size = (Map<?, ?>) value;
			String key = "regular".equals(size.get("key")) ? "default" : String.valueOf(size.get("key"));
			xml.append("<item>").append(tag("key", key)).append(tag("url", size.get("url"))).append(tag("title", size.get("title"))).append("</item>");
		}
		return xml.append("</output></response>").toString();
	}

	static String error(String key, String message) {
		return "<error>" + tag("key", key) + tag("string", message) + "</error>";
	}

	private static String config(Map<String, Object> config) {
		StringBuilder xml = new StringBuilder("<config validity=\"" + number(String.valueOf(config.get("validity")), 480) + "\">");
		for (Map<String, Object> advert : Catalogue.maps(config.get("adverts"))) {
			if (Boolean.TRUE.equals(advert.get("enabled"))) {
				xml.append("<advert>").append(tag("enabled", "yes"));
				for (String field : new String[] {"provider", "adunit", "publisher", "adspace", "refresh"}) {
					if (advert.containsKey(field)) {
						xml.append(tag(field, advert.get(field) instanceof Number ? ((Number) advert.get(field)).longValue() : advert.get(field)));
					}
				}
				xml.append("</advert>");
				break;
			}
		}
		for (String block : new String[] {"analytics", "tablet_ui"}) {
			Object value = config.get(block);
			if (value instanceof Map) {
				Map<?, ?> map = (Map<?, ?>) value;
				xml.append("<").append(block).append(">").append(tag("enabled", Boolean.TRUE.equals(map.get("enabled")) ? "yes" : "no"));
				if (map.containsKey("id")) {
					xml.append(tag("id", map.get("id")));
				}
				xml.append("</").append(block).append(">");
			}
		}
		return xml.append("</config>").toString();
	}

	private static String effects(String base, List<Map<String, Object>> effects, int total) {
		StringBuilder xml = new StringBuilder("<effects total=\"" + total + "\">");
		for (Map<String, Object> effect : effects) {
			String icons = base + "/files/icons/" + Catalogue.segment((String) effect.get("key"));
			xml.append("<item>").append(tag("id", ((Number) effect.get("id")).longValue())).append(tag("key", effect.get("key")))
					.append(tag("title", effect.get("title"))).append(tag("enabled", "true"))
					.append(tag("icon", icons + "/small.jpg")).append(tag("medium_icon", icons + "/regular.jpg"))
					.append(tag("date_created", date(effect.get("created")))).append(tag("date_updated", date(effect.get("updated"))))
					.append(tag("hits", effect.get("hits") instanceof Number ? ((Number) effect.get("hits")).longValue() : 0))
					.append(labels(effect)).append("</item>");
		}
		return xml.append("</effects>").toString();
	}

	private static String effect(String base, Map<String, Object> effect) {
		String key = Catalogue.segment((String) effect.get("key"));
		StringBuilder xml = new StringBuilder("<effect><general>");
		xml.append(tag("id", ((Number) effect.get("id")).longValue())).append(tag("key", effect.get("key"))).append(tag("title", effect.get("title")))
				.append(tag("description", effect.get("description"))).append(tag("date_created", date(effect.get("created"))))
				.append(tag("date_updated", date(effect.get("updated")))).append(labels(effect)).append("</general><prompts>");
		for (Map<String, Object> prompt : Catalogue.maps(effect.get("prompts"))) {
			// The older screen shows and sends the values it gets: titles, but keys for an imagelist,
			// whose icons are found by key. A default given as a key goes as what is shown.
			Object defaultValue = prompt.get("default") == null ? "" : prompt.get("default");
			StringBuilder values = new StringBuilder("<values>");
			for (Map<String, Object> value : Catalogue.maps(prompt.get("values"))) {
				Object shown = "imagelist".equals(prompt.get("type")) ? value.get("key") : value.get("title");
				defaultValue = defaultValue.equals(value.get("key")) ? shown : defaultValue;
				values.append(tag("item", shown));
			}
			xml.append("<item>").append(tag("key", prompt.get("key"))).append(tag("title", prompt.get("title"))).append(tag("type", prompt.get("type")))
					.append(tag("required", Boolean.TRUE.equals(prompt.get("required")) ? "yes" : "no"))
					.append(tag("default_value", defaultValue));
			for (String field : new String[] {"maxlength", "dest_width", "dest_height"}) {
				if (prompt.get(field) instanceof Number) {
					xml.append(tag(field, ((Number) prompt.get(field)).longValue()));
				}
			}
			xml.append(values).append("</values></item>");
		}
		xml.append("</prompts><examples>");
		for (int i = 0; i < Catalogue.list(effect.get("examples")).size(); i++) {
			String example = base + "/files/examples/" + key + "/" + i;
			xml.append("<item><item><key>fullsize</key>").append(tag("url", example + "/original.jpg"))
					.append("</item><item><key>preview</key>").append(tag("url", example + "/preview.jpg"))
					.append("</item><item><key>square</key>").append(tag("url", example + "/square.jpg")).append("</item></item>");
		}
		xml.append("</examples><resources><item><key>medium_icon</key>").append(tag("url", base + "/files/icons/" + key + "/medium.jpg"))
				.append("</item><item><key>large_icon</key>").append(tag("url", base + "/files/icons/" + key + "/large.jpg")).append("</item>");
		// One icon per imagelist value, under the value's key (PFImageRadioButton loads it by that key).
		for (Map<String, Object> prompt : Catalogue.maps(effect.get("prompts"))) {
			if ("imagelist".equals(prompt.get("type"))) {
				for (Map<String, Object> value : Catalogue.maps(prompt.get("values"))) {
					xml.append("<item>").append(tag("key", value.get("key"))).append(tag("url", base + "/files/values/" + key + "/"
							+ Catalogue.segment((String) prompt.get("key")) + "/" + Catalogue.segment((String) value.get("key")) + ".jpg")).append("</item>");
				}
			}
		}
		return xml.append("</resources></effect>").toString();
	}

	private static String labels(Map<String, Object> effect) {
		StringBuilder xml = new StringBuilder("<labels>");
		for (Object label : Catalogue.list(effect.get("labels"))) {
			xml.append(tag("item", label));
		}
		return xml.append("</labels>").toString();
	}

	private static String date(Object iso) {
		return iso instanceof String ? DATE.format(Instant.parse((String) iso)) : DATE.format(Instant.EPOCH);
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String tag(String name, Object value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}
}
