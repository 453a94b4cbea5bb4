/*
 * A view that plays a Movie in a loop and lets the user zoom and pan it. On each frame, onDraw
 * picks the frame from wall-clock time and recomputes the fit scale from the view size. It then
 * shifts by the pan offset, scales and draws, and calls invalidate so drawing never stops. The
 * scale is kept between the fit scale and twice that value. zoomTo keeps the focus point in place,
 * and validateOffset clamps the offset or centres the content. setTrackTouches makes the view its
 * own touch callback, and any zoom listener is told whether zooming in or out is still possible.
 */
package com.dalnoro.android.util.visual;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalnoro.android.R;
import com.dalnoro.android.util.touch.ImageViewerTouchListener;

import java.io.InputStream;

public class AnimationGifView extends View implements Zoomable {

    private Paint mPaint;

    private Movie mMovie;
    /**
     * Wall time of the first drawn frame; 0 means playback has not started yet.
     */
    private long mMovieStart;
    /**
     * Stays 0 until the first onDraw sets it to the fit scale.
     */
    private float mScale;
    private float mMinScale;
    private int mPosX;
    private int mPosY;
    /**
     * A scale more than this far above the fit scale counts as zoomed in when a double tap toggles
     * the zoom.
     */
    private float THRESHOLD = 0.05f;

    private ZoomPossibilityChangeListener mZoomListener;

    public AnimationGifView(Context context) {
        super(context);
        initialize(context);
    }

