/*
 * Shows a prompt as a checkbox whose own text is the prompt title, so the control's separate title
 * is switched off. getPromptView builds the CheckBox and keeps a reference to it, and getValue and
 * setValue work on that reference, so they need getPromptView to have run first. A checked box is
 * reported as the string "yes", and an unchecked one as null.
 */
package com.dalnoro.android.activity.effect_info.prompts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;

import com.dalnoro.android.R;
import com.dalnoro.android.data.model.EffectPrompt;
import com.dalnoro.android.util.Util;

public class PFCheckBox extends PFPromptControl {

    private CheckBox checkbox;

    public PFCheckBox(EffectPrompt prompt, Context context) {
        super(prompt, context);
    }

    @Override
    public Object getValue() {
        // Null rather than "no" means RequestGenerator adds no param for an unchecked box.
        return checkbox.isChecked() ? "yes" : null;
    }

    @Override
    public void setValue(Object value) {
        String yes = "yes";
        String trueValue = "true";
        // Only the exact strings "yes" and "true" check the box. Anything else, including null or
        // a Boolean, unchecks it.
        checkbox.setChecked(yes.equals(value) || trueValue.equals(value));
    }

    @Override
    protected View getPromptView() {
        Drawable buttonDrawable = getContext().getResources().getDrawable(R.drawable.checkbox_selector);
        CheckBox checkbox = new CheckBox(getContext());
        checkbox.setText(getPrompt().getTitle());
        checkbox.setButtonDrawable(buttonDrawable);

        // Before API 17, a CheckBox's left padding starts at the view edge and covers the button
        // drawable, so the drawable width is added. For example, with 16dp at 32px and a 48px-wide
        // drawable, the left padding is 80px. From API 17 on, the padding is measured after the
        // drawable, so 16dp alone is used.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) && (buttonDrawable != null) ) {
            checkbox.setPadding(Util.getPxFromDip(16) + buttonDrawable.getIntrinsicWidth(), 0, 0, 0);
        } else {
            checkbox.setPadding(Util.getPxFromDip(16), 0, 0, 0);
        }
        this.checkbox = checkbox;
        return checkbox;
    }

    @Override
    protected boolean isExcludeTitle() {
        // True, since the checkbox already shows the title as its own label.
        return true;
    }

}
