/*
 * A ScrollView whose single child is drawn through a Matrix that pans and zooms it, replacing the
 * built-in scrolling because onTouchEvent never passes events to the superclass. Touches feed a
 * gesture detector for drags and double taps and a scale detector for pinches; each matrix change
 * is followed by correctOffsets, which centres content smaller than the inset area and otherwise
 * keeps its edges within it. minScale and maxScale both start at 1, so zooming has no effect until
 * they are set.
 */
package com.dalnoro.android.activity.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ScrollView;

import androidx.core.view.GestureDetectorCompat;

import com.dalnoro.android.util.Util;

public class PFScrollView extends ScrollView
{
  private float minScale = 1f;
  private float maxScale = 1f;
  private Matrix matrix;
  private EdgeInsets edgeInsets;
  private GestureDetectorCompat mDetector;
  private ScaleGestureDetector mScaleDetector;
  /**
   * Set during a drag that pans wide content and cleared on ACTION_UP; while set, the parent is
   * asked not to intercept touches.
   */
  private boolean scrollInProgress = false;

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
    correctOffsets();
    invalidate();
  }

  public PFScrollView(Context context)
  {
    super(context);
    matrix = new Matrix();
    edgeInsets = new EdgeInsets(0,0,0,0);
    setup();
  }

  public PFScrollView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    matrix = new Matrix();
    edgeInsets = new EdgeInsets(0,0,0,0);
    setup();
  }

  public PFScrollView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    matrix = new Matrix();
    edgeInsets = new EdgeInsets(0,0,0,0);
    setup();
  }

  public float getScale()
  {
    float[] values = new float[9];
    matrix.getValues(values);
    return values[Matrix.MSCALE_X];
  }

  /**
   * Writes the absolute scale to both axes without applying minScale or maxScale; only the
   * translation is then corrected.
   */
  public void setScale(float scale)
  {
    float[] values = new float[9];
    matrix.getValues(values);
    values[Matrix.MSCALE_X] = scale;
    values[Matrix.MSCALE_Y] = scale;
    matrix.setValues(values);

    correctOffsets();
    invalidate();
  }

  public void setOffset(PointF offset)
  {
    float[] values = new float[9];
    matrix.getValues(values);
    values[Matrix.MTRANS_X] = offset.x;
    values[Matrix.MTRANS_Y] = offset.y;
    matrix.setValues(values);

    correctOffsets();
    invalidate();
  }

  public void setEdgeInsets(EdgeInsets ei)
  {
    edgeInsets = ei;

    correctOffsets();
    invalidate();
  }

  public EdgeInsets getEdgeInsets()
  {
    return edgeInsets;
  }

  public float getMinScale()
  {
    return minScale;
  }

  public void setMinScale(float minScale)
  {
    this.minScale = minScale;
  }

  public float getMaxScale()
  {
    return maxScale;
  }

  public void setMaxScale(float maxScale)
  {
    this.maxScale = maxScale;
  }

  /**
   * Maps a rectangle in view coordinates back into the child's unscaled coordinates through the
   * inverse of the matrix.
   */
  public RectF contentRectForRect(RectF viewRect)
  {
    RectF contentRect = new RectF();
    Matrix inv = new Matrix();
    matrix.invert(inv);
    inv.mapRect(contentRect, viewRect);
    return contentRect;
  }

  private View getContentView()
  {
    return getChildAt(0);
  }

  private float getOriginalContentWidth()
  {
    return getContentView().getMeasuredWidth();
  }

  private float getOriginalContentHeight()
  {
    return getContentView().getMeasuredHeight();
  }

  private float getContentWidth()
  {
    return getOriginalContentWidth() * getScale();
  }

  private float getContentHeight()
  {
    return getOriginalContentHeight() * getScale();
  }

  private void setup()
  {
    setWillNotDraw(false);

    GestureListener gestureListener = new GestureListener();
    mDetector = new GestureDetectorCompat(getContext(), gestureListener);
    mDetector.setOnDoubleTapListener(gestureListener);

    ScaleGestureListener scaleGestureListener = new ScaleGestureListener();
    mScaleDetector = new ScaleGestureDetector(getContext(), scaleGestureListener);
  }

  private class GestureListener extends GestureDetector.SimpleOnGestureListener
  {
    @Override
    public boolean onDown(MotionEvent e)
    {
      return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
      // The detector gives distances as previous minus current position, so translateMatrix
      // negates them to make content follow the finger.
      translateMatrix(distanceX, distanceY);
      invalidate();

      float []values = new float[9];
      matrix.getValues(values);
      float currentOffsetX = values[Matrix.MTRANS_X];

      float contentWidth = getContentWidth();

      // Example: view width 100, scaled content 300; the threshold is 100 - 300 = -200, so an
      // offset of -50 sets the flag while an offset already at -200 does not.
      if (contentWidth > getWidth())
      {
        if (currentOffsetX > 0)
        {
          scrollInProgress = true;
        }

        if (currentOffsetX > (getWidth() - contentWidth))
        {
          scrollInProgress = true;
        }
      }

      return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
      // At minimum scale a double tap zooms by two around the tap point, limited by maxScale; at
      // any other scale it returns to minScale.
      if (getScale() == minScale)
      {
        scaleMatrix(2, e.getX(), e.getY());
      } else
      {
        setScale(minScale);
      }
      correctOffsets();
      invalidate();

      return true;
    }
  }

  private void translateMatrix(float dx, float dy)
  {
    matrix.postTranslate(-dx, -dy);
    correctOffsets();
  }

  private void scaleMatrix(float newScale, float dx, float dy)
  {
    float oldScale = getScale();
    // The factor becomes an absolute target, is clamped, then turns back into a relative factor.
    // Example: old scale 1.5, factor 2, limits 1 to 2: target 3 becomes 2, relative factor about
    // 1.33.
    newScale = Math.min(Math.max(minScale, newScale * oldScale), maxScale);
    newScale /= oldScale;

    // Translating the focus point to the origin, scaling and translating back keeps the point
    // under the fingers fixed on screen.
    matrix.postTranslate(-dx, -dy);
    matrix.postScale(newScale, newScale);
    matrix.postTranslate(dx, dy);

    correctOffsets();
  }

  private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
  {
    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
      scaleMatrix(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
      correctOffsets();
      invalidate();
      return true;
    }
  }

  private void correctOffsets()
  {
    // These hold the width and height of the area inside the insets, not border positions.
    int rightBorder = getWidth() - edgeInsets.left - edgeInsets.right;
    int bottomBorder = getHeight() - edgeInsets.top - edgeInsets.bottom;

    float []values = new float[9];
    matrix.getValues(values);
    float currentOffsetX = values[Matrix.MTRANS_X];
    float currentOffsetY = values[Matrix.MTRANS_Y];

    // For images less than screen size we want it to be placed in the center of the screen.
    float contentWidth = getContentWidth();
    float offsetX;
    if (contentWidth < rightBorder)
    {
      // Example: width 400, insets 20 left and right, content 200: area 360, offset 20 + (360 -
      // 200) / 2 = 100.
      offsetX = edgeInsets.left + (rightBorder - contentWidth) / 2;
    } else
    {
      // Example: area 360, left inset 20, content 500: leftBorder is -120, and Util.boundValue
      // gets -120 and 20 as limits, the right-edge and left-edge alignments.
      float leftBorder = edgeInsets.left + rightBorder - contentWidth;
      offsetX = Util.boundValue(currentOffsetX, leftBorder, edgeInsets.left);
    }

    float contentHeight = getContentHeight();
    float offsetY;
    if (contentHeight < bottomBorder)
    {
      offsetY = edgeInsets.top + (bottomBorder - contentHeight) / 2;
    } else
    {
      float topBorder = edgeInsets.top + bottomBorder - contentHeight;
      offsetY = Util.boundValue(currentOffsetY, topBorder, edgeInsets.top);
    }

    values[Matrix.MTRANS_X] = offsetX;
    values[Matrix.MTRANS_Y] = offsetY;

    matrix.setValues(values);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    this.mDetector.onTouchEvent(event);
    this.mScaleDetector.onTouchEvent(event);

    if (mScaleDetector.isInProgress() || scrollInProgress)
    {
      getParent().requestDisallowInterceptTouchEvent(true);
    }

    if (event.getAction() == MotionEvent.ACTION_UP)
    {
      scrollInProgress = false;
    }

    // Always consumes the event, so ScrollView's own scrolling and fling never run.
    return true;
  }

  @Override
  protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed)
  {
    // Both dimensions are UNSPECIFIED, with the parent size only as a hint, so the child takes its
    // natural size; margins and used space are ignored.
    final int width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentWidthMeasureSpec), MeasureSpec.UNSPECIFIED);
    final int height = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.UNSPECIFIED);

    child.measure(width, height);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // save and restore keep the matrix from affecting anything drawn on the canvas after the
    // children.
    canvas.save();
    canvas.concat(matrix);
    super.dispatchDraw(canvas);
    canvas.restore();
  }
}
