// Part of the replacement server, a stand-in for the app's real server, which can't be reached
// here. JDK only (com.sun.net.httpserver, javax.imageio). It serves the JSON API that
// com.dalnoro.android.data.server.ServerAccessor calls (paths of its interface Api) and the files
// its answers point to, and under /xml the older generation's XML API (XmlApi), all computed on
// each request from the data folder (catalogue.json, locales/, photos/) and the uploads. Run: java -cp <classes> com.dalnoro.stubs.server.ReplacementServer [port]
package com.dalnoro.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ReplacementServer {

	/**
	 * The longest side of the result size "regular" (a smaller photo keeps its size); "large"
	 * (effects labelled hd) is twice "regular", "small" fits in SMALL_SIDE.
	 */
	private static final int REGULAR_SIDE = 1024;
	private static final int SMALL_SIDE = 240;

	private final File dataDir;
	private final HttpServer server;
	private final ExecutorService executor;
	private final Set<String> subscriptions = new LinkedHashSet<String>();
	private final Map<String, byte[]> results = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger resultCounter = new AtomicInteger();
	private final List<String> errorReports = Collections.synchronizedList(new ArrayList<String>());

	private ReplacementServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	/**
	 * Starts serving dataDir on 127.0.0.1; port 0 takes a free port.
	 */
	public static ReplacementServer start(File dataDir, int port) throws IOException {
		if (!new File(dataDir, "catalogue.json").isFile()) {
			throw new IOException("No catalogue.json in " + dataDir.getAbsolutePath());
		}
		return new ReplacementServer(dataDir, port);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * The push tokens subscribed now, in subscription order (a copy).
	 */
	public Set<String> getSubscriptions() {
		synchronized (subscriptions) {
			return Collections.unmodifiableSet(new LinkedHashSet<String>(subscriptions));
		}
	}

	/**
	 * The error logs posted to /xml/error, in order.
	 */
	public List<String> getErrorReports() {
		return new ArrayList<String>(errorReports);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dataDir = new File(System.getProperty("dalnoro.server.data", "stubs/server/data"));
		ReplacementServer server = start(dataDir, port);
		System.out.println("Replacement server for " + dataDir.getAbsolutePath() + " at " + server.getUrl());
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			String base = "http://" + (exchange.getRequestHeaders().getFirst("Host") != null
					? exchange.getRequestHeaders().getFirst("Host")
					: "127.0.0.1:" + server.getAddress().getPort());
			List<String> parts = new ArrayList<String>();
			for (String part : path.split("/")) {
				if (!part.isEmpty()) {
					parts.add(part);
				}
			}
			Catalogue catalogue = Catalogue.load(dataDir);
			if (parts.size() >= 2 && parts.get(0).equals("xml")) {
				xml(exchange, catalogue, method, base, parts.subList(1, parts.size()));
			} else if (parts.size() >= 2 && parts.get(0).equals("json")) {
				json(exchange, catalogue, method, base, parts);
			} else if (parts.size() >= 2 && parts.get(0).equals("social") && (method.equals("GET") || method.equals("POST"))) {
				SocialApi.serve(exchange, new File(dataDir, "photos"), base, parts);
			} else if (parts.size() >= 2 && parts.get(0).equals("files") && method.equals("GET")) {
				file(exchange, catalogue, parts);
			} else {
				throw new Catalogue.Refusal(404, "NOT_FOUND", "No such path: " + path);
			}
		} catch (Catalogue.Refusal refusal) {
			error(exchange, refusal.status, refusal.key, refusal.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			error(exchange, 500, "SERVER_ERROR", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	private void json(HttpExchange exchange, Catalogue catalogue, String method, String base, List<String> parts) throws Exception {
		String what = parts.get(1);
		String key = parts.size() > 2 ? parts.get(2) : null;
		if (what.equals("push") && parts.size() == 2) {
			push(exchange, method);
			return;
		}
		if (what.equals("process") && parts.size() == 3) {
			Map<String, Object> effect = catalogue.effect(key);
			if (effect == null) {
				throw new Catalogue.Refusal(404, "EFFECT_NOT_FOUND", "No effect " + key);
			}
			if (!method.equals("POST")) {
				throw new Catalogue.Refusal(405, "METHOD_NOT_ALLOWED", "Use POST");
			}
			send(exchange, 200, "application/json; charset=utf-8", Json.write(process(exchange.getRequestBody().readAllBytes(),
					exchange.getRequestHeaders().getFirst("Content-Type"), catalogue, effect, base)).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!method.equals("GET")) {
			throw new Catalogue.Refusal(405, "METHOD_NOT_ALLOWED", "Use GET");
		}
		Object answer;
		if (what.equals("categories") && key == null) {
			answer = catalogue.categoriesJson();
		} else if (what.equals("effects") && key == null) {
			answer = catalogue.effectsJson(base);
		} else if (what.equals("effects") && parts.size() == 3) {
			Map<String, Object> effect = catalogue.effect(key);
			if (effect == null) {
				throw new Catalogue.Refusal(404, "EFFECT_NOT_FOUND", "No effect " + key);
			}
			answer = catalogue.effectInfoJson(base, effect);
		} else if (what.equals("config") && key == null) {
			answer = catalogue.config();
		} else if (what.equals("translations") && parts.size() == 3 && key.matches("[A-Za-z_-]+")) {
			File locale = new File(dataDir, "locales/locale_" + key + ".json");
			if (!locale.isFile()) {
				throw new Catalogue.Refusal(404, "LANGUAGE_NOT_FOUND", "No translations for " + key);
			}
			send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(locale.toPath()));
			return;
		} else {
			throw new Catalogue.Refusal(404, "NOT_FOUND", "No such path: " + exchange.getRequestURI().getPath());
		}
		send(exchange, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
	}

	private void xml(HttpExchange exchange, Catalogue catalogue, String method, String base, List<String> parts) throws Exception {
		String answer;
		int status = 200;
		try {
			if (method.equals("POST") && parts.size() == 1 && parts.get(0).equals("error")) {
				errorReports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				answer = "<ok/>";
			} else if (method.equals("POST") && parts.size() == 1 && parts.get(0).equals("process")) {
				byte[] body = exchange.getRequestBody().readAllBytes();
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				List<Multipart.Part> fields = Multipart.parse(body, type);
				String id = null;
				for (Multipart.Part field : fields == null ? Collections.<Multipart.Part>emptyList() : fields) {
					id = field.name.equals("effect") ? field.text() : id;
				}
				Map<String, Object> effect = null;
				for (Map<String, Object> candidate : catalogue.effects()) {
					effect = String.valueOf(candidate.get("id")).equals(id) ? candidate : effect;
				}
				if (effect == null) {
					throw new Catalogue.Refusal(404, "EFFECT_NOT_FOUND", "No such effect");
				}
				answer = XmlApi.response((Map<?, ?>) process(body, type, catalogue, effect, base).get("images"));
			} else if (method.equals("GET")) {
				answer = XmlApi.get(catalogue, base, parts, form(exchange.getRequestURI().getRawQuery()));
			} else {
				throw new Catalogue.Refusal(405, "METHOD_NOT_ALLOWED", "Use GET");
			}
		} catch (Catalogue.Refusal refusal) {
			status = refusal.status;
			answer = XmlApi.error(refusal.key, refusal.getMessage());
		}
		send(exchange, status, "text/xml; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * POST with the form field "token" subscribes, DELETE with the query parameter "token"
	 * unsubscribes.
	 */
	private void push(HttpExchange exchange, String method) throws Exception {
		String token;
		if (method.equals("POST")) {
			token = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("token");
		} else if (method.equals("DELETE")) {
			token = form(exchange.getRequestURI().getRawQuery()).get("token");
		} else {
			throw new Catalogue.Refusal(405, "METHOD_NOT_ALLOWED", "Use POST or DELETE");
		}
		if (token == null || token.isEmpty()) {
			throw new Catalogue.Refusal(400, "NO_TOKEN", "No token");
		}
		synchronized (subscriptions) {
			if (method.equals("POST")) {
				subscriptions.add(token);
			} else {
				subscriptions.remove(token);
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("token", token);
		answer.put("subscribed", Boolean.valueOf(method.equals("POST")));
		send(exchange, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Transforms the uploaded photo (the first image prompt sent) with the effect's operation
	 * and the options sent, and stores the result sizes under /files/results/<n>/.
	 */
	private Map<String, Object> process(byte[] body, String type, Catalogue catalogue, Map<String, Object> effect, String base) throws Exception {
		Object refused = effect.get("refused");
		if (refused instanceof Map) {
			Map<?, ?> refusal = (Map<?, ?>) refused;
			throw new Catalogue.Refusal(403, String.valueOf(refusal.get("key")), String.valueOf(refusal.get("message")));
		}
		List<Multipart.Part> parts = Multipart.parse(body, type);
		if (parts == null) {
			throw new Catalogue.Refusal(400, "BAD_REQUEST", "Expected multipart/form-data");
		}
		Map<String, String> values = new HashMap<String, String>();
		Map<String, Multipart.Part> files = new HashMap<String, Multipart.Part>();
		for (Multipart.Part part : parts) {
			if (part.isFile()) {
				files.put(part.name, part);
			} else {
				values.put(part.name, part.text());
			}
		}
		BufferedImage photo = null;
		for (Map<String, Object> prompt : Catalogue.maps(effect.get("prompts"))) {
			if (!"image".equals(prompt.get("type"))) {
				continue;
			}
			Multipart.Part file = files.get(prompt.get("key"));
			if (file == null) {
				if (Boolean.TRUE.equals(prompt.get("required"))) {
					throw Catalogue.missing(prompt);
				}
				continue;
			}
			BufferedImage image = Imaging.decode(file.data);
			if (image == null) {
				throw new Catalogue.Refusal(400, "BAD_IMAGE", "The photo for \"" + prompt.get("title") + "\" can't be read.");
			}
			if (photo == null) {
				photo = image;
			}
		}
		if (photo == null) {
			throw new Catalogue.Refusal(400, "REQUIRED_FIELD_MISSING", "Please choose a photo.");
		}
		Map<String, Object> params = Catalogue.params(effect, values);
		List<String> labels = new ArrayList<String>();
		for (Object label : Catalogue.list(effect.get("labels"))) {
			labels.add(String.valueOf(label));
		}

		String id = String.valueOf(resultCounter.incrementAndGet());
		String operation = String.valueOf(effect.get("operation"));
		Map<String, Object> images = new LinkedHashMap<String, Object>();
		int[] regular = Imaging.fit(photo, Math.min(REGULAR_SIDE, Math.max(photo.getWidth(), photo.getHeight())));
		int[] small = Imaging.fit(photo, Math.min(SMALL_SIDE, Math.max(regular[0], regular[1])));
		int[] large = new int[] {regular[0] * 2, regular[1] * 2};
		images.put("regular", size(base, id, "regular", "Regular", photo, operation, params, labels, regular));
		images.put("small", size(base, id, "small", "Small", photo, operation, params, labels, small));
		if (labels.contains("hd")) {
			images.put("large", size(base, id, "large", "Large (HD)", photo, operation, params, labels, large));
		}
		if (labels.contains("print")) {
			int[] dimensions = labels.contains("hd") ? large : regular;
			BufferedImage printed = Imaging.render(photo, operation, params, dimensions[0], dimensions[1]);
			results.put(id + "/print.pdf", Imaging.pdf(Imaging.jpeg(printed), dimensions[0], dimensions[1]));
			images.put("print", sizeJson(base, id, "print", "Print (PDF)", "pdf", dimensions));
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("images", images);
		return answer;
	}

	private Map<String, Object> size(String base, String id, String key, String title, BufferedImage photo, String operation,
			Map<String, Object> params, List<String> labels, int[] dimensions) throws IOException {
		if (labels.contains("animation")) {
			List<BufferedImage> frames = Imaging.frames(photo, operation, params, dimensions[0], dimensions[1]);
			Object delay = params.get("delay");
			byte[] gif = Imaging.gif(frames, delay instanceof Number ? ((Number) delay).intValue() : 20, !Boolean.FALSE.equals(params.get("loop")));
			results.put(id + "/" + key + ".gif", gif);
			return sizeJson(base, id, key, title, "gif", dimensions);
		}
		results.put(id + "/" + key + ".jpg", Imaging.jpeg(Imaging.render(photo, operation, params, dimensions[0], dimensions[1])));
		return sizeJson(base, id, key, title, "jpg", dimensions);
	}

	private static Map<String, Object> sizeJson(String base, String id, String key, String title, String format, int[] dimensions) {
		Map<String, Object> size = new LinkedHashMap<String, Object>();
		size.put("key", key);
		size.put("title", title);
		size.put("url", base + "/files/results/" + id + "/" + key + "." + format);
		size.put("format", format);
		size.put("width", Long.valueOf(dimensions[0]));
		size.put("height", Long.valueOf(dimensions[1]));
		return size;
	}

	/**
	 * /files/photos/<album>/<file>: a sample photo as it is;
	 * /files/icons/<effect>/<size>.jpg, /files/categories/<category>/<size>.jpg: square icons;
	 * /files/examples/<effect>/<n>/<size>.jpg: the effect with its defaults on its n-th photo;
	 * /files/values/<effect>/<prompt>/<value>.jpg: the effect with that choice on its icon photo;
	 * /files/results/<n>/<size>.<format>: a processing result.
	 */
	private void file(HttpExchange exchange, Catalogue catalogue, List<String> parts) throws Exception {
		if (parts.size() < 4) {
			throw new Catalogue.Refusal(404, "NOT_FOUND", "No such file");
		}
		String kind = parts.get(1);
		String last = parts.get(parts.size() - 1);
		String name = last.contains(".") ? last.substring(0, last.lastIndexOf('.')) : last;
		if (kind.equals("results") && parts.size() == 4) {
			byte[] data = results.get(parts.get(2) + "/" + last);
			if (data == null) {
				throw new Catalogue.Refusal(404, "NOT_FOUND", "No result " + parts.get(2) + "/" + last);
			}
			send(exchange, 200, contentType(last), data);
			return;
		}
		if (kind.equals("photos") && parts.size() == 4) {
			File photo = catalogue.photo(parts.get(2) + "/" + last);
			if (photo == null) {
				throw new Catalogue.Refusal(404, "NOT_FOUND", "No photo " + parts.get(2) + "/" + last);
			}
			send(exchange, 200, contentType(last), Files.readAllBytes(photo.toPath()));
			return;
		}
		if (kind.equals("categories") && parts.size() == 4) {
			Map<String, Object> category = catalogue.category(parts.get(2));
			if (category == null) {
				throw new Catalogue.Refusal(404, "NOT_FOUND", "No category " + parts.get(2));
			}
			BufferedImage photo = read(catalogue, category.get("icon"));
			int side = name.equals("medium_icon") ? 128 : 64;
			sendJpeg(exchange, Imaging.scale(Imaging.square(photo), side, side));
			return;
		}
		Map<String, Object> effect = catalogue.effect(parts.get(2));
		if (effect == null) {
			throw new Catalogue.Refusal(404, "NOT_FOUND", "No effect " + parts.get(2));
		}
		String operation = String.valueOf(effect.get("operation"));
		Map<String, Object> params = Catalogue.params(effect, null);
		if (kind.equals("icons") && parts.size() == 4) {
			int side = name.equals("small") ? 64 : name.equals("regular") ? 128 : name.equals("medium") ? 256 : name.equals("large") ? 512 : 320;
			params.remove("title");
			params.remove("caption");
			sendJpeg(exchange, Imaging.render(Imaging.square(read(catalogue, effect.get("icon"))), operation, params, side, side));
		} else if (kind.equals("examples") && parts.size() == 5 && parts.get(3).matches("\\d+")) {
			List<Object> examples = Catalogue.list(effect.get("examples"));
			int index = Integer.parseInt(parts.get(3));
			BufferedImage photo = read(catalogue, index < examples.size() ? examples.get(index) : null);
			if (name.equals("square")) {
				sendJpeg(exchange, Imaging.render(Imaging.square(photo), operation, params, 240, 240));
			} else {
				int[] dimensions = Imaging.fit(photo, name.equals("medium") || name.equals("preview") ? 240
						: name.equals("regular") ? 480 : Math.max(photo.getWidth(), photo.getHeight()));
				sendJpeg(exchange, Imaging.render(photo, operation, params, dimensions[0], dimensions[1]));
			}
		} else if (kind.equals("values") && parts.size() == 5) {
			Map<String, Object> prompt = Catalogue.byKey(Catalogue.maps(effect.get("prompts")), parts.get(3));
			Map<String, Object> value = prompt == null ? null : Catalogue.byKey(Catalogue.maps(prompt.get("values")), name);
			if (value == null) {
				throw new Catalogue.Refusal(404, "NOT_FOUND", "No value " + parts.get(3) + "/" + name);
			}
			// the prompts' defaults with the chosen value laid over them
			Map<String, String> choice = new HashMap<String, String>();
			for (Map<String, Object> each : Catalogue.maps(effect.get("prompts"))) {
				choice.put((String) each.get("key"), (String) each.get("default"));
			}
			choice.put(parts.get(3), name);
			params.putAll(Catalogue.params(effect, choice));
			params.remove("title");
			params.remove("caption");
			int width = value.get("width") instanceof Number ? ((Number) value.get("width")).intValue() : 96;
			int height = value.get("height") instanceof Number ? ((Number) value.get("height")).intValue() : 96;
			sendJpeg(exchange, Imaging.render(Imaging.square(read(catalogue, effect.get("icon"))), operation, params, width, height));
		} else {
			throw new Catalogue.Refusal(404, "NOT_FOUND", "No such file");
		}
	}

	private static BufferedImage read(Catalogue catalogue, Object relativePath) throws Exception {
		File file = catalogue.photo(relativePath);
		BufferedImage image = file == null ? null : Imaging.decode(Files.readAllBytes(file.toPath()));
		if (image == null) {
			throw new Catalogue.Refusal(404, "NOT_FOUND", "No photo " + relativePath);
		}
		return image;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded == null) {
			return fields;
		}
		for (String pair : encoded.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static String contentType(String fileName) {
		String lower = fileName.toLowerCase();
		if (lower.endsWith(".gif")) {
			return "image/gif";
		} else if (lower.endsWith(".pdf")) {
			return "application/pdf";
		} else if (lower.endsWith(".png")) {
			return "image/png";
		}
		return "image/jpeg";
	}

	private static void sendJpeg(HttpExchange exchange, BufferedImage image) throws IOException {
		send(exchange, 200, "image/jpeg", Imaging.jpeg(image));
	}

	private static void error(HttpExchange exchange, int status, String key, String message) throws IOException {
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("key", key);
		error.put("message", message);
		send(exchange, status, "application/json; charset=utf-8", Json.write(Collections.singletonMap("error", error)).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
