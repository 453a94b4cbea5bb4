/*
 * Fetches XML from the server over HttpURLConnection, parses it with SAX handlers into configs,
 * categories, effect lists, effect details and responses, downloads images and uploads processing
 * requests. One lazily created instance owns a PFCache: effect lists, effect details and images
 * are looked up there first and stored after a download, and a failed cache write is only logged.
 * Every server path goes through getUrl, and download and read turn network failures into
 * PFException with a localized message.
 */
package com.dalnoro.android.common.dao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.Handler;

import com.dalnoro.android.AppConf;
import com.dalnoro.android.PFApp;
import com.dalnoro.android.PFAppContext;
import com.dalnoro.android.R;
import com.dalnoro.android.categorylist.CategoryListHandler;
import com.dalnoro.android.categorylist.obj.Category;
import com.dalnoro.android.common.CategoryIO;
import com.dalnoro.android.common.EffectIO;
import com.dalnoro.android.common.cache.PFCache;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.examples.obj.PFExampleImage;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.obj.Config;
import com.dalnoro.android.obj.Response;
import com.dalnoro.android.preview.obj.EffectFull;
import com.dalnoro.android.preview.obj.Request;
import com.dalnoro.android.preview.obj.RequestParam;
import com.dalnoro.android.util.ConfigHandler;
import com.dalnoro.android.util.PFImage;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.log.Logger;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * The older screens' access to the server: XML under AppConf.SERVER_URL + "/xml/", each request
 * carrying PFAppContext.getUrlParameters(). Effect lists and details are cached through PFCache
 * when the storage card is there.
 */
public class OnlineDAO {

	// effects asked for per page of a category
	private static final int PAGE_SIZE = 20;

	/**
	 * Built on the first getInstance call; the synchronized getInstance keeps concurrent first
	 * calls from building two.
	 */
	private static OnlineDAO _instance;

	private PFCache _cache;

	private OnlineDAO() {
		_cache = new PFCache();
	}

	public static synchronized OnlineDAO getInstance() {
		if (_instance == null) {
			_instance = new OnlineDAO();
		}
		return _instance;
	}

	public Config loadConfig() throws PFException {
		return loadConfig(PFApp.getApp());
	}

	public Config loadConfig(PFAppContext appContext) throws PFException {
		ConfigHandler handler = new ConfigHandler();
		parse(download(getUrl("config?device=" + appContext.getDeviceName() + "&uid=" + appContext.getUID()), null), handler);
		Config config = handler.getConfig();
		// A config the handler did not produce stays null and gets no loading time.
		if (config != null) {
			config.setLoadingTime(new Date());
		}
		return config;
	}

	public ArrayList<Category> loadCategoryList() throws PFException {
		CategoryListHandler handler = new CategoryListHandler();
		parse(download(getUrl("categories"), null), handler);
		return handler.getCategoryList();
	}

	/**
	 * The first page of the category's effects, from the cache while the category is not newer.
	 */
	public List<Effect> loadEffectList(Category category) throws PFException, PFNotFoundException {
		List<Effect> list = _cache.loadCategory(category);
		if (list == null) {
			list = loadEffects("categories/" + encode(category.getKey()) + "/effects?offset=0&count=" + PAGE_SIZE);
			if (list != null) {
				try {
					// A failed cache write only loses caching; the downloaded list is still
					// returned.
					_cache.saveCategory(category, list);
				} catch (PFNotFoundException | PFException e) {
					Logger.error("OnlineDAO", "category not cached", e);
				}
			}
		}
		return list;
	}

	/**
	 * Appends the next page to the category's own list, which the lists on screen hold.
	 */
	public void loadMoreEffectsList(Category category) throws PFException, PFNotFoundException {
		// The next offset is the number of effects already held: with 40 loaded, the request asks
		// for offset=40&count=20.
		int offset = category.getEffectList() == null ? 0 : category.getEffectList().size();
		List<Effect> list = loadEffects("categories/" + encode(category.getKey()) + "/effects?offset=" + offset + "&count=" + PAGE_SIZE);
		if (list != null) {
			category.addEffects(list);
		}
	}

	public List<Effect> loadPopularEffectList() throws PFException, PFNotFoundException {
		return loadEffects("effects/popular");
	}

	public List<Effect> loadMostRecentEffectList() throws PFException, PFNotFoundException {
		return loadEffects("effects/recent");
	}

	public List<Effect> searchEffectList(String word) throws PFException, PFNotFoundException {
		return loadEffects("effects/search?q=" + encode(word));
	}

