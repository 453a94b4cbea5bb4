/*
 * A checkbox form control whose value is the string "yes" or "no". On creation it clears the
 * background. On newer APIs it sets the normal font; on older ones it uses a custom box drawable,
 * with padding so the text starts past the box. It then fixes its width to the shared prompt
 * width, adds a 100 dip bottom margin and applies the hint text style.
 */
package com.dalnoro.android.util.visual;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dalnoro.android.R;
import com.dalnoro.android.preview.obj.Prompt;
import com.dalnoro.android.util.FontUtil;
import com.dalnoro.android.util.Util;

public class PFCheckBox extends CheckBox implements PFControl {

    private Prompt _prompt;

    public PFCheckBox(Context context) {
        super(context);
        init();
    }

    @Override
    public Object getValue() {
        return isChecked() ? "yes" : "no";
    }

    @Override
    public void setValue(final Object value) {
        // Only the String "yes" checks the box; any other value, including null or Boolean true,
        // unchecks it.
        setChecked("yes".equals(value));
    }

    /**
     * Init
     */
    private void init() {
        setBackgroundDrawable(null);

        // Set font
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setTypeface(FontUtil.getNormalFont(getContext()));
        } else { // Older versions: custom button drawable with text shifted past it
            final Drawable picBtn = getResources().getDrawable(R.drawable.check_box);
            setButtonDrawable(picBtn);
            setGravity(Gravity.TOP);

            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            final int paddingLeft = Util.getPxFromDip(getResources().getDisplayMetrics(), 8);
            // The left padding is 8 dip plus the drawable's width, so the label begins just right
            // of the box.
            setPadding(paddingLeft + picBtn.getIntrinsicWidth(), 0, 0, 0);
        }

        // Layout params
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(PromptUtil.getPromptWidth(this.getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, Util.getPxFromDip(getResources().getDisplayMetrics(), 100));
        setLayoutParams(params);

        // Set color for hint text
        setTextAppearance(getContext(), R.style.radio_btn_hint_font);
    }


}
