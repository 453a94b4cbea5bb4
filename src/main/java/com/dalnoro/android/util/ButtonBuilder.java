/*
 * Draws a titled button image and saves it as a private PNG file, once for the normal state and
 * once for the pressed state, and keeps any file that already exists. The source bitmap is cut
 * into three vertical slices: the outer thirds are copied at their own size and the middle third
 * is stretched to fill the target width. The title is drawn centered on top with a gradient shader
 * and the embossed paint, whose text size and shader are reset for each image.
 */
package com.dalnoro.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.PFAppBtn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ButtonBuilder {
	private Context _ctx;
	
	private Paint _paint;
	
	public ButtonBuilder(Context ctx) {
		_ctx = ctx;
		_paint = new Paint();
		// Light comes from the direction (0.5, 0.5, 0.5), with ambient 0.9, specular 8 and blur
		// radius 1.
		_paint.setMaskFilter(new EmbossMaskFilter(new float[] { 0.5f, 0.5f, 0.5f }, 0.9f, 8, 1));
		_paint.setAntiAlias(true);
	}
	
	public void createButton(PFAppBtn.BtnInfo btnInfo) throws IOException {
		createButton(btnInfo, false);
		createButton(btnInfo, true);
	}
	
	public void createButton(PFAppBtn.BtnInfo btnInfo, boolean isPressed) 
			throws IOException {
		String filename = btnInfo.getFileName(isPressed);
		String title = PFApp.getApp().getContext().getString(btnInfo.titleId);
		File file = _ctx.getFileStreamPath(filename);
		// Stored files are never rebuilt, so a changed title or resource shows only after the file
		// is deleted.
		if (! file.exists()) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager)_ctx.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			// 120 dpi uses fontSize-7, 160 dpi uses fontSize and 240 dpi uses fontSize+13. Any
			// other density, such as 320 or 480 dpi, scales fontSize by the display density.
			if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
				_paint.setTextSize(btnInfo.fontSize-7);
			} else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
				_paint.setTextSize(btnInfo.fontSize);
			} else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH){
				_paint.setTextSize(btnInfo.fontSize+13);
			} else {
				_paint.setTextSize(btnInfo.fontSize * metrics.density);
			}
			Rect bounds = new Rect();
			_paint.getTextBounds(title, 0, title.length(), bounds);
			Bitmap srcBmp;
			if (isPressed) {
				srcBmp = BitmapFactory.decodeResource(_ctx.getResources(), 
						btnInfo.srcBtnPId);
			} else {
				srcBmp = BitmapFactory.decodeResource(_ctx.getResources(), btnInfo.srcBtnId);
			}
			// Width is btnInfo.width unless the text plus a margin of one bitmap height is wider:
			// with text 100 px wide, a bitmap 40 px high and a width of 120, max(120, 140) gives
			// 140.
			float width = Math.max(btnInfo.width, bounds.width() + srcBmp.getHeight());
			Shader shader;
			if (isPressed) {
				// The gradient runs vertically across the text's height, centered in the bitmap,
				// and mirrors beyond it.
				shader = new LinearGradient(0, 
						srcBmp.getHeight()/2 - bounds.height()/2, 0, 
						srcBmp.getHeight()/2 + bounds.height()/2, 
						Color.argb(0xff, 0xff, 0xb8, 0x83), 
						Color.argb(0xff, 0xf4, 0x7f, 0x31), 
						Shader.TileMode.MIRROR);
			} else {
				shader = new LinearGradient(0, 
						srcBmp.getHeight()/2 - bounds.height()/2, 0, 
						srcBmp.getHeight()/2 + bounds.height()/2, 
						Color.argb(0xff, 0xff, 0x9f, 0x57), 
						Color.argb(0xff, 0xec, 0x5b, 0x03), 
						Shader.TileMode.MIRROR);
			}
			_paint.setShader(shader);
			
			Bitmap dst = Bitmap.createBitmap((int)width, srcBmp.getHeight(), 
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dst);
			canvas.drawBitmap(srcBmp, new Rect(0, 0, srcBmp.getWidth()/3, 
					srcBmp.getHeight()), new Rect(0, 0, srcBmp.getWidth()/3, 
					srcBmp.getHeight()), null);
			// The middle slice is stretched: a 90 px source and a width of 140 map 30..60 onto
			// 30..110.
			canvas.drawBitmap(srcBmp, new Rect(srcBmp.getWidth()/3, 0, 
					srcBmp.getWidth()*2/3, srcBmp.getHeight()), 
					new Rect(srcBmp.getWidth()/3, 0, (int)(width-srcBmp.getWidth()/3),
							srcBmp.getHeight()), null);
			canvas.drawBitmap(srcBmp, new Rect(srcBmp.getWidth()*2/3, 0, 
					srcBmp.getWidth(), srcBmp.getHeight()), 
					new Rect((int)(width-srcBmp.getWidth()/3), 0, (int)width, srcBmp.getHeight()), 
					null);
			// bounds.top is negative, so a 40 px bitmap and a top of -14 put the baseline at 27,
			// and the text spans 13 to 27, centered on 20.
			canvas.drawText(title, (width - bounds.width())/2, (srcBmp.getHeight()-bounds.top)/2, _paint);
			
			FileOutputStream fos = _ctx.openFileOutput(filename, 
					Context.MODE_PRIVATE);
			dst.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		}
	}
}
