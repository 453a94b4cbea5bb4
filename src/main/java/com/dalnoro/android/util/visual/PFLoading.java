/*
 * Builds a centered loading indicator by inflating one of two layouts, chosen by the app-wide
 * new-UI flag, and adding it as the only child. Every constructor routes through init, so the
 * indicator is built whether the view is created in code or from XML.
 */
package com.dalnoro.android.util.visual;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;

public class PFLoading extends RelativeLayout {
    public PFLoading(Context context) {
        super(context);
        init(context);
    }

    public PFLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PFLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The layout is inflated with no parent, so the centering rule must be supplied here for
        // it to sit in the middle of this container.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        View view;
        if(PFApp.isNewUiEnabled()) {
            view = inflater.inflate(R.layout.loading_new_ui, null);
        }
        else {
            view = inflater.inflate(R.layout.loading_old_ui, null);
        }
        view.setLayoutParams(lp);
        addView(view);
    }
}
