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
//   flickr/rest?method=flickr.photosets.getList|flickr.photosets.getPhotos|flickr.people.getInfo|
//              flickr.people.getPhotos (per_page, 1-based page)  Flickr's JSON, extras url_sq/url_s/url_l
//   flickr/services/oauth/authorize?oauth_token  the login page: redirects to Flickr's callback
//   mailru/platform/api?method=photos.getAlbums|photos.get  signed as mail.ru's secure calls:
//              sig = md5(sorted k=v of all other parameters + the app's secret)
//   mailru/oauth/token?grant_type=refresh_token             a new token
//   ok/oauth/token.do (POST, code -> token), ok/fb.do?method=photos.getAlbums|photos.getPhotos
//              (count, anchor), sig = md5(sorted k=v without access_token + md5(token + secret))
// The apps' keys are the placeholders the app names (YOUR_...). Graph album ids are the albums'
// places as strings, like VK's; a name is taken too.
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

/**
 * Answers JSON in the shapes of Graph, VK, Flickr, mail.ru and OK from the photos folder, using a
 * new instance per request and holding no state between requests. The folder is listed again on
 * each call, so album ids and paging follow whatever the folder holds at that moment. Failures are
 * raised as Catalogue.Refusal: the VK, Flickr, mail.ru and OK branches catch them and reply with
 * status 200 and their own error body. A refusal from the Graph or thumb branches, or for an
 * unknown path, falls to the outer handler, which sends a Graph-style error with the refusal's
 * status. IOException is not caught here and leaves serve.
 */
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
			} else if (kind.equals("flickr") && String.join("/", parts).equals("social/flickr/services/oauth/authorize")) {
				// The login page: authorized at once, back to the app's callback.
				exchange.getResponseHeaders().set("Location", "https://oauth.flickr.com/blank.html?oauth_token="
						+ encode(String.valueOf(query.get("oauth_token"))) + "&oauth_verifier=stand-in-verifier");
				send(exchange, 302, "text/plain", new byte[0]);
			} else if (kind.equals("flickr") || kind.equals("mailru") || kind.equals("ok")) {
				Object answer;
				try {
					answer = kind.equals("flickr") ? api.flickr(query) : kind.equals("mailru") ? api.mailRu(parts, query) : api.ok(parts, query);
				} catch (Catalogue.Refusal refusal) {
					answer = api.error(kind, refusal);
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
		// Any access_token passes as long as the parameter is present, even with an empty value;
		// the Graph API itself checks the token and answers with an OAuthException, code 190, for
		// one that is invalid.
		if (query.get("access_token") == null) {
			throw new Catalogue.Refusal(401, "190", "An access token is required to request this resource.");
		}
		List<Object> data = new ArrayList<Object>();
		if (path.equals(Arrays.asList("me", "albums"))) {
			for (String album : albums()) {
				List<String> photos = photos(album);
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", String.valueOf(albums().indexOf(album) + 1));
				item.put("name", album);
				item.put("type", "normal");
				item.put("count", Long.valueOf(photos.size()));
				if (!photos.isEmpty()) {
					item.put("cover_photo", Map.of("picture", thumbUrl(GRAPH_THUMB, album, photos.get(0))));
				}
				data.add(item);
			}
		} else if (path.size() == 2 && path.get(1).equals("photos") && album(path.get(0)) != null) {
			String album = album(path.get(0));
			for (String photo : page(photos(album), query.get("offset"), query.get("limit"), 25)) {
				BufferedImage image = image(album, photo);
				List<Object> images = new ArrayList<Object>();
				images.add(graphImage(photoUrl(album, photo), new int[] {image.getWidth(), image.getHeight()}));
				if (Math.max(image.getWidth(), image.getHeight()) > GRAPH_THUMB) {
					images.add(graphImage(thumbUrl(GRAPH_THUMB, album, photo), Imaging.fit(image, GRAPH_THUMB)));
				}
				data.add(Map.of("id", album + "/" + photo, "source", photoUrl(album, photo), "images", images));
			}
		} else {
			throw new Catalogue.Refusal(404, "100", "Unsupported get request: " + String.join("/", path));
		}
		return Map.of("data", data);
	}

	private Object vk(String method, Map<String, String> query) throws IOException, Catalogue.Refusal {
		// Any access_token value is accepted here; VK's API checks the token and answers with
		// error 5 when it is not valid.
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

	private static final Map<String, String> SECRETS = Map.of("YOUR_MAILRU_CLIENT_ID", "YOUR_MAILRU_CLIENT_SECRET",
			"YOUR_OK_APP_ID", "YOUR_OK_SECRET_KEY", "YOUR_OK_PUBLIC_KEY", "YOUR_OK_SECRET_KEY");

	/** An album by its place (1, 2, ...) or its name; null if there is none. */
	private String album(String id) {
		List<String> albums = albums();
		if (id != null && id.matches("\\d{1,6}")) {
			int place = Integer.parseInt(id);
			return place >= 1 && place <= albums.size() ? albums.get(place - 1) : null;
		}
		return albums.contains(id) ? id : null;
	}

	private Object error(String kind, Catalogue.Refusal refusal) {
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		if (kind.equals("flickr")) {
			error.put("stat", "fail");
			error.put("code", Long.valueOf(refusal.key));
			error.put("message", refusal.getMessage());
			return error;
		}
		error.put("error_code", Long.valueOf(refusal.key));
		error.put("error_msg", refusal.getMessage());
		return kind.equals("mailru") ? Map.of("error", error) : error;
	}

	private Object flickr(Map<String, String> query) throws IOException, Catalogue.Refusal {
		// Only the presence of api_key and oauth_token is checked and no OAuth signature is
		// verified, whereas Flickr's API rejects requests whose key or signature is invalid.
		if (query.get("api_key") == null) {
			throw new Catalogue.Refusal(200, "100", "Invalid API Key (Key not found)");
		}
		if (query.get("oauth_token") == null) {
			throw new Catalogue.Refusal(200, "98", "Invalid auth token");
		}
		String method = String.valueOf(query.get("method"));
		List<String> albums = albums();
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (method.equals("flickr.people.getInfo")) {
			List<String[]> stream = photostream();
			Map<String, Object> person = new LinkedHashMap<String, Object>();
			person.put("id", query.get("user_id"));
			person.put("username", Map.of("_content", "Sample user"));
			person.put("photos", Map.of("count", Map.of("_content", Long.valueOf(stream.size()))));
			if (!stream.isEmpty()) {
				person.put("buddyicon", thumbUrl(48, stream.get(0)[0], stream.get(0)[1]));
			}
			answer.put("person", person);
		} else if (method.equals("flickr.photosets.getList")) {
			List<Object> sets = new ArrayList<Object>();
			for (int i = 0; i < albums.size(); i++) {
				List<String> photos = photos(albums.get(i));
				Map<String, Object> set = new LinkedHashMap<String, Object>();
				set.put("id", String.valueOf(i + 1));
				set.put("photos", Long.valueOf(photos.size()));
				set.put("title", Map.of("_content", albums.get(i)));
				if (!photos.isEmpty()) {
					set.put("primary_photo_extras", Map.of("url_sq", thumbUrl(75, albums.get(i), photos.get(0))));
				}
				sets.add(set);
			}
			// The whole list always comes back as page 1 of 1, and page and per_page are ignored,
			// unlike Flickr's photosets.getList, which pages its results.
			answer.put("photosets", Map.of("page", Long.valueOf(1), "pages", Long.valueOf(1), "total", Long.valueOf(sets.size()), "photoset", sets));
		} else if (method.equals("flickr.photosets.getPhotos") || method.equals("flickr.people.getPhotos")) {
			List<String[]> all = new ArrayList<String[]>();
			boolean set = method.equals("flickr.photosets.getPhotos");
			if (set) {
				String album = album(query.get("photoset_id"));
				if (album == null) {
					throw new Catalogue.Refusal(200, "1", "Photoset not found");
				}
				for (String photo : photos(album)) {
					all.add(new String[] {album, photo});
				}
			} else {
				all = photostream();
			}
			String perPage = query.get("per_page");
			int size = perPage != null && perPage.matches("\\d{1,4}") ? Math.max(1, Integer.parseInt(perPage)) : set ? 500 : 100;
			String pageField = query.get("page");
			int page = pageField != null && pageField.matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(pageField)) : 1;
			List<Object> items = new ArrayList<Object>();
			for (String[] photo : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", photo[0] + "/" + photo[1]);
				item.put("title", photo[1]);
				item.put("url_sq", thumbUrl(75, photo[0], photo[1]));
				item.put("url_s", thumbUrl(240, photo[0], photo[1]));
				item.put("url_l", photoUrl(photo[0], photo[1]));
				items.add(item);
			}
			Map<String, Object> list = new LinkedHashMap<String, Object>();
			if (set) {
				list.put("id", query.get("photoset_id"));
			}
			list.put("page", Long.valueOf(page));
			list.put("pages", Long.valueOf((all.size() + size - 1) / size));
			list.put("perpage", Long.valueOf(size));
			list.put("total", Long.valueOf(all.size()));
			list.put("photo", items);
			answer.put(set ? "photoset" : "photos", list);
		} else {
			throw new Catalogue.Refusal(200, "112", "Method \"" + method + "\" not found");
		}
		answer.put("stat", "ok");
		return answer;
	}

	/** Every photo, album by album: {album, file}. */
	private List<String[]> photostream() {
		List<String[]> stream = new ArrayList<String[]>();
		for (String album : albums()) {
			for (String photo : photos(album)) {
				stream.add(new String[] {album, photo});
			}
		}
		return stream;
	}

	private Object mailRu(List<String> parts, Map<String, String> query) throws IOException, Catalogue.Refusal {
		String path = String.join("/", parts.subList(2, parts.size()));
		if (path.equals("oauth/token")) {
			String secret = SECRETS.get(String.valueOf(query.get("client_id")));
			if (!"refresh_token".equals(query.get("grant_type")) || query.get("refresh_token") == null || secret == null
					|| !secret.equals(query.get("client_secret"))) {
				throw new Catalogue.Refusal(200, "400", "invalid_grant");
			}
			return Map.of("access_token", "mailru-" + md5(query.get("refresh_token") + System.nanoTime()),
					"refresh_token", query.get("refresh_token"), "expires_in", Long.valueOf(86400));
		}
		if (!path.equals("platform/api")) {
			throw new Catalogue.Refusal(200, "3", "Unknown path " + path);
		}
		String secret = SECRETS.get(String.valueOf(query.get("app_id")));
		if (secret == null) {
			throw new Catalogue.Refusal(200, "101", "Invalid application id");
		}
		// Any session_key value passes, as long as the parameter is present; only the app id and
		// the signature are checked against known values.
		if (query.get("session_key") == null) {
			throw new Catalogue.Refusal(200, "102", "Invalid session key");
		}
		if (!"1".equals(query.get("secure")) || !md5(normalized(query, "sig") + secret).equals(query.get("sig"))) {
			throw new Catalogue.Refusal(200, "104", "Invalid signature");
		}
		String method = String.valueOf(query.get("method"));
		List<String> albums = albums();
		List<Object> answer = new ArrayList<Object>();
		if (method.equals("photos.getAlbums")) {
			for (int i = 0; i < albums.size(); i++) {
				List<String> photos = photos(albums.get(i));
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("aid", String.valueOf(i + 1));
				item.put("title", albums.get(i));
				item.put("size", Long.valueOf(photos.size()));
				if (!photos.isEmpty()) {
					item.put("cover_url", thumbUrl(120, albums.get(i), photos.get(0)));
				}
				answer.add(item);
			}
		} else if (method.equals("photos.get")) {
			String album = album(query.get("aid"));
			if (album == null) {
				throw new Catalogue.Refusal(200, "100", "Invalid aid");
			}
			for (String photo : photos(album)) {
				BufferedImage image = image(album, photo);
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("pid", album + "/" + photo);
				item.put("aid", query.get("aid"));
				item.put("src", thumbUrl(600, album, photo));
				item.put("src_small", thumbUrl(120, album, photo));
				item.put("src_big", photoUrl(album, photo));
				item.put("width", Long.valueOf(image.getWidth()));
				item.put("height", Long.valueOf(image.getHeight()));
				answer.add(item);
			}
		} else {
			throw new Catalogue.Refusal(200, "3", "Unknown method " + method);
		}
		return answer;
	}

	private Object ok(List<String> parts, Map<String, String> query) throws IOException, Catalogue.Refusal {
		String path = String.join("/", parts.subList(2, parts.size()));
		if (path.equals("oauth/token.do")) {
			String secret = SECRETS.get(String.valueOf(query.get("client_id")));
			if (!"authorization_code".equals(query.get("grant_type")) || query.get("code") == null || secret == null
					|| !secret.equals(query.get("client_secret")) || query.get("redirect_uri") == null) {
				throw new Catalogue.Refusal(200, "101", "invalid_grant");
			}
			return Map.of("access_token", "ok-" + md5(query.get("code")), "token_type", "session",
					"refresh_token", "ok-refresh-" + md5(query.get("code")), "expires_in", "1800");
		}
		if (!path.equals("fb.do")) {
			throw new Catalogue.Refusal(200, "3", "Unknown path " + path);
		}
		String secret = SECRETS.get(String.valueOf(query.get("application_key")));
		if (secret == null) {
			throw new Catalogue.Refusal(200, "101", "PARAM_API_KEY : Application key is not valid");
		}
		String token = query.get("access_token");
		if (token == null) {
			throw new Catalogue.Refusal(200, "102", "PARAM_SESSION_EXPIRED : Session expired");
		}
		if (!md5(normalized(query, "sig", "access_token") + md5(token + secret)).equals(query.get("sig"))) {
			throw new Catalogue.Refusal(200, "104", "PARAM_SIGNATURE : Invalid signature");
		}
		String method = String.valueOf(query.get("method"));
		List<String> albums = albums();
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (method.equals("photos.getAlbums")) {
			List<Object> items = new ArrayList<Object>();
			for (int i = 0; i < albums.size(); i++) {
				List<String> photos = photos(albums.get(i));
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("aid", String.valueOf(i + 1));
				item.put("title", albums.get(i));
				item.put("photos_count", String.valueOf(photos.size()));
				if (!photos.isEmpty()) {
					item.put("main_photo", okPhoto(albums.get(i), photos.get(0), i + 1, 1));
				}
				items.add(item);
			}
			answer.put("albums", items);
			answer.put("hasMore", Boolean.FALSE);
		} else if (method.equals("photos.getPhotos")) {
			String album = album(query.get("aid"));
			if (album == null) {
				throw new Catalogue.Refusal(200, "100", "PARAM : Invalid aid");
			}
			List<String> photos = photos(album);
			List<String> page = page(photos, query.get("anchor"), query.get("count"), 20);
			int first = query.get("anchor") != null && query.get("anchor").matches("\\d{1,6}") ? Math.min(Integer.parseInt(query.get("anchor")), photos.size()) : 0;
			List<Object> items = new ArrayList<Object>();
			for (String photo : page) {
				items.add(okPhoto(album, photo, albums.indexOf(album) + 1, first + items.size() + 1));
			}
			answer.put("photos", items);
			answer.put("hasMore", Boolean.valueOf(first + page.size() < photos.size()));
			answer.put("anchor", String.valueOf(first + page.size()));
		} else {
			throw new Catalogue.Refusal(200, "3", "METHOD : Unknown method " + method);
		}
		return answer;
	}

	private Map<String, Object> okPhoto(String album, String photo, int albumId, int photoId) throws IOException, Catalogue.Refusal {
		BufferedImage image = image(album, photo);
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("id", String.valueOf(albumId * 100000L + photoId));
		item.put("album_id", String.valueOf(albumId));
		item.put("pic128x128", thumbUrl(128, album, photo));
		item.put("pic640x480", thumbUrl(640, album, photo));
		item.put("pic1024x768", thumbUrl(1024, album, photo));
		item.put("standard_width", Long.valueOf(image.getWidth()));
		item.put("standard_height", Long.valueOf(image.getHeight()));
		return item;
	}

	/** The parameters but the left-out ones, sorted by name, as k=v without separators. */
	private static String normalized(Map<String, String> query, String... leftOut) {
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> field : new java.util.TreeMap<String, String>(query).entrySet()) {
			if (!Arrays.asList(leftOut).contains(field.getKey())) {
				normalized.append(field.getKey()).append('=').append(field.getValue());
			}
		}
		return normalized.toString();
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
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
