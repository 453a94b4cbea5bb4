/*
 * Shows one local image inside a WebView through a generated HTML page, and lets touch gestures
 * pan and zoom it by transforming the canvas in onDraw. setImgPath must run before the first
 * onSizeChanged. That call fits the image to the view, loads the page and resets zoom to 1, and it
 * does so again whenever the orientation flips. The touch listener set in init calls updateOffset,
 * changeScale and scaleTo, which share _scale (kept between 1 and 3) and pixel offsets clamped so
 * the zoomed image never leaves a gap at an edge. After each scale change a
 * ZoomPosibilityChangeListener learns whether zooming further in or out is possible.
 */
package com.dalnoro.android.result;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.touch.ImageViewerTouchListenerCallBack;
import com.dalnoro.android.util.touch.ImageViewerTouchListenerFactory;

import java.io.FileInputStream;
import java.io.IOException;

public class ResultView extends WebView implements ImageViewerTouchListenerCallBack{
	private static String HTML = 
		"<html> <body style = \"margin:0\">\n" +
		"             <table border = \"0\" bgcolor=\"black\" width = \"100%\" height = \"100%\" cellspacing=\"0\">\n" +
        "                <tr>\n" +
        "                    <td align = \"center\" valign = \"center\" style=\"padding:0\">\n" +
        "                       <img width =\"@imgWidth\" height = \"@imgHeight\" src=\"@imgPath\"/> \n" +
        "                     </td>\n" +
        "                </tr>\n" +
        "            </table>\n" +
        "        </body>\n" +
        "</html> ";
	private static final int PORTRAIT = 1;
	private static final int LANDSCAPE = 2;
	private int _offsetX;
	private int _offsetY;
	private float _scale;
	private int _imgWidth;
	private int _imgHeight;
	private String _fullImgPath;
	private String _cacheDirPath;
	private int _imgStartWidth;
	private int _imgStartHeight;
	/**
	 * Holds PORTRAIT or LANDSCAPE once the view is sized; its starting value 0 matches neither
	 * flag.
	 */
	private int _orientation;
	private ZoomPosibilityChangeListener _zoomListener;

	public ResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

	public ResultView(Context context) {
		super(context);
		init();
	}
	
	public void init(){
		setBackgroundColor(Color.BLACK);
		getSettings().setBuiltInZoomControls(false);
		this.setScrollContainer(false);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setInitialScale(100);
		// The listener gets this view as its callback, so gestures reach the pan and zoom methods
		// below.
		setOnTouchListener(ImageViewerTouchListenerFactory.getListener(getContext(), this));
	}
	
	public void setImgPath(String path) throws IOException, PFNotFoundException{
		// Passing false clears only the WebView's in-memory cache and keeps disk files.
		clearCache(false);
		FileInputStream fis = new FileInputStream(path);
		// The bitmap is decoded only to read its size for the fit calculation in onSizeChanged.
		Bitmap bmp = Util.getBitmapFromStream(fis);
		_imgStartWidth = bmp.getWidth();
		_imgStartHeight = bmp.getHeight();
		_cacheDirPath = "file://"+PFApp.getApp().getOurCacheDir();
		_fullImgPath = "file://"+path; 
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(canvas != null){
			canvas.drawColor(Color.BLACK);
			// Zooms about the view centre; the translate is divided by _scale because the scaled
			// canvas multiplies it back, so the image moves by exactly _offsetX and _offsetY
			// screen pixels.
			canvas.scale(_scale,_scale,getWidth()/2, getHeight()/2);
			canvas.translate(_offsetX/_scale,_offsetY/_scale);
		}
		super.onDraw(canvas);
		invalidate();
	}

	@Override
	public void updateOffset(int dX, int dY) {
		_offsetX = getValidOffsetX(_offsetX+dX);
		_offsetY = getValidOffsetY(_offsetY+dY);
	}

	@Override
	public int getPosX() {
		return _offsetX;
	}

	@Override
	public int getPosY() {
		return _offsetY;
	}

