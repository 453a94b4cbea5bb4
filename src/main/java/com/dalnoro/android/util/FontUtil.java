/*
 * Loads each Roboto typeface from the assets folder on its first request and keeps it in a static
 * field, so later calls return the cached object and ignore their context argument.
 */
package com.dalnoro.android.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Получает указатель на стиль Roboto нужного стиля
 */
public class FontUtil {
	private static Typeface _normal;
	private static Typeface _bold;
	private static Typeface _italic;
	
	public static Typeface getBoldFont(Context context) {
		if (_bold == null) {
			_bold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
		}
		return _bold;
	}
	
	public static Typeface getItalicFont(Context context) {
		if (_italic == null) {
			_italic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
		}
		return _italic;		
	}
	
	public static Typeface getNormalFont(Context context) {
		if (_normal == null) {
			_normal = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		}
		return _normal;
	}
}
