// Part of the replacement server, a stand-in for the app's real server, which can't be reached
// here. The catalogue in <data>/catalogue.json (its "about" field describes the format), read
// afresh for every request, and the JSON answers built from it in the shapes the app's Gson
// classes (data.model.json) read. URLs are absolute, built on the base the caller passes.
package com.dalnoro.stubs.server;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses catalogue.json once for each Catalogue and serves its categories and effects as lists of
 * maps, skipping entries that are not JSON objects and finding items by "key". A category's count
 * and date come from the effects whose "categories" list names it. The *Json methods copy only the
 * listed public fields and add absolute icon, example and value URLs under the given base, with
 * each key percent-encoded as a path segment. params turns an effect's prompts and the submitted
 * values into operation parameters: it skips image prompts, reads a checkbox as yes or true, cuts
 * text to maxlength and merges a chosen value's extra fields. A missing required value or an
 * unknown choice throws Refusal. photo resolves a path only inside the photos folder.
 */
public final class Catalogue {

	/**
	 * The fields of a catalogue effect, prompt and prompt value that the JSON API shows; the
	 * rest (id, hits, operation, photos, op parameters) is the server's own.
	 */
	private static final List<String> EFFECT_FIELDS = Arrays.asList("key", "title", "description", "short-description",
			"categories", "tags", "labels", "is_new", "rating", "updated", "created");
	private static final List<String> PROMPT_FIELDS = Arrays.asList("key", "title", "description", "type", "default",
			"maxlength", "required", "crop_ratio");
	private static final List<String> VALUE_FIELDS = Arrays.asList("key", "title", "width", "height");
	public static final List<String> ICON_SIZES = Arrays.asList("small", "regular", "medium", "large", "preview");

	private final File dataDir;
	private final Map<String, Object> root;

	private Catalogue(File dataDir, Map<String, Object> root) {
		this.dataDir = dataDir;
		this.root = root;
	}

