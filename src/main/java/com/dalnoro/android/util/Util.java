package com.dalnoro.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.PFAppContext;
import com.dalnoro.android.data.TranslationManager;
import com.dalnoro.android.data.model.Translation;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.obj.Config;
import com.dalnoro.android.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Static helpers shared by both generations: unit conversion, alerts and toasts, screen facts,
 * time spans, strings, files and streams, bitmaps.
 */
public class Util {

	private static final int BUFFER_SIZE = 8 * 1024;

	/** Width in dip that one column of a list or grid is given by getColumnNumber. */
	private static final int COLUMN_WIDTH_DIP = 320;

	private static final long MS_IN_MINUTE = 60L * 1000L;
	private static final double MS_IN_DAY = 24.0 * 60.0 * 60.0 * 1000.0;

	/*units*/

	/**
	 * Rounded to the nearest pixel: 8 dip at density 1.5 gives 12 px.
	 */
	public static int getPxFromDip(DisplayMetrics dm, float dip) {
		return Math.round(dip * dm.density);
	}

	public static int getPxFromDip(Context context, double dip) {
		return getPxFromDip(context.getResources().getDisplayMetrics(), (float) dip);
	}

	/**
	 * Uses the system display metrics, so it needs no context.
	 */
	public static int getPxFromDip(double dip) {
		return getPxFromDip(Resources.getSystem().getDisplayMetrics(), (float) dip);
	}

	public static float getScreenWidthInDip(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels / dm.density;
	}

	/*alerts*/

	/**
	 * Modal alert with one OK button. With a listener the dialog can't be cancelled, so the
	 * listener always runs (FinishOnCloseListener closes the screen). A title id of 0 or -1 means
	 * no title.
	 */
	public static void showAlert(Context context, String message, int titleResId,
			DialogInterface.OnClickListener onClose) {
		String title = isResId(titleResId) ? context.getString(titleResId) : null;
		showDialog(context, message, title, context.getString(android.R.string.ok), onClose);
	}

	public static void showAlert(Context context, String message, int titleResId) {
		showAlert(context, message, titleResId, null);
	}

	public static void showAlert(Context context, int messageResId, int titleResId) {
		showAlert(context, context.getString(messageResId), titleResId, null);
	}

	public static void showAlert(Context context, int messageResId, int titleResId,
			DialogInterface.OnClickListener onClose) {
		showAlert(context, context.getString(messageResId), titleResId, onClose);
	}

	/**
	 * Alert of the newer screens, which pass translated texts. A null title shows none.
	 */
	public static void showAlert(Context context, String message, String title) {
		showDialog(context, message, title,
				translate(Translation.Section.buttons, "ok", context.getString(android.R.string.ok)),
				null);
	}

