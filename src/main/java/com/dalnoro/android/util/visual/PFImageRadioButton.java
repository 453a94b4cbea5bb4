/*
 * Builds a small selectable tile that shows a spinner until an image or animated movie is placed
 * in a fixed square box, with a selection frame laid over that box. The outer `LinearLayout` holds
 * a `RelativeLayout` that stacks the image box and the frame. A click on that layout sets the tile
 * checked, which shows the frame and notifies the optional listener. `setChecked` only shows or
 * hides this tile's frame and never touches other tiles, so callers must uncheck the rest
 * themselves. A caller-set key lets a listener tell tiles apart.
 */
package com.dalnoro.android.util.visual;

import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalnoro.android.R;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.util.PFImage;
import com.dalnoro.android.util.Util;

public class PFImageRadioButton extends LinearLayout {

    public static interface OnCheckedChangeListener {
        void onCheckedChanged(PFImageRadioButton btn, boolean isChecked);
    }

    /**
     * Inner padding of the image box in dip. `calcWidth` counts it twice, once for each side.
     */
    private static final int FRAME_PADDING = 5;
    /**
     * Used as both the width and the height of the image box, so the box is square.
     */
    private static final int MAX_WIDTH = 50;

    private PFActivity _ctx;

    /**
     * `_imgView` holds the progress bar and, after `setImage`, the picture. `_imgBtnLayout` wraps
     * `_imgView` together with `_selectionFrame`.
     */
    private RelativeLayout _imgView;
    private RelativeLayout _imgBtnLayout;
    private ProgressBar _progressBar;
    private ImageView _selectionFrame;

    private OnCheckedChangeListener _onCheckedChangeListener;
    private boolean _isChecked = false;

    private String _key;


    public PFImageRadioButton(PFActivity ctx) {
        super(ctx);
        _ctx = ctx;
        init();
    }

    private void init() {
        _imgBtnLayout = new RelativeLayout(_ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        _imgBtnLayout.setLayoutParams( params );

        DisplayMetrics dm = getResources().getDisplayMetrics();

        _imgView = new RelativeLayout(getContext());
        int padding = Util.getPxFromDip(getResources().getDisplayMetrics(), FRAME_PADDING);
        // `RelativeLayout` alignment rules need an id, so the view's hash code is used as one for
        // the frame rules below.
        _imgView.setId(_imgView.hashCode());
        _imgView.setPadding(padding, padding, padding, padding);
        _imgView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(Util.getPxFromDip(dm, MAX_WIDTH), Util.getPxFromDip(dm, MAX_WIDTH));
        _imgView.setLayoutParams( llParams );

        _progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmallInverse);
        _imgView.addView(_progressBar);

        _selectionFrame = new ImageView(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            _selectionFrame.setBackgroundResource(R.drawable.select_img_list);
        } else {
            _selectionFrame.setBackgroundResource(R.drawable.image_list_select);
        }
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The four alignment rules stretch the frame over exactly the bounds of the image box. It
        // is added after the box, so it draws on top.
        rlParams.addRule(RelativeLayout.ALIGN_BOTTOM, _imgView.getId());
        rlParams.addRule(RelativeLayout.ALIGN_TOP, _imgView.getId());
        rlParams.addRule(RelativeLayout.ALIGN_LEFT, _imgView.getId());
        rlParams.addRule(RelativeLayout.ALIGN_RIGHT, _imgView.getId());
        _selectionFrame.setLayoutParams( rlParams );
        _selectionFrame.setVisibility(View.INVISIBLE);

        _imgBtnLayout.addView(_imgView);
        _imgBtnLayout.addView(_selectionFrame);

        // A click can only set the tile checked. Unchecking must come from a caller through
        // `setChecked(false)`.
        _imgBtnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(true);
            }
        });
        addView(_imgBtnLayout);

        // Placeholder background until `setImage` swaps it for transparent.
        _imgView.setBackgroundColor( Color.parseColor("#EFEFEF") );
    }

    public void setLoading(boolean loading) {
        _progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The new view is inserted at index 0, so it sits beneath the progress bar in draw order. With
     * a null image nothing is added, but the background is still cleared.
     */
    public void setImage(PFImage img) {
        if( img != null ) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (img.isVideo()) {
                AnimationGifView gifView = new AnimationGifView( _ctx );
                gifView.setMovie(img.getMovie() );
                _imgView.addView(gifView, 0, params);
            } else if (img.isImage()) {
                ImageView imgView = new ImageView(_ctx);
                imgView.setImageBitmap(img.getBitmap());
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                _imgView.addView(imgView, 0, params);
            }
        }
        _imgView.setBackgroundColor( Color.TRANSPARENT );
    }

    /**
     * Passes 50 + 5 * 2 = 60 dip to `getPxFromDip`: the box width plus padding on both sides.
     */
    public int calcWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return Util.getPxFromDip(dm, MAX_WIDTH + FRAME_PADDING*2);
    }

    public boolean isChecked() {
        return _isChecked;
    }

    /**
     * The listener is called on every call, even when the checked value does not change.
     */
    public void setChecked(boolean isChecked) {
        _isChecked = isChecked;
        if (_selectionFrame != null) {
            if (_isChecked) {
                _selectionFrame.setVisibility(View.VISIBLE);
            } else {
                _selectionFrame.setVisibility(View.INVISIBLE);
            }
        }
        if( _onCheckedChangeListener != null ) {
            _onCheckedChangeListener.onCheckedChanged(this, _isChecked);
        }
    }

    public OnCheckedChangeListener getOnCheckedChangeListener() {
        return _onCheckedChangeListener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this._onCheckedChangeListener = onCheckedChangeListener;
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }
}