	public EffectFull loadEffectFull(Effect effect) throws PFException, PFNotFoundException {
		EffectFull effectFull = _cache.loadEffectFull(effect);
		if (effectFull == null) {
			effectFull = new EffectIO().loadEffectFull(new ByteArrayInputStream(download(getUrl("effects/" + encode(effect.getKey())), null)));
			if (effectFull != null) {
				try {
					_cache.saveEffectFull(effectFull);
				} catch (PFNotFoundException | PFException e) {
					Logger.error("OnlineDAO", "effect not cached", e);
				}
			}
		}
		return effectFull;
	}

	/**
	 * The effect's image of that key (see EffectFull.getImgMap()); a GIF comes back as a Movie.
	 */
	public PFImage loadImage(EffectFull effectFull, String key) throws PFException {
		try {
			PFImage image = _cache.loadEffectImage(effectFull, key);
			if (image != null) {
				return image;
			}
		} catch (IOException e) {
			Logger.error("OnlineDAO", "cached image unreadable", e);
		}
		String url = effectFull.getImgMap().get(key);
		// A key with no URL in the map gives null without any download.
		if (url == null) {
			return null;
		}
		byte[] data = download(url, null);
		try {
			// Data starting with the bytes "GIF" is cached as raw bytes and decoded as a Movie, so
			// its animation is kept.
			if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
				Movie movie = Util.getMovieFromByteArray(data);
				_cache.saveEffectMovie(effectFull, key, data);
				return movie == null ? null : new PFImage(movie);
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			_cache.saveEffectImage(effectFull, key, bitmap);
			return bitmap == null ? null : new PFImage(bitmap);
		} catch (PFNotFoundException e) {
			Logger.error("OnlineDAO", "image not cached", e);
			return null;
		}
	}

	public PFExampleImage loadExampleImage(EffectFull effectFull, String url) throws PFException {
		// The cache names its file after this key, so it holds only letters, digits and '_'.
		String exKey = url.replaceAll("\\W", "_");
		try {
			PFExampleImage image = _cache.loadExampleImage(effectFull, exKey);
			if (image != null) {
				return image;
			}
		} catch (IOException e) {
			Logger.error("OnlineDAO", "cached example unreadable", e);
		}
		byte[] data = download(url, null);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Data that does not decode to a bitmap is reported as a parsing error rather than
		// returned.
		if (bitmap == null) {
			throw new PFException(PFApp.getApp().getContext().getString(R.string.error_xml_parsing));
		}
		// The path stays null when caching fails, and the image is still returned.
		String path = null;
		try {
			path = _cache.saveExampleImage(effectFull, exKey, bitmap);
		} catch (PFNotFoundException e) {
			Logger.error("OnlineDAO", "example not cached", e);
		}
		return new PFExampleImage(bitmap, path);
	}

