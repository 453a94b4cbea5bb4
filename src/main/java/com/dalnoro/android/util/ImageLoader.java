/*
 * Loads images from a fixed server into ImageViews, using a file in the app cache directory when
 * one decodes and otherwise a background ImageLoaderThread. loadImage, and each thread as it
 * finishes, lock the loader object and share _threadHash, which maps a cache file name to the
 * download in progress. A second request for the same image therefore retargets the running
 * download instead of starting another. Finished bitmaps reach the view through an
 * ImageLoaderHandler, which sets them only when non-null.
 */
package com.dalnoro.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
	private static final String SERVER_URL = "http://www.dalnoro.com";
	private File _cacheDir;
	private BitmapFactory.Options options;
	private Map<String,ImageLoaderThread> _threadHash;

	public ImageLoader(Context context) {
		_cacheDir = context.getCacheDir();
		options = new BitmapFactory.Options();
		// Decoded bitmaps are marked with the default screen density.
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		_threadHash = new HashMap<String,ImageLoaderThread>();
	}

	public synchronized ImageLoaderThread loadImage(ImageView view, String path) {
		ImageLoaderThread thread;
		String fileName = getFileNameForPath(path);
		File img = new File(_cacheDir, fileName);
		// A running download for this name is redirected to the newest view, and that thread is
		// returned.
		if(_threadHash.containsKey(fileName)){
			thread = _threadHash.get(fileName);
			thread.setView(view);
		}else if (img.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(img.getPath(), options);
			// A cache file that fails to decode is downloaded again; a successful decode sets the
			// view at once and returns null.
			if(bmp != null){
				view.setImageBitmap(bmp);
				thread = null;
			}else{
				thread = downloadImage(view, path);
			}
		} else {
			thread = downloadImage(view, path);
		}
		return thread;
	}

	/**
	 * Starts a thread that downloads the image and shows it in the given view.
	 * 
	 * @param view
	 *            ImageView that will display image.
	 * @param path
	 *            Image path on the server.
	 */
	private ImageLoaderThread downloadImage(ImageView view, String path) {
		String fileName = getFileNameForPath(path);
		// The handler is created on the thread that calls loadImage, so its messages are handled
		// on that thread's looper.
		ImageLoaderHandler handler = new ImageLoaderHandler(view);
		ImageLoaderThread thread = new ImageLoaderThread(view, path, handler);
		// Registered before start while loadImage still holds the lock, so a later request for the
		// same name finds this thread.
		_threadHash.put(fileName, thread);
		thread.start();
		return thread;
	}
	
	/**
	 * Handler, responsible for transfering bitmap to ui thread.
	 */
	private static class ImageLoaderHandler extends Handler{
		private ImageView _view;
		
		public ImageLoaderHandler(ImageView view) {
			_view = view;
		}

		public void setView(ImageView view) {
			_view = view;
		}
		
		@Override
		public void handleMessage(Message message) {
			Bitmap image = (Bitmap)message.obj;
	        if(image != null && _view != null){
	        	_view.setImageBitmap(image);
	        }
	    }
	}

	/**
	 * Downloads an image in the background, caches it to a file and passes
	 * the bitmap to the handler.
	 */
	public class ImageLoaderThread extends Thread{
		private ImageLoaderHandler _handler;
		private String _path;
		private ImageView _view;
		
		private ImageLoaderThread(ImageView view, String path, ImageLoaderHandler handler) {
			_path = path;
			_view = view;
			_handler = handler;
		}

		@Override
		public void run() {
			super.run();
			Bitmap bmp = downloadImage();
			// Sending and removing the entry hold the loader's lock, as loadImage does, so a
			// request either reaches this thread before it sends or finds the entry gone.
			synchronized (ImageLoader.this) {
				if(_view != null){
					// _view may have been replaced through setView since start, so the handler is
					// pointed at the latest view before the bitmap, possibly null, is sent.
					_handler.setView(_view);
					Message message = _handler.obtainMessage(1, bmp);
				    _handler.sendMessage(message);
				}
				_threadHash.remove(getFileNameForPath(_path));
			}
		}
		
		synchronized public void setView(ImageView view){
			_view = view;
		}

		/**
		 * Downloads image.
		 * 
		 * @return Bitmap of downloaded image.
		 */
		private Bitmap downloadImage() {
			URL url = null;
			HttpURLConnection conn = null;
			BufferedInputStream buf_stream = null;
			Bitmap bitmap = null;
			try {
				// The path is appended to the server address as is, so it must begin with a slash
				// to form a valid URL.
				url = new URL(SERVER_URL + _path);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.connect();
				File file = new File(_cacheDir, getFileNameForPath(_path));

				InputStream inputStream = conn.getInputStream();
				// Decoding reads through this wrapper, which is given the cache file named by the
				// same rule loadImage uses to look it up.
				InputStream isWithFile = new InputStreamWithFileWrite(inputStream, file);

				buf_stream = new BufferedInputStream(isWithFile, 8192);

				bitmap = BitmapFactory.decodeStream(buf_stream, null, options);
	
				buf_stream.close();
				// Nulling after a normal close keeps the finally block from closing or
				// disconnecting a second time.
				buf_stream = null;

				conn.disconnect();
				conn = null;

			} catch (MalformedURLException e) {
			} catch (IOException e) {
			} catch (OutOfMemoryError e) {
			} finally {
				if (buf_stream != null)
					try {
						buf_stream.close();
					} catch (IOException e) {
					}
				if (conn != null)
					conn.disconnect();
			}

			return bitmap;
		}
	}
	
	
	private String getFileNameForPath(String path) {
		// Keeps only letters and digits and adds .img, so /img/cat_12.png becomes imgcat12png.img;
		// paths that differ only in other characters share one cache file and one download entry.
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < path.length(); i++) {
			if(Character.isLetterOrDigit(path.charAt(i))){
				buff.append(path.charAt(i));
			}
		}
		buff.append(".img");
		return buff.toString();
	}
}