	@SuppressWarnings("unchecked")
	public static Catalogue load(File dataDir) throws IOException {
		String text = new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8);
		return new Catalogue(dataDir, (Map<String, Object>) Json.parse(text));
	}

	public List<Map<String, Object>> categories() {
		return maps(root.get("categories"));
	}

	public List<Map<String, Object>> effects() {
		return maps(root.get("effects"));
	}

	public Map<String, Object> category(String key) {
		return byKey(categories(), key);
	}

	public Map<String, Object> effect(String key) {
		return byKey(effects(), key);
	}

	public List<Map<String, Object>> effectsOf(String categoryKey) {
		List<Map<String, Object>> effects = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> effect : effects()) {
			if (list(effect.get("categories")).contains(categoryKey)) {
				effects.add(effect);
			}
		}
		return effects;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> config() {
		Object config = root.get("config");
		return config instanceof Map ? (Map<String, Object>) config : new LinkedHashMap<String, Object>();
	}

	/**
	 * A file under <data>/photos; null when it does not exist or leaves that folder.
	 */
	public File photo(Object relativePath) throws IOException {
		if (!(relativePath instanceof String)) {
			return null;
		}
		File photos = new File(dataDir, "photos").getCanonicalFile();
		File file = new File(photos, (String) relativePath).getCanonicalFile();
		return file.isFile() && file.getPath().startsWith(photos.getPath() + File.separator) ? file : null;
	}

	/**
	 * A category's date: the latest "updated" of its effects (and of its own, if it has one).
	 */
	public String categoryUpdated(Map<String, Object> category) {
		Instant latest = category.get("updated") instanceof String ? Instant.parse((String) category.get("updated")) : Instant.EPOCH;
		for (Map<String, Object> effect : effectsOf((String) category.get("key"))) {
			if (effect.get("updated") instanceof String && Instant.parse((String) effect.get("updated")).isAfter(latest)) {
				latest = Instant.parse((String) effect.get("updated"));
			}
		}
		return latest.toString();
	}

	public List<Object> categoriesJson() {
		List<Object> answer = new ArrayList<Object>();
		for (Map<String, Object> category : categories()) {
			Map<String, Object> json = new LinkedHashMap<String, Object>();
			json.put("key", category.get("key"));
			json.put("title", category.get("title"));
			json.put("count", Long.valueOf(effectsOf((String) category.get("key")).size()));
			json.put("updated", categoryUpdated(category));
			answer.add(json);
		}
		return answer;
	}

	public List<Object> effectsJson(String base) {
		List<Object> answer = new ArrayList<Object>();
		for (Map<String, Object> effect : effects()) {
			Map<String, Object> json = pick(effect, EFFECT_FIELDS);
			json.put("icons", iconsJson(base, effect));
			answer.add(json);
		}
		return answer;
	}

	public Map<String, Object> effectInfoJson(String base, Map<String, Object> effect) {
		String key = (String) effect.get("key");
		Map<String, Object> json = pick(effect, Arrays.asList("key", "title", "labels", "description"));
		json.put("icons", iconsJson(base, effect));
		List<Object> examples = new ArrayList<Object>();
		for (int i = 0; i < list(effect.get("examples")).size(); i++) {
			Map<String, Object> example = new LinkedHashMap<String, Object>();
			for (String size : Arrays.asList("original", "medium", "regular")) {
				example.put(size, url(base + "/files/examples/" + segment(key) + "/" + i + "/" + size + ".jpg"));
			}
			examples.add(example);
		}
		json.put("examples", examples);
		List<Object> prompts = new ArrayList<Object>();
		for (Map<String, Object> prompt : maps(effect.get("prompts"))) {
			Map<String, Object> promptJson = pick(prompt, PROMPT_FIELDS);
			if (prompt.containsKey("values")) {
				List<Object> values = new ArrayList<Object>();
				for (Map<String, Object> value : maps(prompt.get("values"))) {
					Map<String, Object> valueJson = pick(value, VALUE_FIELDS);
					if ("imagelist".equals(prompt.get("type"))) {
						valueJson.put("url", base + "/files/values/" + segment(key) + "/" + segment((String) prompt.get("key"))
								+ "/" + segment((String) value.get("key")) + ".jpg");
					}
					values.add(valueJson);
				}
				promptJson.put("values", values);
			}
			prompts.add(promptJson);
		}
		json.put("prompts", prompts);
		return json;
	}

	private Map<String, Object> iconsJson(String base, Map<String, Object> effect) {
		Map<String, Object> icons = new LinkedHashMap<String, Object>();
		for (String size : ICON_SIZES) {
			icons.put(size, url(base + "/files/icons/" + segment((String) effect.get("key")) + "/" + size + ".jpg"));
		}
		return icons;
	}

	/**
	 * The operation's parameters for the given prompt values (prompt key to the text sent; a
	 * prompt missing from the map counts as not sent). Without values (null), every prompt's
	 * default is taken, as for examples and icons. Throws Refusal for a missing required value
	 * or an unknown choice.
	 */
	public static Map<String, Object> params(Map<String, Object> effect, Map<String, String> values) throws Refusal {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (Map<String, Object> prompt : maps(effect.get("prompts"))) {
			String type = String.valueOf(prompt.get("type"));
			if (type.equals("image")) {
				continue;
			}
			String key = (String) prompt.get("key");
			String param = prompt.get("param") instanceof String ? (String) prompt.get("param") : key;
			String value = values == null ? (String) prompt.get("default") : values.get(key);
			boolean required = Boolean.TRUE.equals(prompt.get("required"));
			if (type.equals("checkbox")) {
				params.put(param, Boolean.valueOf("yes".equals(value) || "true".equals(value)));
				continue;
			}
			if (type.equals("text") || type.equals("textarea")) {
				if (value == null || value.trim().isEmpty()) {
					if (required) {
						throw missing(prompt);
					}
					continue;
				}
				Object maxLength = prompt.get("maxlength");
				if (maxLength instanceof Number && value.length() > ((Number) maxLength).intValue()) {
					value = value.substring(0, ((Number) maxLength).intValue());
				}
				params.put(param, value);
				continue;
			}
			if (value == null || value.isEmpty()) {
				value = (String) prompt.get("default");
			}
			if (value == null) {
				if (required) {
					throw missing(prompt);
				}
				continue;
			}
			Map<String, Object> chosen = null;
			for (Map<String, Object> candidate : maps(prompt.get("values"))) {
				// A select sends the chosen value's title (PFCombobox), the others its key.
				if (value.equals(candidate.get("key")) || value.equals(candidate.get("title"))) {
					chosen = candidate;
					break;
				}
			}
			if (chosen == null) {
				throw new Refusal(400, "INVALID_VALUE", "\"" + value + "\" is not a choice for " + prompt.get("title") + ".");
			}
			for (Map.Entry<String, Object> entry : chosen.entrySet()) {
				if (!VALUE_FIELDS.contains(entry.getKey())) {
					params.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return params;
	}

	static Refusal missing(Map<String, Object> prompt) {
		return new Refusal(400, "REQUIRED_FIELD_MISSING", "Please fill in \"" + prompt.get("title") + "\".");
	}

	/**
	 * A request the server turns down, answered with its status and
	 * {"error":{"key":..,"message":..}}.
	 */
	public static final class Refusal extends Exception {
		private static final long serialVersionUID = 1L;

		public final int status;
		public final String key;

		public Refusal(int status, String key, String message) {
			super(message);
			this.status = status;
			this.key = key;
		}
	}

	public static String segment(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	static Map<String, Object> url(String url) {
		return Collections.<String, Object>singletonMap("url", url);
	}

	static Map<String, Object> byKey(List<Map<String, Object>> items, String key) {
		for (Map<String, Object> item : items) {
			if (key.equals(item.get("key"))) {
				return item;
			}
		}
		return null;
	}

	static Map<String, Object> pick(Map<String, Object> source, List<String> fields) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String field : fields) {
			if (source.containsKey(field)) {
				out.put(field, source.get(field));
			}
		}
		return out;
	}

	static List<Object> list(Object value) {
		if (value instanceof List) {
			return new ArrayList<Object>((List<?>) value);
		}
		return new ArrayList<Object>();
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> maps(Object value) {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		for (Object item : list(value)) {
			if (item instanceof Map) {
				maps.add((Map<String, Object>) item);
			}
		}
		return maps;
	}
}
