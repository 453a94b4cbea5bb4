/*
 * Text field used as a prompt input; it exposes its text through PFControl. Style and padding are
 * fixed at construction. Layout params are applied in onAttachedToWindow, sized to the prompt
 * width, with a height that depends on the single-line mode set through the overridden
 * setSingleLine methods before attachment.
 */
package com.dalnoro.android.util.visual;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalnoro.android.R;
import com.dalnoro.android.util.Util;

public class PFTextBox extends EditText implements PFControl {
    /**
     * Tracks the last single-line mode set through the overrides below; it is read only when the
     * view attaches.
     */
    private boolean _isSingleLine;

    public PFTextBox(Context context) {
        super(context);
        init();
    }

    public PFTextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setBackgroundResource(R.drawable.text_box);
        }
        setGravity(Gravity.TOP);
        setTextAppearance(getContext(), R.style.radio_btn_hint_font);

        int textPadding = Util.getPxFromDip(getResources().getDisplayMetrics(), 8);
        // Top, left and bottom get 8 dip, and the right padding stays 0.
        setPadding(textPadding, textPadding, 0, textPadding);
    }

    @Override
    public Object getValue() {
        // Returns the live Editable rather than a String, so the returned value reflects later
        // edits unless the caller copies it.
        return this.getText();
    }

    @Override
    public void setValue(Object value) {
        // Null clears the field; any other value is shown through its toString.
        if (value != null) {
            setText(value.toString());
        } else {
            setText("");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // The params are built on each attach, so the width follows the current display metrics
        // and replaces any params a parent set before attachment.
        LinearLayout.LayoutParams params;
        // Single-line boxes get a fixed 36 dip height; multi-line boxes wrap their content but
        // never shrink below 55 dip.
        if (_isSingleLine) {
            params = new LinearLayout.LayoutParams(PromptUtil.getPromptWidth(getContext()),
                    Util.getPxFromDip(dm, 36));
        } else {
            params = new LinearLayout.LayoutParams(PromptUtil.getPromptWidth(getContext()),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            setMinimumHeight(Util.getPxFromDip(dm, 55));
        }
        setLayoutParams(params);
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        // Kept in sync with the superclass so onAttachedToWindow can choose the fixed height.
        _isSingleLine = true;
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        _isSingleLine = singleLine;
    }
}