	/**
	 * Clamps a horizontal offset so neither image edge pulls inside the view. Example: width 400,
	 * image 400, scale 2 gives marginX 0 and leftX 200, so offsets are held within -200..200; at
	 * any scale up to width/_imgWidth the offset is forced to 0.
	 */
	protected int getValidOffsetX(int offsetX) {
		float marginX = (getWidth()-_imgWidth)/2*_scale;
		float leftX = (getWidth()*_scale-getWidth())/2;
		if(-leftX + offsetX + marginX > 0){
			offsetX = (int) (-marginX+leftX);
		}
		if(-leftX + offsetX + marginX + _imgWidth*_scale < getWidth()){
			offsetX = (int) (getWidth()-marginX+leftX-_imgWidth*_scale);
		}
		if(_scale <= (float)getWidth()/_imgWidth){
			offsetX = 0;
		}
		return offsetX;
	}

	protected int getValidOffsetY(int offsetY) {
		// Same clamping as getValidOffsetX, on the vertical axis.
		float marginY = (getHeight()-_imgHeight)/2*_scale;
		float leftY = (getHeight()*_scale-getHeight())/2;
		if(-leftY + offsetY + marginY > 0){
			offsetY = (int) (-marginY+leftY);
		}
		if(-leftY + offsetY + marginY + _imgHeight*_scale < getHeight()){
			offsetY = (int) (getHeight()-marginY+leftY-_imgHeight*_scale);
		}
		if(_scale <= (float)getHeight()/_imgHeight){
			offsetY = 0;
		}
		return offsetY;
	}
	
	@Override
	public void changeScale(float dScale) {
		// dScale multiplies the current scale; the result is capped to 1..3, then offsets are
		// re-clamped for it.
		_scale *= dScale;
		if(_scale < 1f){
			_scale = 1f;
		}
		if (_scale > 3f) {
			_scale = 3f;
		}
		updateOffset(0, 0);
		updateZoomPossibility();
	}
	
	@Override
	public void scaleTo(int x, int y){
		// Any zoom returns to 1 with the image centred, while scale 1 doubles to 2.
		if(_scale != 1f){
			_offsetX = 0;
			_offsetY = 0;
			changeScale(1f / _scale);
		}else{
			changeScale(2);
			updateZoomPossibility();
		}
	}

	private void updateZoomPossibility() {
		boolean canZoomOut = _scale > 1;
		boolean canZoomIn = _scale < 3;
		if(_zoomListener != null){
			_zoomListener.zoomChanged(canZoomIn,canZoomOut);
		}
	}

	public void setZoomListener(ZoomPosibilityChangeListener listener) {
		_zoomListener = listener;
		updateZoomPossibility();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int newOrientation = getOrientationFlag(w,h);
		// Rebuilds only on the first sizing (_scale still 0) or a portrait/landscape flip; other
		// size changes keep the current zoom and page.
		if(_scale == 0 || newOrientation != _orientation){
			initCroplessParams(w, h);
			// Fits the image inside w by h keeping its aspect ratio: a 1000x500 image in 480x800
			// gets min(0.48, 1.6) = 0.48 and becomes 480x240.
			float imgScale = Math.min((float)w/_imgStartWidth, (float)h/_imgStartHeight);
			_imgHeight = (int) (_imgStartHeight*imgScale);
			_imgWidth = (int) (_imgStartWidth*imgScale);
			String html = HTML.replaceAll("@imgPath", _fullImgPath+"");
			html = html.replaceAll("@imgWidth", _imgWidth+"");
			html = html.replaceAll("@imgHeight", _imgHeight+"");
			loadDataWithBaseURL(_cacheDirPath,html , "text/html", "utf-8", "");
			// With _scale reset to 1 this keeps scale 1 but re-clamps offsets and notifies the
			// listener.
			changeScale(1f / _scale);
			_orientation = newOrientation;
			updateZoomPossibility();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private int getOrientationFlag(int w, int h) {
		// A square view counts as portrait.
		return w>h?LANDSCAPE:PORTRAIT;
	}  
	
	private void initCroplessParams(int w, int h){
		// Zero dimensions leave scale and offsets untouched.
		if(w != 0 && h != 0){
			_scale = 1;
			_offsetX = 0;
			_offsetY = 0;
		}
	}
	
	public interface ZoomPosibilityChangeListener{
		public void zoomChanged(boolean canZoomIn, boolean canZoomOut);
	}
}