	/**
	 * Downloads url into dst; progress (may be null) gets what=1 with arg1 the percentage, or -1
	 * while the length is unknown.
	 */
	public void loadImageToFile(String url, File dst, Handler progress) throws PFException {
		byte[] data = download(url, progress);
		try {
			OutputStream os = new FileOutputStream(dst);
			// The finally block closes the file even when the write fails.
			try {
				os.write(data);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			throw new PFException(PFApp.getApp().getContext().getString(R.string.error_connection), e);
		}
	}

	/**
	 * Uploads the request as multipart/form-data: "effect" (the effect's id), each image prompt
	 * as a JPEG file part, the other prompts as text. progress (may be null) gets what=2 when
	 * sending starts, then what=0 with arg1 the percentage sent; at 100 the server processes.
	 * The answer is a response, or an error the server explains.
	 */
	public Response sendRequest(Request request, Handler progress) throws PFException {
		// The boundary separates the parts in the body, and the same string goes into the
		// Content-Type header below.
		String boundary = "----PFBoundary" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			writePart(body, boundary, "effect", null, String.valueOf(request.getEffectId()).getBytes("UTF-8"));
			for (RequestParam param : request.getParamMap().values()) {
				// An image part needs a body-submittable param with an image URI, and a text part
				// needs a non-body param with text; params that fit neither are left out.
				if (param.isBodySubmitable() && param.getImage() != null && param.getImage().getImgUri() != null) {
					InputStream is = PFApp.getApp().getContext().getContentResolver().openInputStream(param.getImage().getImgUri());
					writePart(body, boundary, param.getName(), "image.jpg", Util.copyStreamToByteArr(is));
				} else if (!param.isBodySubmitable() && param.getText() != null) {
					writePart(body, boundary, param.getName(), null, param.getText().getBytes("UTF-8"));
				}
			}
			// The closing delimiter ends with "--" after the boundary.
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			byte[] data = body.toByteArray();
			if (progress != null) {
				// what=2 is sent once the body is built, before the connection opens.
				progress.sendEmptyMessage(2);
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(getUrl("process")).openConnection();
			connection.setDoOutput(true);
			// With the length declared in advance, the connection streams the body instead of
			// holding it, so the byte count must equal data.length.
			connection.setFixedLengthStreamingMode(data.length);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream os = connection.getOutputStream();
			for (int sent = 0; sent < data.length;) {
				// Writes 8192-byte chunks; 20000 bytes report 40, 81 and then 100 percent. The
				// 100L keeps sent * 100 from overflowing an int on large bodies.
				int length = Math.min(8192, data.length - sent);
				os.write(data, sent, length);
				sent += length;
				if (progress != null) {
					progress.sendMessage(progress.obtainMessage(0, (int) (sent * 100L / data.length), 0));
				}
			}
			os.close();
			ResponseHandler handler = new ResponseHandler();
			// read takes the error stream for statuses of 400 and above, so an error the server
			// explains is parsed by the same handler.
			parse(read(connection, null), handler);
			return handler.getResponse();
		} catch (IOException e) {
			throw new PFException(PFApp.getApp().getContext().getString(R.string.error_connection), e);
		}
	}

	/**
	 * Posts the crash log in the background; called from the UI thread.
	 */
	public void sendError(final String log) {
		// The post runs on its own thread so the calling UI thread does not wait on the network;
		// failures are only logged.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(getUrl("error")).openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
					OutputStream os = connection.getOutputStream();
					os.write(log.getBytes("UTF-8"));
					os.close();
					// Reading the response code waits for the server to answer before
					// disconnecting.
					connection.getResponseCode();
					connection.disconnect();
				} catch (IOException e) {
					Logger.error("OnlineDAO", "error log not sent", e);
				}
			}
		}.start();
	}

	private List<Effect> loadEffects(String path) throws PFException, PFNotFoundException {
		return new CategoryIO().loadEffectList(new ByteArrayInputStream(download(getUrl(path), null)));
	}

	private String getUrl(String path) {
		// Joins the app parameters with "&" when the path already has a query and with "?"
		// otherwise, so "categories" becomes ".../xml/categories?" followed by the parameters.
		return AppConf.SERVER_URL + "/xml/" + path + (path.contains("?") ? "&" : "?") + PFApp.getApp().getUrlParameters();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (IOException e) {
			// UnsupportedEncodingException is an IOException; when it is thrown the text goes out
			// unencoded.
			return text;
		}
	}

	private static void writePart(OutputStream body, String boundary, String name, String fileName, byte[] data) throws IOException {
		// A part with a file name also gets the image/jpeg Content-Type; a text part has only its
		// Content-Disposition line.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: image/jpeg") + "\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		// The CRLF ends the part's data before the next boundary line.
		body.write("\r\n".getBytes("UTF-8"));
	}

	private byte[] download(String url, Handler progress) throws PFException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// A connection waits up to 15 s to open, and each read waits up to 30 s.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			return read(connection, progress);
		} catch (IOException e) {
			throw new PFException(PFApp.getApp().getContext().getString(R.string.error_connection), e);
		}
	}

	/**
	 * The whole body, also of an error answer (the server explains it in XML).
	 */
	private static byte[] read(HttpURLConnection connection, Handler progress) throws IOException {
		// Statuses below 400 give the normal stream and others the error stream; when there is no
		// stream at all, the status becomes an IOException.
		InputStream is = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (is == null) {
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		int length = connection.getContentLength();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
				if (progress != null) {
					// arg1 is the bytes so far over Content-Length, so 4096 of 16384 gives 25; an
					// unknown length of -1 makes it -1.
					progress.sendMessage(progress.obtainMessage(1, length > 0 ? bytes.size() * 100 / length : -1, 0));
				}
			}
		} finally {
			// The stream is closed and the connection released even when reading fails.
			is.close();
			connection.disconnect();
		}
		return bytes.toByteArray();
	}

	private void parse(byte[] data, DefaultHandler handler) throws PFException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handlers match local names, which a parser fills only when namespace-aware.
		factory.setNamespaceAware(true);
		try {
			factory.newSAXParser().parse(new ByteArrayInputStream(data), handler);
		} catch (ParserConfigurationException e) {
			throw new PFException(PFApp.getApp().getContext().getString(R.string.error_xml_parsing), e);
		} catch (SAXException e) {
			throw new PFException(PFApp.getApp().getContext().getString(R.string.error_xml_parsing), e);
		} catch (IOException e) {
			throw new PFException(PFApp.getApp().getContext().getString(R.string.error_xml_parsing), e);
		}
	}
}
