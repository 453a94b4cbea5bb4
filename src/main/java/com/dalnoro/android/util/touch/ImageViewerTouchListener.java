/*
 * Turns raw touch events into pan and pinch-zoom requests on an ImageViewerTouchListenerCallBack.
 * A GestureDetector that wraps PHGestureListener sees every event first, for double taps. Between
 * events the listener keeps the last pointer position, the last two-finger distance and an
 * isScaling flag. The flag is set when a second finger goes down and cleared once at most one
 * finger is reported on an up event. The method always returns true so the view keeps receiving
 * the rest of the gesture.
 */
package com.dalnoro.android.util.touch;

import android.content.Context;
import androidx.core.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ImageViewerTouchListener implements View.OnTouchListener {

    private ImageViewerTouchListenerCallBack mCallback;
    private GestureDetector mDetector;

    /**
     * Last position of the first pointer, cut to whole pixels; each move delta is measured from
     * here.
     */
    private int mPrevMoveX;
    private int mPrevMoveY;

    /**
     * Finger spacing at the previous scale step; the ratio of new spacing to this gives the step's
     * zoom factor.
     */
    private float mPrevDistance;
    /**
     * While this is true, panning is held off.
     */
    private boolean isScaling;


    public ImageViewerTouchListener(final Context ctx, final ImageViewerTouchListenerCallBack callBack) {
        mCallback = callBack;
        mDetector = new GestureDetector(ctx, new PHGestureListener(callBack));
    }

    /**
     * Straight-line distance; the arguments take both x values first, then both y values, so (0,
     * 3, 0, 4) gives 5.
     */
    private float distance(float x0, float x1, float y0, float y1) {
        final float x = x0 - x1;
        final float y = y0 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final boolean consumed = mDetector.onTouchEvent(event);
        if (!consumed) {
            // Only events the gesture listener hasn't consumed are processed here
            float scale;
            int pointerCount = MotionEventCompat.getPointerCount(event);

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                // getAction() carries the pointer index shifted by 8 bits, so ACTION_POINTER_2_DOWN
                // matches a pointer-down for index 1. Higher indices fall to the default branch.
                case MotionEvent.ACTION_POINTER_2_DOWN:

                    mPrevMoveX = (int) event.getX();
                    mPrevMoveY = (int) event.getY();

                    // Taking the baseline spacing here means the run-through below on this same
                    // down event computes a factor of exactly 1.
                    if (pointerCount >= 2) {
                        mPrevDistance = distance(MotionEventCompat.getX(event, 0),
                                MotionEventCompat.getX(event, 1), MotionEventCompat.getY(event, 0),
                                MotionEventCompat.getY(event, 1));

                        isScaling = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP:

                    // The count still includes the finger being lifted, so lifting one of two
                    // fingers gives 2 and keeps scaling on; only the final ACTION_UP clears it.
                    if (pointerCount <= 1) {
                        isScaling = false;
                    }
                    return true;

                case MotionEvent.ACTION_MOVE:
                    break;

                default:
                    return true;
            }

            // Down and move events both update the offset or scale
            final float diffX = event.getX() - mPrevMoveX;
            final float diffY = event.getY() - mPrevMoveY;

            // The offset moves against the finger: dragging right by 10 px lowers posX by 10, so
            // the content follows the finger.
            final int posX = (int) (mCallback.getPosX() - diffX);
            final int posY = (int) (mCallback.getPosY() - diffY);

            mPrevMoveX = (int) event.getX();
            mPrevMoveY = (int) event.getY();

            if (pointerCount >= 2 && isScaling) {
                final float distance = distance(MotionEventCompat.getX(event, 0),
                        MotionEventCompat.getX(event, 1), MotionEventCompat.getY(event, 0),
                        MotionEventCompat.getY(event, 1));
                // The factor is incremental: fingers moving from 100 px to 120 px apart give 1.2,
                // which is applied to the current scale.
                scale = distance / mPrevDistance;
                mPrevDistance = distance;
                mCallback.changeScale(scale);
            } else if (!isScaling) {
                mCallback.updateOffset(posX, posY);
            }

        }
        return true;
    }

}
