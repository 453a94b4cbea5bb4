/*
 * A zoomable view: the touch callbacks it inherits, plus touch tracking and a listener for changes
 * in its zoom limits.
 */
package com.dalnoro.android.util.visual;

import com.dalnoro.android.util.touch.ImageViewerTouchListenerCallBack;

public interface Zoomable extends ImageViewerTouchListenerCallBack {
    public void setTrackTouches();
    public void setZoomListener(ZoomPossibilityChangeListener zoomListener);
}
