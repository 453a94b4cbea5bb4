/*
 * Still-image view that draws through its own matrix so the image can be fitted, zoomed between a
 * fit scale and twice that scale, and panned. setFrame computes the fit scale at each layout.
 * zoomTo scales toward a point within the limits, and cutting clamps the translation so the image
 * covers the view edges, or is centered when it is smaller than the view. Touch input drives
 * updateOffset, changeScale and scaleTo through the Zoomable callbacks, and each zoom tells the
 * listener whether zooming in or out is still possible.
 */
package com.dalnoro.android.util.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalnoro.android.util.touch.ImageViewerTouchListener;

@SuppressWarnings("deprecation")
public class StaticImageView extends ImageView implements Zoomable {
    /**
     * A scale gap at or below this counts as no room to zoom, so float rounding near a limit does
     * not leave a button enabled.
     */
    private float THRESHOLD = 0.05f;
    private Matrix mMatrix;
    private int mWidth;
    private int mHeight;
    private int mIntrinsicWidth;
    private int mIntrinsicHeight;
    /**
     * Scratch buffer reused by getValue, so matrix entries are read without allocating.
     */
    private final float[] mMatrixValues = new float[9];
    /**
     * Fit scale from the last setFrame; both zoom limits derive from it.
     */
    private float mMinScale;
    private ZoomPossibilityChangeListener mZoomListener;

    public StaticImageView(Context context) {
        super(context);
        initialize();
    }

    public StaticImageView(Context context, AttributeSet attr) {
        super(context, attr);
        initialize();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Re-reads the intrinsic size of the new image and starts a fresh identity matrix for it.
        initialize();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initialize();
    }

