/*
 * A standard radio button that shows a prompt value's title beside the app's selector drawable,
 * with 16 dip of left padding before the text.
 */
package com.dalnoro.android.activity.effect_info.prompts.promts_controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RadioButton;

import com.dalnoro.android.R;
import com.dalnoro.android.data.model.EffectPromptValue;
import com.dalnoro.android.util.Util;

public class PFRadioButton extends RadioButton {
    private EffectPromptValue value;

    public PFRadioButton(Context context, EffectPromptValue value) {
        super(context);
        this.value = value;

        init();
    }

    private void init() {
        Drawable buttonDrawable = getContext().getResources().getDrawable(R.drawable.radiobutton_selector);
        this.setButtonDrawable(buttonDrawable);
        setText(value.getTitle());
        // Before API 17 the left padding also has to cover the button drawable, so the drawable's
        // intrinsic width is added; later versions place the text after the drawable themselves.
        if((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) && (buttonDrawable != null)){
            this.setPadding(Util.getPxFromDip(16)+buttonDrawable.getIntrinsicWidth(), 0, 0, 0);
        } else {
            this.setPadding(Util.getPxFromDip(16), 0, 0, 0);
        }
    }
}
