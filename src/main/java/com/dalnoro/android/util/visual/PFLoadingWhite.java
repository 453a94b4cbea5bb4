/*
 * Centered loading indicator like the plain variant, except that in old-UI mode it inflates a
 * white-styled layout. In new-UI mode it inflates the same layout as the plain one, so the two
 * differ only when the flag is off.
 */
package com.dalnoro.android.util.visual;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;

public class PFLoadingWhite extends RelativeLayout {
    public PFLoadingWhite(Context context) {
        super(context);
        init(context);
    }

    public PFLoadingWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PFLoadingWhite(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        View view;
        if(PFApp.isNewUiEnabled()) {
            view = inflater.inflate(R.layout.loading_new_ui, null);
        }
        else {
            // This branch is the only difference from the non-white indicator.
            view = inflater.inflate(R.layout.loading_old_ui_white, null);
        }
        view.setLayoutParams(lp);
        addView(view);
    }
}