    private void initialize() {
        // The MATRIX scale type makes ImageView draw with the matrix passed to setImageMatrix.
        this.setScaleType(ScaleType.MATRIX);
        mMatrix = new Matrix();
        Drawable drawable = this.getDrawable();
        if (drawable != null) {
            mIntrinsicWidth = drawable.getIntrinsicWidth();
            mIntrinsicHeight = drawable.getIntrinsicHeight();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        mWidth = r - l;
        mHeight = b - t;
        mMatrix.reset();

        // Width is fitted first, and height is fitted if the scaled height would overflow; e.g. a
        // 200x400 image in a 100x100 frame gets a width scale of 0.5, which gives a height of 200
        // > 100, so the scale becomes 100/400 = 0.25.
        float newScale = (float) (r - l) / mIntrinsicWidth;

        int paddingWidth = 0;
        int paddingHeight = 0;
        if (mIntrinsicHeight * newScale > mHeight) {
            newScale = (float) mHeight / mIntrinsicHeight;
            mMatrix.postScale(newScale, newScale);
            paddingWidth = (r - mWidth) / 2;
        }
        else {
            mMatrix.postScale(newScale, newScale);
            paddingHeight = (b - mHeight) / 2;
        }

        mMatrix.postTranslate(paddingWidth, paddingHeight);
        setImageMatrix(mMatrix);

        // The fit scale becomes the minimum, and the maximum is twice this value. The matrix
        // already holds it, so zoomTo only gets the factor 1.
        mMinScale = newScale;
        zoomTo(1, mWidth / 2, mHeight / 2);
        // Clamps and centers the translation of the fitted image.
        cutting();
        return super.setFrame(l, t, r, b);
    }

    protected float getValue(Matrix matrix, int whichValue) {
        // Copies all nine entries and returns one; whichValue is a Matrix index constant such as
        // MSCALE_X.
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    protected float getScale() {
        // Every scale in this class is applied equally to X and Y, so MSCALE_X stands for the
        // uniform scale.
        return getValue(mMatrix, Matrix.MSCALE_X);
    }

    public float getTranslateX() {
        return getValue(mMatrix, Matrix.MTRANS_X);

    }

    protected float getTranslateY() {
        return getValue(mMatrix, Matrix.MTRANS_Y);
    }

    public void zoomTo(float scale, int x, int y) {
        // Clamps the factor so the resulting scale stays within [min, max]; e.g. current 0.5, max
        // 1.0 and factor 3 would give 1.5, so the factor becomes 2.
        if (getScale() * scale < getMinScale()) {
            scale = getMinScale() / getScale();
        }
        else if(getScale() * scale > getMaxScale()) {
            scale = getMaxScale() / getScale();
        }
        mMatrix.postScale(scale, scale);
        // This shift keeps the view center fixed while scaling, and the next two shifts move the
        // point (x, y) onto the center; when x and y are the center, those shifts are zero.
        mMatrix.postTranslate(-(mWidth * scale - mWidth)/2, -(mHeight * scale - mHeight)/2);
        mMatrix.postTranslate(-(x - mWidth/2)*scale, 0);
        mMatrix.postTranslate(0, -(y - mHeight/2)*scale);
        setImageMatrix(mMatrix);
        updateZoomPossibility();
    }

    public void cutting() {
        // Scaled image size in pixels, truncated to int.
        int width = (int) (mIntrinsicWidth * getScale());
        int height = (int) (mIntrinsicHeight * getScale());

        // These four checks stop the image from leaving a gap: the right and bottom edges cannot
        // pass inside the view's far sides, and the left and top edges cannot move past 0.
        if (getTranslateX() < - (width - mWidth)) {
            mMatrix.postTranslate(-(getTranslateX() + width - mWidth), 0);
        }

        if (getTranslateX() > 0) {
            mMatrix.postTranslate(-getTranslateX(), 0);
        }

        if (getTranslateY() < -(height - mHeight)) {
            mMatrix.postTranslate(0,-(getTranslateY() + height - mHeight));
        }

        if (getTranslateY() > 0) {
            mMatrix.postTranslate(0, -getTranslateY());
        }

        // An image narrower than the view ends at translation 0 after the clamps above, so adding
        // half the gap centers it; e.g. width 60 in a 100-wide view ends at x 20.
        if (width < mWidth) {
            mMatrix.postTranslate((mWidth - width )/2, 0);
        }

        if (height < mHeight) {
            mMatrix.postTranslate(0, (mHeight- height)/2);
        }
        setImageMatrix(mMatrix);
    }

    private void updateZoomPossibility() {
        // Zoom-out is offered only while the scale is more than THRESHOLD above the minimum, and
        // zoom-in only while it is more than THRESHOLD below the maximum.
        boolean isCanZoomOut = getMinScale() != getScale() && (getScale() - getMinScale()) > THRESHOLD;
        boolean isCanZoomIn = !(getMaxScale() == getScale()) && (getMaxScale() - getScale()) > THRESHOLD;
        if(mZoomListener != null) {
            mZoomListener.zoomChanged(isCanZoomIn, isCanZoomOut);
        }
    }

    private float getMaxScale() {
        // The maximum zoom is twice the fit scale.
        return mMinScale * 2;
    }

    private float getMinScale() {
        return mMinScale;
    }

    @Override
    public void setTrackTouches() {
        // Passes this view to ImageViewerTouchListener as its callback target.
        setOnTouchListener(new ImageViewerTouchListener(getContext(), this));
    }

    @Override
    public void setZoomListener(ZoomPossibilityChangeListener zoomListener) {
        mZoomListener = zoomListener;
        // Reports the current state at once, so a new listener starts with the correct button
        // states.
        updateZoomPossibility();
    }

    @Override
    public int getPosX() {
        return (int) getTranslateX();
    }

    @Override
    public int getPosY() {
        return (int) getTranslateY();
    }

    @Override
    public void updateOffset(int dx, int dy) {
        mMatrix.postTranslate(getPosX() - dx, getPosY() - dy);
        // Re-clamps after the move, so panning cannot show empty space past the image edges.
        cutting();
    }

    @Override
    public void changeScale(float scale) {
        // Zooms about the view center, then re-clamps the translation.
        zoomTo(scale, mWidth / 2, mHeight / 2);
        cutting();
    }

    @Override
    public void scaleTo(int x, int y) {
        // If the view is zoomed in beyond the threshold, it returns to the minimum scale;
        // otherwise it jumps to the maximum, in both cases moving (x, y) toward the center.
        if(getMinScale() != getScale() && (getScale() - getMinScale()) > THRESHOLD) {
            zoomTo(getMinScale() / getScale(), x, y);
        }
        else {
            zoomTo(getMaxScale() / getScale(), x, y);
        }
    }
}
