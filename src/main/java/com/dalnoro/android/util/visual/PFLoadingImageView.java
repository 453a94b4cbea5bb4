/*
 * Shows a small spinner over a plain background until a bitmap arrives, then reveals the image.
 * init stacks a hidden ImageView and a centered ProgressBar in the same container. setImage shows
 * the image and clears the background, while setLoading toggles the spinner on its own, so callers
 * hide the spinner themselves once loading ends.
 */
package com.dalnoro.android.util.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalnoro.android.R;
import com.dalnoro.android.common.PFActivity;

public class PFLoadingImageView extends RelativeLayout {
    public static final int EXAMPLE_IMAGE_PADDING = 5;
    ImageView _imgView;
    ProgressBar _progressBar;
    Context _ctx;

    public PFLoadingImageView(PFActivity ctx) {
        super(ctx);
        _ctx = ctx;
        init();
    }

    private void init() {
        setBackgroundColor(Color.parseColor("#EFEFEF"));
        _imgView = new ImageView(_ctx);
        LayoutParams imgParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        _imgView.setScaleType(ImageView.ScaleType.FIT_START);
        _imgView.setAdjustViewBounds(true);
        _imgView.setImageResource(R.drawable.social_odnoklassniki);
        // INVISIBLE rather than GONE, so the image view still takes its full size in layout before
        // a bitmap is set.
        _imgView.setVisibility(View.INVISIBLE);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(_imgView, imgParams);
        _progressBar = new ProgressBar(_ctx,null,android.R.attr.progressBarStyleSmallInverse);
        // Copies this container's own padding onto the spinner; at construction that is whatever
        // padding the base constructor set.
        _progressBar.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(_progressBar, params);
    }

    public void setLoading(boolean isLoading) {
        // GONE rather than INVISIBLE, so a hidden spinner no longer takes space.
        _progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    public void setImage(Bitmap bitmap) {
        _imgView.setImageBitmap(bitmap);
        _imgView.setVisibility(VISIBLE);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
