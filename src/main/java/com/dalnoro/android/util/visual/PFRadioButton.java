/*
 * Radio button styled for prompt forms. It drops the background and sets a width matching the
 * prompt column, a 5 dip bottom margin and the shared hint text style. On API levels below 15 it
 * also installs its own button drawable and pads the text so it clears that drawable.
 */
package com.dalnoro.android.util.visual;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalnoro.android.R;
import com.dalnoro.android.util.Util;

public class PFRadioButton extends RadioButton {
    public PFRadioButton(Context context) {
        super(context);
        init();
    }

    public PFRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Removes the default background, so only the button drawable and the text are drawn.
        setBackgroundDrawable(null);
        //start fix version < 15
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Drawable picBtn = getResources().getDrawable(R.drawable.radio_button);
            setButtonDrawable(picBtn);
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // Left padding is 8 dip plus the drawable's width, so the text starts to the right of
            // the button; e.g. if 8 dip is 12 px and the drawable is 32 px wide, the padding is 44
            // px.
            setPadding(Util.getPxFromDip(getResources().getDisplayMetrics(), 8) + picBtn.getIntrinsicWidth(), 0,0,0);
        }
        //end fix
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(PromptUtil.getPromptWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, Util.getPxFromDip(getResources().getDisplayMetrics(), 5));
        setLayoutParams(params);
        setTextAppearance(getContext(), R.style.radio_btn_hint_font);
    }
}
