/*
 * Callback that receives whether zooming in and zooming out are currently possible.
 */
package com.dalnoro.android.util.visual;

public interface ZoomPossibilityChangeListener {
    public void zoomChanged(boolean isCanZoomIn, boolean isCanZoomOut);
}