	/**
	 * Alert of the newer screens under the translated "error" heading. A missing message is
	 * replaced by the translated "unknown" error.
	 */
	public static void showErrorAlert(Context context, String message,
			DialogInterface.OnClickListener onClose) {
		if (message == null || message.length() == 0) {
			message = translate(Translation.Section.messages, "unknown", "");
		}
		showDialog(context, message,
				translate(Translation.Section.headings, "error", null),
				translate(Translation.Section.buttons, "ok", context.getString(android.R.string.ok)),
				onClose);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Dismisses the dialog, if any, and finishes the activity.
	 */
	public static class FinishOnCloseListener implements DialogInterface.OnClickListener {
		private Activity _activity;

		public FinishOnCloseListener(Activity activity) {
			_activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (_activity != null) {
				_activity.finish();
			}
		}
	}

	private static void showDialog(Context context, String message, String title, String button,
			final DialogInterface.OnClickListener onClose) {
		// A finishing activity has no window left to show the dialog in.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(onClose == null);
		builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (onClose != null) {
					onClose.onClick(dialog, which);
				}
			}
		});
		builder.show();
	}

	private static boolean isResId(int resId) {
		return resId != 0 && resId != -1;
	}

	/**
	 * Server translation of the key, or the fallback while the translations are not set up.
	 */
	private static String translate(Translation.Section section, String key, String fallback) {
		PFApp app = PFApp.getApplication();
		TranslationManager translationManager = app != null ? app.getTranslationManager() : null;
		if (translationManager == null) {
			return fallback;
		}
		return translationManager.getString(section, key);
	}

	/*device*/

	/**
	 * One column per 320 dip of screen width, at least one: a phone gets 1 in portrait and 2 in
	 * landscape, a 10" tablet 2 in portrait and 4 in landscape.
	 */
	public static int getColumnNumber(Context context) {
		return Math.max(1, (int) (getScreenWidthInDip(context) / COLUMN_WIDTH_DIP));
	}

	/**
	 * A 7" tablet: smallest width from 600 dip up to, but not including, 720 dip.
	 */
	public static boolean isSevenInch(Context context) {
		int sw = getSmallestWidthDp(context);
		return sw >= 600 && sw < 720;
	}

	/**
	 * Any tablet: smallest width of 600 dip or more.
	 */
	public static boolean isTabletDevice(Context context) {
		return getSmallestWidthDp(context) >= 600;
	}

	/**
	 * A tablet, and the server config (tablet_ui) allows the tablet layout.
	 */
	public static boolean doesShowTabletUI(Context context) {
		if (!isTabletDevice(context)) {
			return false;
		}
		PFAppContext appContext = PFApp.getApp();
		Config config = appContext != null ? appContext.getConfig() : null;
		return config == null || config.isShowTabletUI();
	}

	public static boolean isHaveCamera(Context context) {
		PackageManager pm = context.getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			return true;
		}
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	private static int getSmallestWidthDp(Context context) {
		Configuration configuration = context.getResources().getConfiguration();
		if (configuration.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
			return configuration.smallestScreenWidthDp;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (Math.min(dm.widthPixels, dm.heightPixels) / dm.density);
	}

	/*numbers and time*/

	/**
	 * Whole minutes from one time in ms to another, rounded down.
	 */
	public static long getMinutesBetween(long fromMs, long toMs) {
		return (toMs - fromMs) / MS_IN_MINUTE;
	}

	/**
	 * Fractional days from one time in ms to another: 36 hours give 1.5.
	 */
	public static double getDaysBetween(long fromMs, long toMs) {
		return (toMs - fromMs) / MS_IN_DAY;
	}

	/**
	 * Largest power of two not above n, and 1 for n below 2: 6 gives 4.
	 */
	public static int getMaxPowOf2(int n) {
		return n < 2 ? 1 : Integer.highestOneBit(n);
	}

	/**
	 * Clamps value into [min, max].
	 */
	public static float boundValue(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	/*strings*/

	/**
	 * Escapes a value for XML text. Null gives an empty string.
	 */
	public static String filter(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&apos;");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Joins with "," and no spaces. Null gives an empty string.
	 */
	public static String getConcatenatedStringArrayAsString(List<String> strings) {
		if (strings == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strings.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(strings.get(i));
		}
		return sb.toString();
	}

	/**
	 * Reverse of getConcatenatedStringArrayAsString. Null or an empty string gives an empty list.
	 */
	public static List<String> splitConcatenatedString(String string) {
		List<String> result = new ArrayList<String>();
		if (string == null || string.length() == 0) {
			return result;
		}
		for (String part : string.split(",", -1)) {
			result.add(part);
		}
		return result;
	}

	/**
	 * First element that is neither null nor empty, or null.
	 */
	public static String firstNotEmpty(String... strings) {
		if (strings == null) {
			return null;
		}
		for (String s : strings) {
			if (s != null && s.length() > 0) {
				return s;
			}
		}
		return null;
	}

	/*files*/

	/**
	 * Copies the result at srcFilePath beside it as "PF_<effect title><extension>" and returns the
	 * copy's path, which can be shared. Without a source file the path is returned unchanged.
	 */
	public static String getSharedFileName(String srcFilePath, Effect effect, Context context) {
		if (srcFilePath == null) {
			return null;
		}
		File src = new File(srcFilePath);
		if (!src.isFile()) {
			return srcFilePath;
		}
		String srcName = src.getName();
		int dot = srcName.lastIndexOf('.');
		String extension = dot >= 0 ? srcName.substring(dot) : "";
		String title = effect != null ? effect.getTitle() : null;
		if (title == null || title.trim().length() == 0) {
			title = dot >= 0 ? srcName.substring(0, dot) : srcName;
		}
		String name = "PF_" + title.trim().replaceAll("[\\s/\\\\:*?\"<>|]+", "_") + extension;

		File dir = src.getParentFile();
		if (dir == null || !dir.canWrite()) {
			dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		}
		File dst = new File(dir, name);
		if (dst.getAbsolutePath().equals(src.getAbsolutePath())) {
			return srcFilePath;
		}
		try {
			copyFile(src, dst);
		} catch (IOException e) {
			e.printStackTrace();
			return srcFilePath;
		}
		return dst.getPath();
	}

	/**
	 * A file in dir (created if missing) whose name is not taken yet. The file itself is not
	 * created.
	 */
	public static File generateUniqueFile(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file;
		do {
			file = new File(dir, System.currentTimeMillis() + "_" + UUID.randomUUID().toString() + ".jpg");
		} while (file.exists());
		return file;
	}

	/**
	 * Deletes everything inside dir and keeps dir itself.
	 */
	public static void clearDirRecursive(File dir) {
		if (dir == null) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			deleteFilesRecursively(child);
		}
	}

	/**
	 * Deletes dir with everything inside.
	 */
	public static void deleteDirRecursive(File dir) {
		deleteFilesRecursively(dir);
	}

	/**
	 * Deletes a file, or a directory with everything inside.
	 */
	public static void deleteFilesRecursively(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			clearDirRecursive(file);
		}
		if (!file.delete()) {
			Logger.debug("Can't delete " + file.getAbsolutePath());
		}
	}

	/**
	 * Creates the parent folders and an empty file, unless the file already exists.
	 */
	public static void ensureFileExists(File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("Can't create folder " + parent.getAbsolutePath());
		}
		if (!file.exists() && !file.createNewFile()) {
			throw new IOException("Can't create file " + file.getAbsolutePath());
		}
	}

	/**
	 * Writes the whole stream into the file, replacing its content, and closes the stream. On a
	 * failure the partly written file is deleted.
	 */
	public static void saveInputStreamToFile(InputStream inputStream, File file) throws IOException {
		OutputStream outputStream = null;
		boolean saved = false;
		try {
			outputStream = new FileOutputStream(file);
			copy(inputStream, outputStream);
			outputStream.close();
			outputStream = null;
			saved = true;
		} finally {
			closeQuietly(outputStream);
			closeQuietly(inputStream);
			if (!saved) {
				file.delete();
			}
		}
	}

	public static void copy(File src, File dst) throws IOException {
		copyFile(src, dst);
	}

	/**
	 * Copies src over dst, creating dst's folders if needed.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Copies to the end of the input. Neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] copyStreamToByteArr(InputStream inputStream) throws IOException {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			copy(inputStream, byteStream);
			return byteStream.toByteArray();
		} finally {
			closeQuietly(inputStream);
		}
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			Logger.debug("Can't close stream", e);
		}
	}

	/*images*/

	/**
	 * Decodes the stream and closes it. Null when the data is no image.
	 */
	public static Bitmap getBitmapFromStream(InputStream inputStream) throws IOException {
		try {
			return BitmapFactory.decodeStream(inputStream);
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Null for null or undecodable data.
	 */
	public static Movie getMovieFromByteArray(byte[] data) {
		if (data == null) {
			return null;
		}
		return Movie.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Rotates clockwise by degrees. The source is returned as is for a multiple of 360, otherwise
	 * it is recycled once the rotated copy exists.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
