/*
 * Image viewer that inflates a layout holding a still-image view, a GIF view and zoom controls,
 * then loads a file into whichever viewer matches its extension. setFilePath reads the file, hides
 * the unused viewer and turns on touch tracking for the chosen one. When multi-touch is
 * unsupported, it also wires the zoom buttons to scale that viewer and to follow its zoom limits.
 * The views are looked up by id on each call, so the inflated layout must contain them with these
 * types.
 */
package com.dalnoro.android.util.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;

public class SmartImageView extends RelativeLayout {
    public SmartImageView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The child fills this container, so the viewer gets all the available space.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        View view = inflater.inflate(R.layout.smart_image_view, null);
        view.setLayoutParams(lp);
        addView(view);
    }

    public  SmartImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    public void setFilePath(String filePath){
        final StaticImageView staticImageView = (StaticImageView) findViewById(R.id.imageViewer);
        Zoomable iv;
        final AnimationGifView animationGifView = (AnimationGifView) findViewById(R.id.videoViewer);
        final ZoomControls zoomCtrl = (ZoomControls) findViewById(R.id.zoom);
        try {
            FileInputStream fis = new FileInputStream(filePath);
            // Only the suffix is checked, and case-sensitively: "a.gif" goes to the animated
            // viewer, while "a.GIF" goes down the bitmap path.
            if (filePath.endsWith("gif")) {
                // The whole file is read into memory as bytes before it is decoded into a Movie.
                Movie mov = Util.getMovieFromByteArray(Util.copyStreamToByteArr(fis));
                animationGifView.setMovie(mov);
                // Shows this viewer, which an earlier still image hid, and hides the unused one so
                // that only one of the two takes space.
                animationGifView.setVisibility(VISIBLE);
                staticImageView.setVisibility(GONE);
                iv = animationGifView;
            }
            else {
                Bitmap bmp = Util.getBitmapFromStream(fis);
                staticImageView.setImageBitmap(bmp);
                staticImageView.setVisibility(VISIBLE);
                animationGifView.setVisibility(GONE);
                iv = staticImageView;
            }
            // Both viewers implement Zoomable, so the rest of the setup is shared.
            iv.setTrackTouches();
            if(!PFApp.getApp().isMultiTouchSupported()) {
                zoomCtrl.setVisibility(VISIBLE);
                // Zoom-out starts disabled; the listener set below then updates both buttons
                // whenever the viewer reports a change.
                zoomCtrl.setIsZoomOutEnabled(false);
                // A final copy, because the anonymous listeners must capture a final local and iv
                // is assigned in two branches.
                final Zoomable _iv = iv;
                zoomCtrl.setOnZoomInClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap multiplies the scale by 1.1 (0.9 for zoom-out), so two zoom-in
                        // taps ask for 1.21 times the scale.
                        _iv.changeScale(1.1F);
                    }
                });

                zoomCtrl.setOnZoomOutClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _iv.changeScale(0.9F);
                    }
                });
                _iv.setZoomListener(new ZoomPossibilityChangeListener() {
                    @Override
                    public void zoomChanged(boolean isCanZoomIn, boolean isCanZoomOut) {
                        zoomCtrl.setIsZoomInEnabled(isCanZoomIn);
                        zoomCtrl.setIsZoomOutEnabled(isCanZoomOut);
                    }
                });
            }
            else {
                // INVISIBLE hides the controls when pinch zoom is available but keeps their space
                // in the layout.
                zoomCtrl.setVisibility(INVISIBLE);
            }
        }
        catch (IOException e) {
            // A failure to open or read the file is only logged; up to that point, the visibility
            // of both viewers has not been changed.
            Logger.error(e.getMessage(), e);
        }
    }
}
