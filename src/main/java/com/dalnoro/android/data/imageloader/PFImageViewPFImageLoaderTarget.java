/*
 * Adapts a PFImageView to the loader's target callbacks, showing a placeholder background color
 * while loading and the image once it arrives.
 */
package com.dalnoro.android.data.imageloader;

import android.graphics.Color;

import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.PFImage;
import com.dalnoro.android.activity.common.PFImageView;

public class PFImageViewPFImageLoaderTarget implements PFImageLoaderTarget
{
    PFImageView pfImageView;

    public PFImageViewPFImageLoaderTarget(PFImageView pfImageView)
    {
        this.pfImageView = pfImageView;
    }
    @Override
    public void onPFImageLoadingWillStart() {
        pfImageView.setBackgroundColor(pfImageView.getContext().getResources().getColor(R.color.image_placeholder));
    }

    @Override
    public void onPFImageLoadingFinished(PFImage image) {
        pfImageView.setImage(image);
        // The background is cleared after the image is set, so the placeholder color does not show
        // around or through it.
        pfImageView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onPFImageLoadingFailed()
    {
    }
}
