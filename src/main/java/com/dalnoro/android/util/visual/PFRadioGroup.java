/*
 * Vertical radio group that exposes the checked button's tag as its value through PFControl. Tags
 * link values to buttons: getValue returns the checked button's tag, and setValue checks the
 * button whose tag is equal to the value.
 */
package com.dalnoro.android.util.visual;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class PFRadioGroup extends RadioGroup implements PFControl {
    public PFRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public Object getValue() {
        int checkedId = getCheckedRadioButtonId();
        // -1 means that no button is checked, so the value is null.
        if (checkedId != -1) {
            View view = findViewById(checkedId);
            if (view != null && view instanceof RadioButton) {
                return view.getTag();
            }
        }
        return null;
    }

    @Override
    public void setValue(Object value) {
        if (value != null) {
            // findViewWithTag compares with equals and returns the first match, so buttons need
            // distinct tags; a null or unmatched value leaves the current selection as it is.
            View btn = findViewWithTag(value);
            if (btn != null && btn instanceof RadioButton) {
                check(btn.getId());
            }
        }
    }
}
