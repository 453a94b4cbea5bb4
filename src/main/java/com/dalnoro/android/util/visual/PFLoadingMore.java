/*
 * Full-width footer with a fixed height of 80 dip that shows a "loading more" layout, picking the
 * new-UI or old-UI variant from the app-wide flag. Each constructor calls init, so the flag is
 * read once per instance, and later changes to it do not alter a footer that already exists.
 */
package com.dalnoro.android.util.visual;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.util.Util;

public class PFLoadingMore extends RelativeLayout {
    public PFLoadingMore(Context context) {
        super(context);
        init(context);
    }

    public PFLoadingMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PFLoadingMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The value is in pixels. Without this conversion the footer height would vary with
        // screen density.
        int heightPx = Util.getPxFromDip(context.getResources().getDisplayMetrics(), 80);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, heightPx);

        View view;
        if(PFApp.isNewUiEnabled()) {
            view = inflater.inflate(R.layout.loading_more_new_ui, null);
        }
        else {
            view = inflater.inflate(R.layout.loading_more_old_ui, null);
        }
        // The params are set on the child rather than passed to addView, because addView(View)
        // keeps a child's existing params.
        view.setLayoutParams(lp);
        addView(view);
    }
}
