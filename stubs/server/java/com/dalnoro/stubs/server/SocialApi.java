// Part of the replacement server, a stand-in for the app's real server, which can't be reached
// here. The small photo APIs the Facebook and VK SDK stand-ins (stubs/java/com/facebook,
// stubs/java/com/vk/sdk) call in place of Facebook's Graph API and VK's API, computed on each
// request from the photos folder: each folder under photos/ is an album, its image files (by name)
// its photos. Under /social/:
//   graph/me/albums                    {"data": [{id, name, count, cover_photo: {picture}}]}
//   graph/<album>/photos?limit&offset  {"data": [{id, images: [{source, width, height}]}]}
//   vk/method/photos.getAlbums?need_covers=1  {"response": {count, items: [{id, title, size, thumb_src}]}}
//   vk/method/photos.get?album_id&offset&count {"response": {count, items: [{id, album_id, photo_75,
//                                      photo_130, photo_<604|807|1280>, width, height}]}}
//   thumb/<side>/<album>/<file>        the photo scaled down to fit side (JPEG)
// A photo's own URL is /files/photos/<album>/<file>. Both APIs want an access_token; errors come in
// each API's own form. VK album ids are the albums' places (1, 2, ...) in name order.
package com.dalnoro.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SocialApi {

	/** The longer sides of VK's sizes; the original goes under the first that holds it. */
	private static final int[] VK_SIZES = {75, 130, 604, 807, 1280};
	private static final int GRAPH_THUMB = 130;

	private final File photosDir;
	private final String base;

	private SocialApi(File photosDir, String base) {
		this.photosDir = photosDir;
		this.base = base;
	}

	/** parts: the request path's segments, the first being "social". */
	static void serve(HttpExchange exchange, File photosDir, String base, List<String> parts) throws IOException {
		SocialApi api = new SocialApi(photosDir, base);
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String kind = parts.size() > 1 ? parts.get(1) : "";
		try {
			if (kind.equals("thumb") && parts.size() == 5 && parts.get(2).matches("\\d{1,4}")) {
				send(exchange, 200, "image/jpeg", api.thumb(Integer.parseInt(parts.get(2)), parts.get(3), parts.get(4)));
			} else if (kind.equals("graph")) {
				send(exchange, 200, Json.write(api.graph(parts.subList(2, parts.size()), query)));
			} else if (kind.equals("vk") && parts.size() == 4 && parts.get(2).equals("method")) {
				Object answer;
				try {
					answer = Map.of("response", api.vk(parts.get(3), query));
				} catch (Catalogue.Refusal refusal) {
					Map<String, Object> error = new LinkedHashMap<String, Object>();
					error.put("error_code", Long.valueOf(refusal.key));
					error.put("error_msg", refusal.getMessage());
					answer = Map.of("error", error);
				}
				send(exchange, 200, Json.write(answer));
			} else {
				throw new Catalogue.Refusal(404, "100", "Unknown path");
			}
		} catch (Catalogue.Refusal refusal) {
			Map<String, Object> error = new LinkedHashMap<String, Object>();
			error.put("message", refusal.getMessage());
			error.put("type", refusal.status == 401 ? "OAuthException" : "GraphMethodException");
			error.put("code", Long.valueOf(refusal.key));
			send(exchange, refusal.status, Json.write(Map.of("error", error)));
		}
	}

	private Object graph(List<String> path, Map<String, String> query) throws IOException, Catalogue.Refusal {
		if (query.get("access_token") == null) {
			throw new Catalogue.Refusal(401, "190", "An access token is required to request this resource.");
		}
		List<Object> data = new ArrayList<Object>();
		if (path.equals(Arrays.asList("me", "albums"))) {
			for (String album : albums()) {
				List<String> photos = photos(album);
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", album);
				item.put("name", album);
				item.put("count", Long.valueOf(photos.size()));
				if (!photos.isEmpty()) {
					item.put("cover_photo", Map.of("picture", thumbUrl(GRAPH_THUMB, album, photos.get(0))));
				}
				data.add(item);
			}
		} else if (path.size() == 2 && path.get(1).equals("photos") && albums().contains(path.get(0))) {
			String album = path.get(0);
			for (String photo : page(photos(album), query.get("offset"), query.get("limit"), 25)) {
				BufferedImage image = image(album, photo);
				List<Object> images = new ArrayList<Object>();
				images.add(graphImage(photoUrl(album, photo), new int[] {image.getWidth(), image.getHeight()}));
				if (Math.max(image.getWidth(), image.getHeight()) > GRAPH_THUMB) {
					images.add(graphImage(thumbUrl(GRAPH_THUMB, album, photo), Imaging.fit(image, GRAPH_THUMB)));
				}
				data.add(Map.of("id", album + "/" + photo, "images", images));
			}
		} else {
			throw new Catalogue.Refusal(404, "100", "Unsupported get request: " + String.join("/", path));
		}
		return Map.of("data", data);
	}

	private Object vk(String method, Map<String, String> query) throws IOException, Catalogue.Refusal {
		if (query.get("access_token") == null) {
			throw new Catalogue.Refusal(200, "5", "User authorization failed: no access_token passed.");
		}
		List<String> albums = albums();
		List<Object> items = new ArrayList<Object>();
		long count;
		if (method.equals("photos.getAlbums")) {
			for (int i = 0; i < albums.size(); i++) {
				List<String> photos = photos(albums.get(i));
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", Long.valueOf(i + 1));
				item.put("title", albums.get(i));
				item.put("size", Long.valueOf(photos.size()));
				if ("1".equals(query.get("need_covers")) && !photos.isEmpty()) {
					item.put("thumb_src", thumbUrl(VK_SIZES[1], albums.get(i), photos.get(0)));
				}
				items.add(item);
			}
			count = albums.size();
		} else if (method.equals("photos.get")) {
			String id = query.get("album_id");
			if (id == null || !id.matches("\\d{1,6}") || Integer.parseInt(id) < 1 || Integer.parseInt(id) > albums.size()) {
				throw new Catalogue.Refusal(200, "100", "One of the parameters specified was missing or invalid: album_id is invalid");
			}
			String album = albums.get(Integer.parseInt(id) - 1);
			List<String> photos = photos(album);
			List<String> page = page(photos, query.get("offset"), query.get("count"), 50);
			int first = photos.indexOf(page.isEmpty() ? null : page.get(0));
			for (String photo : page) {
				BufferedImage image = image(album, photo);
				int longest = Math.max(image.getWidth(), image.getHeight());
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", Long.valueOf(first + 1 + items.size()));
				item.put("album_id", Long.valueOf(id));
				for (int size : VK_SIZES) {
					boolean last = size == VK_SIZES[VK_SIZES.length - 1];
					item.put("photo_" + size, longest > size && !last ? thumbUrl(size, album, photo) : photoUrl(album, photo));
					if (longest <= size) {
						break;
					}
				}
				item.put("width", Long.valueOf(image.getWidth()));
				item.put("height", Long.valueOf(image.getHeight()));
				items.add(item);
			}
			count = photos.size();
		} else {
			throw new Catalogue.Refusal(200, "3", "Unknown method passed: " + method);
		}
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put("count", Long.valueOf(count));
		response.put("items", items);
		return response;
	}

	private byte[] thumb(int side, String album, String photo) throws IOException, Catalogue.Refusal {
		if (!albums().contains(album) || !photos(album).contains(photo) || side < 1) {
			throw new Catalogue.Refusal(404, "100", "No photo " + album + "/" + photo);
		}
		BufferedImage image = image(album, photo);
		if (Math.max(image.getWidth(), image.getHeight()) <= side) {
			return Files.readAllBytes(new File(new File(photosDir, album), photo).toPath());
		}
		int[] size = Imaging.fit(image, side);
		return Imaging.jpeg(Imaging.scale(image, size[0], size[1]));
	}

	/** The album folders, by name. */
	private List<String> albums() {
		List<String> albums = new ArrayList<String>();
		File[] files = photosDir.listFiles();
		for (File file : files != null ? files : new File[0]) {
			if (file.isDirectory()) {
				albums.add(file.getName());
			}
		}
		albums.sort(null);
		return albums;
	}

	/** An album's image files, by name. */
	private List<String> photos(String album) {
		List<String> photos = new ArrayList<String>();
		String[] names = new File(photosDir, album).list();
		for (String name : names != null ? names : new String[0]) {
			if (name.toLowerCase().matches(".*\\.(jpe?g|png)")) {
				photos.add(name);
			}
		}
		photos.sort(null);
		return photos;
	}

	private static List<String> page(List<String> all, String offset, String limit, int defaultLimit) {
		int from = offset != null && offset.matches("\\d{1,6}") ? Math.min(Integer.parseInt(offset), all.size()) : 0;
		int count = limit != null && limit.matches("\\d{1,6}") ? Integer.parseInt(limit) : defaultLimit;
		return all.subList(from, Math.min(all.size(), from + count));
	}

	private BufferedImage image(String album, String photo) throws IOException, Catalogue.Refusal {
		BufferedImage image = Imaging.decode(Files.readAllBytes(new File(new File(photosDir, album), photo).toPath()));
		if (image == null) {
			throw new Catalogue.Refusal(404, "100", "Photo " + album + "/" + photo + " can't be read");
		}
		return image;
	}

	private static Map<String, Object> graphImage(String source, int[] size) {
		Map<String, Object> image = new LinkedHashMap<String, Object>();
		image.put("source", source);
		image.put("width", Long.valueOf(size[0]));
		image.put("height", Long.valueOf(size[1]));
		return image;
	}

	private String photoUrl(String album, String photo) {
		return base + "/files/photos/" + encode(album) + "/" + encode(photo);
	}

	private String thumbUrl(int side, String album, String photo) {
		return base + "/social/thumb/" + side + "/" + encode(album) + "/" + encode(photo);
	}

	private static String encode(String segment) {
		return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static void send(HttpExchange exchange, int status, String json) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
