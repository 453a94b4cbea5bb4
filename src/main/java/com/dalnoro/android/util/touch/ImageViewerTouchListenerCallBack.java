/*
 * Operations a zoomable view gives to touch handling: pan offset, scale factor and tap zoom.
 */
package com.dalnoro.android.util.touch;

public interface ImageViewerTouchListenerCallBack {
    void updateOffset(int x, int y);

    void changeScale(float scale);

    void scaleTo(int x, int y);

    int getPosX();

    int getPosY();
}
