/*
 * Lets the user pan and zoom an image behind a fixed crop frame of a given aspect ratio. An
 * ImageView sits inside a PFScrollView, with a CropOverlayView on top drawing the frame.
 * initializeIfReady runs after setRatio, setImage, setCropRect and every size change, but acts
 * only once the ratio, image and view size are all present. It centers the largest frame of that
 * ratio in the view minus the insets, sets the minimum zoom so the image covers the frame, and
 * then either restores a saved image-space rectangle or centers the image. getCropRect maps the
 * frame back into image coordinates through the scroll view.
 */
package com.dalnoro.android.activity.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.EdgeInsets;
import com.dalnoro.android.activity.common.PFScrollView;

public class CropView extends FrameLayout {

    /**
     * A pending rectangle in image coordinates to restore on the next initialization; setImage
     * clears it.
     */
    private RectF cropRect;
    private PFScrollView scrollView;
    private ImageView imageView;
    private float ratio;
    private CropOverlayView overlayView;

    private EdgeInsets edgeInsets = new EdgeInsets(0, 0, 0, 0);

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCustomParameters(context, attrs);
        setupSubviews();
    }

    public RectF getCropRect() {
        if(overlayView.getCropRect() == null)
            return null;

        // The overlay rect is in view coordinates; the scroll view converts it into image pixels
        // at the current zoom and offset.
        return scrollView.contentRectForRect(new RectF(overlayView.getCropRect()));
    }

    public void setCropRect(RectF rect) {
        this.cropRect = rect;
        initializeIfReady();
    }

    private void setupCustomParameters(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CropView);
        if (ta != null) {
            // Only the bottom inset attribute is read; it defaults to 0.
            int bottomEdgeInset = ta.getDimensionPixelOffset(R.styleable.CropView_bottomEdgeInset, 0);
            ta.recycle();

            edgeInsets = new EdgeInsets(bottomEdgeInset, 0, 0, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so initialization runs after the layout pass, when the scroll view, whose size it
        // also reads, has been sized too.
        post(new Runnable() {
            @Override
            public void run() {
                initializeIfReady();
            }
        });
    }

    private void setupSubviews() {
        scrollView = new PFScrollView(getContext());
        addView(scrollView);

        overlayView = new CropOverlayView(getContext());
        // Added after the scroll view, so the frame draws on top of the image.
        addView(overlayView);

        imageView = new ImageView(getContext());
        scrollView.addView(imageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // A saved rectangle refers to the previous image, so it is dropped.
        cropRect = null;
        initializeIfReady();
    }

    private Rect getCropFrameRectForRatio(float ratio) {
        int frameWidth = getWidth() - edgeInsets.left - edgeInsets.right;
        int frameHeight = getHeight() - edgeInsets.top - edgeInsets.bottom;

        int cropWidth;
        int cropHeight;

        // E.g. a 1000x800 frame (1.25) with ratio 1.5: the crop is 1000 wide and round(666.7) =
        // 667 high, with yOffset (800-667)/2 = 66 by integer division.
        if((float) frameWidth / frameHeight < ratio) {
            // view is taller than the crop rect
            cropWidth = frameWidth;
            cropHeight = Math.round(frameWidth / ratio);
        }
        else {
            cropHeight = frameHeight;
            cropWidth = Math.round(frameHeight * ratio);
        }

        float sideXOffset = (frameWidth - cropWidth) / 2;
        float sideYOffset = (frameHeight - cropHeight) / 2;

        return new Rect(Math.round(sideXOffset) + edgeInsets.left,
                Math.round(sideYOffset) + edgeInsets.top,
                Math.round(sideXOffset) + edgeInsets.left + cropWidth,
                Math.round(sideYOffset) + edgeInsets.top + cropHeight);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        initializeIfReady();
    }

    public void initializeIfReady() {
        // Returns early while anything is missing; each setter and each size change calls this
        // again.
        if(ratio == 0 || imageView.getDrawable() == null || getWidth() == 0 || getHeight() == 0)
            return;

        final Rect cropRect = getCropFrameRectForRatio(ratio);
        final Drawable drawable = imageView.getDrawable();
        overlayView.setCropRect(cropRect);
        // E.g. a 1000x667 frame and a 1200x900 image give max(0.833, 0.741) = 0.833, so at minimum
        // zoom the image is 1000x750 and covers the frame.
        float minScale = Math.max((float)cropRect.width() / drawable.getIntrinsicWidth(), (float)cropRect.height() / drawable.getIntrinsicHeight());

        // Passes the frame's distance from the scroll view's top, bottom, left and right edges, in
        // that order.
        scrollView.setEdgeInsets(new EdgeInsets(cropRect.top, scrollView.getHeight() - cropRect.bottom, cropRect.left, scrollView.getWidth() - cropRect.right));
        scrollView.setMinScale(minScale);
        scrollView.setMaxScale(minScale * 3);

        if(this.cropRect != null) {
            // restore inner rect
            float scale = overlayView.getCropRect().width() / this.cropRect.width();
            PointF offset = new PointF(-this.cropRect.left * scale + scrollView.getEdgeInsets().left,
                    -this.cropRect.top * scale + scrollView.getEdgeInsets().top);
            scrollView.setScale(scale);
            scrollView.setOffset(offset);
        }
        else {
            float scale = minScale;
            scrollView.setScale(scale);
            // Centers the scaled image, e.g. an image 1000px wide after scaling in a 1080px view
            // gets x offset -(1000-1080)/2 = 40.
            scrollView.setOffset(new PointF(-(drawable.getIntrinsicWidth() * scale - scrollView.getWidth()) / 2,
                    -(drawable.getIntrinsicHeight() * scale - scrollView.getHeight()) / 2));
        }

    }
}
