/*
 * A still image goes to the ImageView machinery; a movie is measured from its own size and redrawn
 * every frame in onDraw, with movieStart marking when the current loop began.
 */
package com.dalnoro.android.activity.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a PFImage: a still bitmap as an ImageView does, or a GIF movie played in a loop. Measured
 * without limits, it takes the image's own pixel size.
 */
public class PFImageView extends ImageView
{
    private Movie movie;
    /**
     * uptimeMillis of the first drawn frame, 0 meaning not started yet.
     */
    private long movieStart;

    public PFImageView(Context context)
    {
        super(context);
    }

    public PFImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setImage(PFImage image)
    {
        movie = image != null ? image.getMovie() : null;
        movieStart = 0;
        if (movie != null) {
            // Movie.draw does not render on hardware-accelerated canvases, so the view switches to
            // a software layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            setImageDrawable(null);
        } else {
            setImageBitmap(image != null ? image.getBitmap() : null);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize keeps the movie size unless the spec forbids it: a 200x100 movie under an
        // AT_MOST 150 width spec measures 150x100.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A movie reporting no duration loops as if it were one second long; after 2500 ms it is
        // shown at 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        // The smaller ratio keeps the whole frame visible: a 200x100 movie in a 150x100 view
        // scales by 0.75 and is drawn 150x75 from the top-left.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Invalidating from onDraw schedules the next frame, so the movie keeps animating while
        // the view is drawn.
        invalidate();
    }
}
