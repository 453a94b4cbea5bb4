/*
 * Shows a bitmap scaled and panned behind a centered crop frame, fogs everything outside the
 * frame, and returns the framed region as a new bitmap. An ImageViewerTouchListener installed in
 * init(Bitmap) drives panning and zooming through the callback methods, which update the shared
 * _scale and _offsetX/_offsetY fields; onDraw, the clamping helpers and getCroppedBitmap all read
 * those same fields. Rotations replace _bmp with a rotated copy and recompute the layout. Crop
 * mode is switched on only by init(Bitmap, int, int, boolean), which also creates the frame
 * rectangle and paints; calling only init(Bitmap) leaves cropping off and fits the whole image to
 * the view.
 */
package com.dalnoro.android.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.dalnoro.android.util.touch.ImageViewerTouchListener;
import com.dalnoro.android.util.touch.ImageViewerTouchListenerCallBack;
import com.dalnoro.android.util.visual.ZoomPossibilityChangeListener;

public class CropView extends View implements ImageViewerTouchListenerCallBack {
	/**
	 * Requested crop size; recalcCropParams scales it to fit the view, so on screen only its
	 * proportions matter.
	 */
	private int _destX;
	private int _destY;
	private Bitmap _bmp;
	
	private Paint _bmpPaint;
	private Paint _fogPaint;
	private Paint _framePaint;
	
	/**
	 * Half-transparent black (alpha 0x80) laid over the area outside the frame.
	 */
	private final int _fogColor;
	
	/**
	 * Crop frame in view coordinates, centered in the view; created only by init(Bitmap, int, int,
	 * boolean).
	 */
	private Rect _realDestRect;
	private Path _framePath;
	private ZoomPossibilityChangeListener _zoomListener;
	private boolean _viewSizeInitialized = false;
	private boolean _cropEnabled;
	private boolean _freeRatio;
	
	private int _offsetX;
	private int _offsetY;
	
	// ////////////////////////////////////////////
	// / PUBLIC PART /// 

