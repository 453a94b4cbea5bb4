/*
 * Presents a prompt's values as a vertical group of radio buttons, one per value. The selection is
 * read and written through each button's tag, which holds the value's key, so getValue returns a
 * key and setValue expects one.
 */
package com.dalnoro.android.activity.effect_info.prompts;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalnoro.android.activity.effect_info.prompts.promts_controls.PFRadioButton;
import com.dalnoro.android.data.model.EffectPrompt;
import com.dalnoro.android.data.model.EffectPromptValue;
import com.dalnoro.android.util.Util;

public class PFRadioGroup extends PFPromptControl {

    private RadioGroup radioGroup;

    public PFRadioGroup(EffectPrompt prompt_, Context context) {
        super(prompt_, context);
    }

    @Override
    protected View getPromptView() {
        // This local shadows the field until it is stored below for getValue and setValue.
        RadioGroup radioGroup = new RadioGroup(getContext());
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        boolean firstButton = true;
        int mTop = Util.getPxFromDip(10);

        for (EffectPromptValue promptValue : getPrompt().getValues()) {
            RadioGroup.LayoutParams layout = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, Util.getPxFromDip(20));
            // Every button after the first gets a 10 dip top margin. For example, three values get
            // margins of 0, 10 and 10 dip, each on a 20 dip tall row.
            layout.setMargins(0, firstButton ? 0 : mTop, 0, 0);
            PFRadioButton radioButton = new PFRadioButton(getContext(), promptValue);
            // The key stored here is what getValue returns and what setValue looks up.
            radioButton.setTag(promptValue.getKey());
            radioGroup.addView(radioButton, layout);
            firstButton = false;
        }
        this.radioGroup = radioGroup;
        return radioGroup;
    }

    @Override
    public Object getValue() {
        // -1 means no button is checked, and getValue then returns null.
        int selectedId = radioGroup.getCheckedRadioButtonId();
        if (selectedId != -1) {
            View rb = findViewById(selectedId);
            if (rb != null && rb instanceof RadioButton) {
                return rb.getTag();
            }
        }
        return null;
    }

    @Override
    public void setValue(Object value) {
        if (value != null) {
            // findViewWithTag compares tags with equals, so the value must match the key's type. A
            // null or unknown value leaves the current selection unchanged.
            View rb = findViewWithTag(value);
            if (rb != null && rb instanceof RadioButton) {
                radioGroup.check(rb.getId());
            }
        }
    }
}
