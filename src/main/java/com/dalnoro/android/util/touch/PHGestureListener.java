/*
 * Forwards each double tap to the callback's scaleTo at the tap's pixel position. The return value
 * comes from the base class, which leaves the event unconsumed.
 */
package com.dalnoro.android.util.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class PHGestureListener extends GestureDetector.SimpleOnGestureListener {

    private ImageViewerTouchListenerCallBack _callBack;

    public PHGestureListener(final ImageViewerTouchListenerCallBack callBack) {
        _callBack = callBack;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        _callBack.scaleTo((int) e.getX(), (int) e.getY());
        return super.onDoubleTap(e);
    }
}