	// /SET_UP///////
	public CropView(Context context){
		super(context);
		_fogColor = Color.argb(0x80, 0x00, 0x00, 0x00);
	}

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_fogColor = Color.argb(0x80, 0x00, 0x00, 0x00);
	}

	public CropView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_fogColor = Color.argb(0x80, 0x00, 0x00, 0x00);
	}

	public void setZoomListener(ZoomPossibilityChangeListener zoomListener) {
		this._zoomListener = zoomListener;
		updateZoomPossibility();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this._viewSizeInitialized = true;

		// A true third argument resets zoom and pan. That happens on real resizes, or when
		// mustRecalcParams finds the state unset or invalid; on first layout, values restored
		// through the setters are kept.
		this.recalcParams(w, h, (oldw != 0 || oldh != 0 || mustRecalcParams()));

		this.invalidate();
	}

	private boolean mustRecalcParams() {
		boolean mustRecalc = false;
		// All values still zero means nothing was restored, so a fresh fit is needed.
		if(_scale == 0 && _offsetX == 0 && _offsetY == 0 && _curAngle==0){
			mustRecalc = true;
		}
		if(_scale<=0){
			mustRecalc = true;
		}
		if(_curAngle<0 || _curAngle>=360){
			mustRecalc = true;
		}
		return mustRecalc;
	}
	
	private boolean isValidOffsetX() {
		return _offsetX==getValidOffsetX();
	}
	
	private boolean isValidOffsetY() {
		return _offsetY==getValidOffsetY();
	}
	
	/**
	 * Picks framed or whole-image layout, then reports the zoom limits, which depend on the new
	 * _startScale; before a bitmap is set nothing changes.
	 */
	private void recalcParams(int w, int h, boolean recalcPhoto) {
		if(_bmp==null) return;
		if(_cropEnabled)
			recalcCropParams(w, h, recalcPhoto);
		else
			recalcCroplessParams(w, h, recalcPhoto);
		updateZoomPossibility();
	}

	public void init(Bitmap bmp, int x, int y, boolean freeRatio) {
		_freeRatio = freeRatio;
		_cropEnabled = true;
		
		// Must exist before init(Bitmap) reaches recalcParams, which writes the frame into it.
		_realDestRect = new Rect();
		setMaxDim();
		_destX = x;
		_destY = y;

		_fogPaint = new Paint();
		_fogPaint.setColor(_fogColor);

		_framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_framePaint.setColor(Color.WHITE);
		_framePaint.setStyle(Paint.Style.STROKE);
		_framePaint.setStrokeWidth(2);

		init(bmp);
	}
	
	/**
	 * Longest side in pixels of the bitmap getCroppedBitmap returns; it is static, so the value
	 * chosen by setMaxDim is shared by all instances.
	 */
	private static int maxDimension = 700;
		
	private void setMaxDim(){
		// Below Honeycomb, and for densities not listed, the current value is kept.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) return;
		switch (getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_XHIGH:
			maxDimension = 1024;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			maxDimension = 1024;
			break;
		case DisplayMetrics.DENSITY_TV:
			maxDimension = 1024;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			maxDimension = 1024;
			break;
		case DisplayMetrics.DENSITY_LOW:
			maxDimension = 700;
			break;
		}
	}

	public void init(Bitmap bmp) {
		this._bmp = bmp;

		_bmpPaint = new Paint();
		_bmpPaint.setFilterBitmap(true);
		_bmpPaint.setDither(true);

		this.setOnTouchListener(new ImageViewerTouchListener(getContext(), this));	
		
		// Applies any stored angle, such as one set by setCurAngle, to the new bitmap; since
		// rotate recycles the bitmap it replaces, the caller's bitmap is recycled when a rotated
		// copy is made.
		rotate(_curAngle);
		// Without a size yet, onSizeChanged does the layout later.
		if (_viewSizeInitialized) {
			this.recalcParams(getWidth(), getHeight(), true);
			this.invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (canvas == null)
			return;
		canvas.drawColor(Color.BLACK);
		if (_bmp == null)
			return;
		Matrix bmpMatrix = new Matrix();
		bmpMatrix.postScale(_scale, _scale);
		// The bitmap's top-left lands at (width/2 - offsetX, height/2 - offsetY), so the offsets
		// name the scaled-bitmap point shown at the view center.
		bmpMatrix.postTranslate(getWidth() / 2 - _offsetX, getHeight() / 2 - _offsetY);

		canvas.drawBitmap(_bmp, bmpMatrix, _bmpPaint);
		if(_cropEnabled){
			// Four bands cover everything outside the frame: full-width strips above and below it,
			// then left and right strips between its top and bottom.
			canvas.drawRect(0, 0, getWidth(), _realDestRect.top, _fogPaint);
			canvas.drawRect(0, _realDestRect.bottom, getWidth(), getHeight(), _fogPaint);
			canvas.drawRect(0, _realDestRect.top, _realDestRect.left, _realDestRect.bottom, _fogPaint);
			canvas.drawRect(_realDestRect.right, _realDestRect.top, getWidth(), _realDestRect.bottom, _fogPaint);
			if(_framePath!=null)
				canvas.drawPath(_framePath, _framePaint);
		}
	}

	// /SIZE_PARAMS/////////////////
	private void recalcCroplessParams(int w, int h, boolean recalcPhoto) {
		if (_bmp == null)
			return;
		int bmpH = _bmp.getHeight();
		int bmpW = _bmp.getWidth();

		float newScale;
		int newOffsetX;
		int newOffsetY;

		// Images wider than the view fit the width and are centered vertically; otherwise they fit
		// the height and are centered horizontally. For example, a 2000x1000 image in a 1000x1000
		// view gets scale 0.5 and offsets 500 and 250.
		if (bmpW * 1. / bmpH > w * 1. / h) { // most stretched by padding
			newScale = (float) (w * 1. / bmpW);
			newOffsetX = w / 2;
			newOffsetY = (int) (bmpH * newScale / 2);
		} else {
			newScale = (float) (h * 1. / bmpH);
			newOffsetX = (int) (bmpW * newScale / 2);
			newOffsetY = h / 2;
		}

		if (recalcPhoto) {
			_scale = newScale;
			_offsetX = newOffsetX;
			_offsetY = newOffsetY;
		}
		// The baseline for the zoom limits is updated even when pan and zoom are kept.
		_startScale = newScale;
	}

	// OFFSET///////////////////////////////////
	@Override
	public void updateOffset(int x, int y) {
		// Touch callback with an absolute position; it is ignored without cropping, and otherwise
		// clamped so the frame stays covered.
		if (!_cropEnabled)
			return;
		_offsetX = x;
		_offsetY = y;
		validateOffset();
		this.invalidate();
	}

	private void updateOffsetDelta(int dX, int dY) {
		if (!_cropEnabled)
			return;
		// Subtracting means a positive delta moves the image right or down on screen.
		_offsetX -= dX;
		_offsetY -= dY;
		
		validateOffset();
		this.invalidate();
	}

	@Override
	public int getPosX() {
		return _offsetX;
	}

	@Override
	public int getPosY() {
		return _offsetY;
	}

	private void validateOffset() {
		_offsetX = getValidOffsetX();
		_offsetY = getValidOffsetY();
	}
	
	// clamps the offset so the scaled image keeps covering the crop frame
	private int getValidOffsetX() {
		// If the image's right edge falls left of the frame's right edge, the offset aligns the
		// two. The left-edge check runs second, so when both apply it wins and aligns the left
		// edges.
		int corrValue = _offsetX;
		if (getWidth() / 2 - _offsetX + _bmp.getWidth() * _scale < _realDestRect.right) {
			corrValue = (int) (_bmp.getWidth() * _scale + getWidth() / 2 - _realDestRect.right);
		}
		if (getWidth() / 2 - _offsetX > _realDestRect.left) {
			corrValue = getWidth() / 2 - _realDestRect.left;
		}
		return corrValue;
	}
	
	/**
	 * Same rule vertically: the bottom edge is checked first, then the top edge, which wins if
	 * both apply.
	 */
	private int getValidOffsetY() {
		int corrValue = _offsetY;
		if (getHeight() / 2 - _offsetY + _bmp.getHeight() * _scale < _realDestRect.bottom) {
			corrValue = (int) (_bmp.getHeight() * _scale + getHeight() / 2 - _realDestRect.bottom);
		}
		if (getHeight() / 2 - _offsetY > _realDestRect.top) {
			corrValue = getHeight() / 2 - _realDestRect.top;
		}
		return corrValue;
	}

	public Bitmap getCroppedBitmap() {
		Bitmap croppedPhoto = null;
		if (_bmp != null && !_bmp.isRecycled()) {
			if(_cropEnabled){
				// If the frame's top-left would fall outside the bitmap, rotation is undone and
				// the layout rebuilt before cutting.
				if (_offsetX - _realDestRect.width() / 2 < 0 || _scale < 0 || _offsetY - _realDestRect.height() / 2 < 0) {
					reinitParams(getWidth(), getHeight());
				}
	
				int maxDem = Math.max(_realDestRect.width(), _realDestRect.height());
				Matrix m = null;
				// maxDem / _scale is the source pixel count along the frame's longer side; above
				// maxDimension the output is shrunk. For example, a 1070-pixel frame at scale 1.07
				// covers 1000 source pixels, which with a limit of 700 gives factor 0.7.
				if (maxDem * 1. / _scale > maxDimension) {
					m = new Matrix();
					float scVal = (float) (maxDimension * 1. / (maxDem / _scale));
					m.setScale(scVal, (float) (maxDimension * 1. / (maxDem * 1. / _scale)));
				}
				
				// Converts the frame back to source pixels; width and height are trimmed so the
				// region ends at the bitmap's right and bottom edges at most.
				int x = (int) ((_offsetX - _realDestRect.width() / 2) / _scale);
				int y = (int) ((_offsetY - _realDestRect.height() / 2) / _scale);
	
				int width = (int) (_realDestRect.width() / _scale);
				int height = (int) (_realDestRect.height() / _scale);
	
				if(x+width>_bmp.getWidth()) width = _bmp.getWidth()-x;
				if(y+height>_bmp.getHeight()) height = _bmp.getHeight()-y;
				
				croppedPhoto = Bitmap.createBitmap(_bmp, x, y, width, height, m, false);
			} else {
				// Without cropping the whole bitmap is returned, shrunk uniformly when its longer
				// side exceeds maxDimension; for example, 2000x1000 with a limit of 1024 gives
				// factor 0.512.
				int maxDem = Math.max(_bmp.getWidth(), _bmp.getHeight());
				Matrix m = null;
				
				if (maxDem > maxDimension) {
					m = new Matrix();
					m.setScale((float) (maxDimension * 1. / maxDem), (float) (maxDimension * 1. / maxDem));
				}
				
				croppedPhoto = Bitmap.createBitmap(_bmp, 0, 0, _bmp.getWidth(), _bmp.getHeight(), m, false);
			}
		}
		return croppedPhoto;
	}
	
	private void reinitParams(int w, int h) {
		// Turns the bitmap back to its unrotated orientation and clears the angle, so the next
		// layout starts from scratch.
		rotate(-_curAngle);
		_curAngle = 0;
		recalcParams(w, h, true);
	}

	// //////////////////////////////////////////////////////
	private void recalcCropParams(int w, int h, boolean recalcPhoto) {
		// The frame takes the view width minus 10 pixels, unless that makes it taller than three
		// quarters of the view height. For example, a 100x100 request in a 1080x1920 view gives
		// factor 10.7 and a 1070x1070 frame at left 5, top 425.
		double resizeK = (w - 10) * 1. / _destX;
		if (h * .75 < _destY * resizeK) { // if image will be "out of screen bottom"
			resizeK = (h * .75) / _destY;
		}
		int realDestX = (int) (_destX * resizeK);
		int realDestY = (int) (_destY * resizeK);

		_realDestRect.left = (int) ((w - realDestX) * 1. / 2);
		_realDestRect.top = (int) ((h - realDestY) * 1. / 2);
		_realDestRect.right = _realDestRect.left + realDestX;
		_realDestRect.bottom = _realDestRect.top + realDestY;

		_framePath = new Path();
		_framePath.moveTo(_realDestRect.left-1, _realDestRect.top);
		_framePath.lineTo(_realDestRect.right , _realDestRect.top);
		_framePath.lineTo(_realDestRect.right , _realDestRect.bottom);
		_framePath.lineTo(_realDestRect.left, _realDestRect.bottom);
		_framePath.lineTo(_realDestRect.left, _realDestRect.top);

		int bmpH = _bmp.getHeight();
		int bmpW = _bmp.getWidth();

		float newScale;
		int newOffsetX;
		int newOffsetY;
 
		// An image wider than the frame fills the frame's height and is centered horizontally;
		// otherwise it fills the width with left edges meeting. In both cases its top meets the
		// frame top. For example, 2000x1000 in a 1070x1070 frame gets scale 1.07 and offsetX 1070,
		// so the crop starts at source x 500.
		if (bmpW * 1. / bmpH > realDestX * 1. / realDestY) { // most stretched by padding
			newScale = (float) (realDestY * 1. / bmpH);
			newOffsetX = (int) (bmpW * newScale / 2);
			newOffsetY = realDestY / 2;
		} else {
			newScale = (float) (realDestX * 1. / bmpW);
			newOffsetX = realDestX / 2;
			newOffsetY = realDestY / 2;
		}

		if (recalcPhoto) {
			_offsetX = newOffsetX;
			_offsetY = newOffsetY;
			_scale = newScale;
		}
		_startScale = newScale;
	}

	// /////////////////////////////
	// / SCALE /
	private float _scale;
	/**
	 * Scale of the initial fit; zoom is limited to the range from this value to three times it.
	 */
	private float _startScale;

	@Override
	public void changeScale(float coef) {
		float prevScale = _scale;
		if (!_cropEnabled)
			return;
		// The lower bounds keep the scaled bitmap at least as tall and as wide as the frame; the
		// upper bound of three times the start scale is applied last and wins.
		_scale *= coef;
		if (_scale < _realDestRect.height() * 1. / _bmp.getHeight()) {
			_scale = (float) (_realDestRect.height() * 1. / _bmp.getHeight());
		}
		if (_scale < _realDestRect.width() * 1. / _bmp.getWidth()) {
			_scale = (float) (_realDestRect.width() * 1. / _bmp.getWidth());
		}

		if (_scale > _startScale * 3) {
			_scale = _startScale * 3;
		}

		// Multiplies each offset by the scale ratio so the bitmap point at the view center stays
		// there. For example, offset 500 with the scale doubled gives a delta of -500 and a new
		// offset of 1000.
		updateOffsetDelta((int) (_offsetX * (1 - _scale / prevScale)), (int) (_offsetY * (1 - _scale / prevScale)));
		this.updateZoomPossibility();
	}

	private void updateZoomPossibility() {
		boolean isCanZoomOut = _scale > _startScale;
		boolean canZoomIn = _scale < 3 * _startScale;

		if (_zoomListener != null) {
			_zoomListener.zoomChanged(canZoomIn, isCanZoomOut);
		}
	}

	@Override
	public void scaleTo(int x, int y) {
		// From the start scale, zooms to double (clamped) and then shifts so the tapped point
		// moves to the center; a tap 100 pixels right of center, doubled, adds 200 to _offsetX.
		// Any other scale is multiplied by 0.01, which the lower clamp in changeScale raises to
		// the smallest scale that covers the frame.
		if (_scale == _startScale) {
			float prevScale = _scale;
			changeScale(2);
			float coef = _scale / prevScale;
			updateOffsetDelta((int) ((getWidth() / 2 - x) * coef), (int) ((getHeight() / 2 - y) * coef));
			updateZoomPossibility();
		} else {
			changeScale(  (float) (1. / 100.) );
		}
	}

	// ///////////////////////////////////////////////////
	// / TURN ///

	private static final int ROTATE_ANGLE = 90;
	/**
	 * Total rotation applied, kept in [0, 360) by getCorrectAngle.
	 */
	private int _curAngle;

	public void rotateCW() {
		// Before layout there is no size to lay out against, so rotation is skipped; afterwards
		// zoom and pan are reset.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		_curAngle = getCorrectAngle(_curAngle + ROTATE_ANGLE);
		rotate(ROTATE_ANGLE);
		this.recalcParams(getWidth(), getHeight(), true);
		invalidate();
	}

	public void rotateCCW() {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		_curAngle = getCorrectAngle(_curAngle - ROTATE_ANGLE);
		rotate(-ROTATE_ANGLE);
		this.recalcParams(getWidth(), getHeight(), true);
		invalidate();
	}

	/**
	 * Wraps only once, so results land in [0, 360) only for inputs from -360 to 719.
	 */
	private int getCorrectAngle(int angle) {
		if (angle < 0) {
			angle = angle + 360;
		} else if (angle >= 360) {
			angle = angle - 360;
		}
		return angle;
	}

	public int getCurAngle() {
		return _curAngle;
	}

	public void rotate(int rotateAngle) {
		if(_bmp==null) return;
		if (rotateAngle == 0)
			return;
		// Rotates the bitmap itself but leaves _curAngle to the caller; the old bitmap is recycled
		// only when createBitmap returned a different object.
		Matrix rotateMatrix = new Matrix();
		rotateMatrix.postRotate(rotateAngle);
		Bitmap oldBitmap = _bmp;
		
		_bmp = Bitmap.createBitmap(oldBitmap, 0, 0, _bmp.getWidth(), _bmp.getHeight(), rotateMatrix, true);
		if(oldBitmap!=_bmp){
			oldBitmap.recycle();
		}
		
		// With a free ratio, a quarter turn swaps the frame's sides so the frame follows the
		// image; a fixed ratio keeps the frame's orientation.
		if (_freeRatio && Math.abs(rotateAngle % 180) == 90) {
			int temp = _destY;
			_destY = _destX;
			_destX = temp;
		}
	}
	
	// ///////////////////////////////
	public int getOffsetX() {
		return _offsetX;
	}
	
	public int getOffsetY() {
		return _offsetY;
	}
	
	public float getScale() {
		return _scale;
	}
	
	/**
	 * Stores the raw value without clamping or redrawing; onSizeChanged keeps restored values only
	 * if mustRecalcParams accepts them.
	 */
	public void setScale(float scale) {
		this._scale = scale;
	}
	
	public void setOffsetX(int offsetX){
		this._offsetX = offsetX;
	}
	
	public void setOffsetY(int offsetY){
		this._offsetY = offsetY;
	}
	
	/**
	 * Only records the angle; the next init(Bitmap) rotates the bitmap to it.
	 */
	public void setCurAngle(int angle){
		this._curAngle = angle;
	}

}