    public AnimationGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        // Rendering uses a software layer with mPaint from API 11 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);
        }
    }

    /**
     * Reads the optional gif attribute; resource id 0 means it was not set, so the movie stays
     * null and nothing is drawn.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AnimationGifView);
        if (a != null) {
            int resourceId = a.getResourceId(R.styleable.AnimationGifView_gif, 0);
            a.recycle();
            if (resourceId != 0) {
                InputStream is = context.getResources().openRawResource(
                        resourceId);
                if (is != null) {
                    setMovie(Movie.decodeStream(is));
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {

            final long now = System.currentTimeMillis();

            if (mMovieStart == 0) {
                mMovieStart = now;
            }

            int dur = mMovie.duration();

            // A zero duration is replaced by 1000 ms, which keeps the modulo below from dividing
            // by zero.
            if (dur == 0) {
                dur = 1000;
            }

            // The animation loops: 2500 ms after the start with a 1000 ms duration, the frame at
            // 500 ms is shown.
            int relTime = (int) ((now - mMovieStart) % dur);

            mMovie.setTime(relTime);

            // scale that fits the whole movie into the view
            float newMinScale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());

            // This runs on the first frame and after every size change. mMinScale is set first so
            // the clamp in zoomTo uses the new range, and the factor min/current brings the scale
            // back to the fit scale (from 0 the product is clamped up to it), which also recentres
            // the content.
            if (newMinScale != getMinScale()) {
                mMinScale = newMinScale;
                changeScale(getScale() == 0 ? 0 : getMinScale() / getScale());
            }

            canvas.save();

            // The shift happens before the scale, so the offset is in screen pixels: posX 50 moves
            // the content 50 px left at any zoom.
            canvas.translate(-mPosX, -mPosY);

            canvas.scale(getScale(), getScale());

            mMovie.draw(canvas, 0, 0, mPaint);
            canvas.restore();

            invalidate();
        }
    }

    /**
     * A wrap_content side takes the movie size times screen density plus padding, so 100 px at
     * density 2 with 8 px padding each side gives 216.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mMovie != null) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            final float scale = getResources().getDisplayMetrics().density;
            if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                layoutParams.height = (int) (mMovie.height() * scale
                        + getPaddingTop() + getPaddingBottom());
            }
            if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                layoutParams.width = (int) (mMovie.width() * scale
                        + getPaddingLeft() + getPaddingRight());
            }
            setLayoutParams(layoutParams);
        }
    }

    public void setMovie(Movie movie) {
        mMovie = movie;
    }

    /**
     * Touch gestures work only after this call; the view itself serves as the callback.
     */
    public void setTrackTouches() {
        this.setOnTouchListener(new ImageViewerTouchListener(this.getContext(), this));
    }

    /**
     * If the scaled content is larger than the view, the offset is clamped to the range from 0 to
     * (content minus view). Otherwise it is set to half the negative gap, so 300 px of content in
     * a 400 px view gives -50, which centres it.
     */
    private void validateOffset() {
        if (mMovie != null) {
            if (getWidth() < mMovie.width()*getScale()) {
                mPosX = (int) Math.max(Math.min(mPosX, mMovie.width()*getScale() - getWidth()), 0.0f );
            } else {
                mPosX = (int)(mMovie.width()*getScale() - getWidth()) / 2;
            }

            if (getHeight() < mMovie.height()*getScale()) {
                mPosY = (int) Math.max(Math.min(mPosY, mMovie.height()*getScale() - getHeight()), 0.0f );
            } else {
                mPosY = (int)(mMovie.height()*getScale() - getHeight()) / 2;
            }

        }
    }

    /**
     * Multiplies the current scale by the factor and clamps the result to the fit scale up to
     * twice that. The offset is then moved so the content under view point (x, y) stays there.
     * With pos 0, focus 100 and a factor of 2, the new pos is 100*2 - 100 = 100.
     */
    private void zoomTo(float scale, int x, int y) {
        float currentScale = getScale();
        currentScale *= scale;
        if (currentScale > getMaxScale()) {
            currentScale = getMaxScale();
        } else if (currentScale < getMinScale()) {
            currentScale = getMinScale();
        }

        // If clamping leaves the scale unchanged, nothing moves and the listener is not called.
        if (currentScale != getScale()) {
            // The offset follows the factor actually applied once the scale is clamped.
            scale = currentScale / getScale();
            mScale = currentScale;
            float centerX = getPosX() + x;
            float centerY = getPosY() + y;

            centerX *= scale;
            centerX -= getPosX() + x;

            centerY *= scale;
            centerY -= getPosY() + y;

            int newPosX = (int) (getPosX() + centerX);
            int newPosY = (int) (getPosY() + centerY);

            updateOffset(newPosX, newPosY);
            updateZoomPossibility();
        }
    }

    private float getScale() {
        return mScale;
    }

    /**
     * Both limits are 0 until the first draw.
     */
    private float getMaxScale() {
        return 2 * getMinScale();
    }

    private float getMinScale() {
        return mMinScale;
    }

    /**
     * Exact float comparisons work here because zoomTo sets the scale to the limit value itself
     * when it clamps.
     */
    private void updateZoomPossibility() {
        final boolean isCanZoomOut = getMinScale() != getScale();
        final boolean isCanZoomIn = getMaxScale() != getScale();

        if (mZoomListener != null) {
            mZoomListener.zoomChanged(isCanZoomIn, isCanZoomOut);
        }
    }

    /**
     * A listener that has just been set gets the current state at once.
     */
    public void setZoomListener(ZoomPossibilityChangeListener zoomListener) {
        mZoomListener = zoomListener;
        updateZoomPossibility();
    }

    public int getPosX() {
        return mPosX;
    }


    public int getPosY() {
        return mPosY;
    }

    /**
     * Every offset, including those from touches, goes through validateOffset, so it stays inside
     * the content bounds.
     */
    public void updateOffset(int x, int y) {
        mPosX = x;
        mPosY = y;

        validateOffset();
    }

    /**
     * Pinch zoom always uses the view's centre as its focus point.
     */
    public void changeScale(float scale) {
        zoomTo(scale, this.getWidth() / 2, this.getHeight() / 2);
    }

    /**
     * A double tap zooms back to the fit scale when the scale is more than THRESHOLD above it, and
     * otherwise zooms to the maximum at the tap point. For example, with fit scale 1.0 and scale
     * 1.03 the gap of 0.03 leads to zooming to 2.0.
     */
    public void scaleTo(int x, int y) {
        if (getMinScale() != getScale() && getScale() - getMinScale() > THRESHOLD) {
            zoomTo(getMinScale() / getScale(), x, y);
        } else {
            zoomTo(getMaxScale() / getScale(), x, y);
        }
    }
}
