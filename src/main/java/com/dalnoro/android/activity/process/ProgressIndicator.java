/*
 * Draws a faint circular track and a white stroked arc over it, sized to the view minus its
 * padding. setProgress clamps the fraction and setInfiniteMode switches modes, and both call
 * invalidate so onDraw runs again. In infinite mode, onDraw advances the spin angle and asks for
 * the next animation frame itself, so the quarter arc keeps turning while that mode is on.
 */
package com.dalnoro.android.activity.process;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress indicator: an arc filled to the progress fraction, or, in infinite mode, a
 * quarter arc that keeps turning while the server works.
 */
public class ProgressIndicator extends View {

  private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF bounds = new RectF();
  private double progress;
  private boolean infiniteMode;
  private float spinAngle;

  public ProgressIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Six density-independent pixels, for example 12 px at density 2, shared by the track and the
    // arc so they line up.
    float stroke = 6 * getResources().getDisplayMetrics().density;
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setStrokeWidth(stroke);
    trackPaint.setColor(0x55FFFFFF);
    arcPaint.setStyle(Paint.Style.STROKE);
    arcPaint.setStrokeWidth(stroke);
    arcPaint.setColor(0xFFFFFFFF);
  }

  /**
   * The fraction done, from 0 to 1; values outside are bounded.
   */
  public void setProgress(double progress) {
    this.progress = Math.max(0, Math.min(1, progress));
    invalidate();
  }

  public void setInfiniteMode(boolean infiniteMode) {
    this.infiniteMode = infiniteMode;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
    // stroke inside the padded area.
    float inset = arcPaint.getStrokeWidth() / 2;
    bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
        getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
    canvas.drawOval(bounds, trackPaint);
    if (infiniteMode) {
      canvas.drawArc(bounds, spinAngle - 90, 90, false, arcPaint);
      // Advances 6 degrees per drawn frame, so a full turn takes 60 frames.
      spinAngle = (spinAngle + 6) % 360;
      postInvalidateOnAnimation();
    } else {
      // Starts at -90, the top, and sweeps clockwise; progress 0.25 gives a 90 degree arc.
      canvas.drawArc(bounds, -90, (float) (360 * progress), false, arcPaint);
    }
  }
}
