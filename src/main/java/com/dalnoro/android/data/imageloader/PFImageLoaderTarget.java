/*
 * Callbacks a PFImageLoader request makes on each target: once before loading starts, then once on
 * success or failure.
 */
package com.dalnoro.android.data.imageloader;

import com.dalnoro.android.activity.common.PFImage;

public interface PFImageLoaderTarget
{
    public void onPFImageLoadingWillStart();
    public void onPFImageLoadingFinished(PFImage image);
    public void onPFImageLoadingFailed();
}
