/*
 * Shows a prompt as single-choice image buttons, one for each prompt value, wrapped into
 * horizontal rows that fit the control's width. getPromptView creates the buttons and an empty
 * vertical container. The buttons are placed into rows only by layoutButtons, which runs after
 * each size change, once the width is known. onCheckedChanged keeps one button checked at a time
 * and records its value key, and that key is what getValue returns.
 */
package com.dalnoro.android.activity.effect_info.prompts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalnoro.android.activity.effect_info.prompts.promts_controls.PFImageRadioButton;
import com.dalnoro.android.data.model.EffectPrompt;
import com.dalnoro.android.data.model.EffectPromptValue;
import com.dalnoro.android.util.Util;

import java.util.LinkedHashMap;

public class PFImageList extends PFPromptControl implements PFImageRadioButton.OnCheckedChangeListener {

    /**
     * Key of the value whose button was checked last, or null until one is checked or set.
     */
    private String _checkedRadioBtnKey;
    private LinearLayout tableLayout;

    /**
     * Maps value keys to buttons. Insertion order keeps the buttons in the same order as the
     * prompt values when they are laid out.
     */
    private LinkedHashMap<String, PFImageRadioButton> _btnMap = new LinkedHashMap<String, PFImageRadioButton>();

    public PFImageList(EffectPrompt prompt, Context context) {
        super(prompt, context);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posting puts the row build after the current layout pass, so getWidth() already holds
        // the new width when rows are measured.
        post(new Runnable() {
            @Override
            public void run() {
                layoutButtons();
            };
        });
    }

    @Override
    protected View getPromptView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        this.tableLayout = layout;
        // This only creates the buttons. The container stays empty until layoutButtons runs.
        setupButtons();

        return this.tableLayout;
    }

    private void setupButtons() {
        for (EffectPromptValue value : getPrompt().getValues()) {
            PFImageRadioButton radioButton = new PFImageRadioButton(getContext(), value);
            // Gives each button a view id built from its hash code.
            radioButton.setId(radioButton.hashCode());
            // This control listens to every button, so it can uncheck the other buttons.
            radioButton.setOnCheckedChangeListener(this);
            _btnMap.put(value.getKey(), radioButton);
        }
    }

    /**
     * Keys with no matching button are ignored.
     */
    private void setCheckedState(final String key, final boolean state) {
        PFImageRadioButton radioButton = _btnMap.get(key);
        if (radioButton != null) {
            radioButton.setChecked(state);
        }
    }

    @Override
    public void onCheckedChanged(PFImageRadioButton toggleButton, boolean state) {
        // If a different button was checked before, it is unchecked first. The state argument is
        // not read, so the button that reported the change becomes the stored key.
        if (toggleButton != null) {
            if (_checkedRadioBtnKey != null
                && !_checkedRadioBtnKey.equals(toggleButton.getValue().getKey())) {
                setCheckedState(_checkedRadioBtnKey, false);
            }
            _checkedRadioBtnKey = toggleButton.getValue().getKey();
        }
    }

    @Override
    public Object getValue() {
        return _checkedRadioBtnKey;
    }

    @Override
    public void setValue(Object value) {
        // Null leaves the current selection unchanged.
        if (value != null)
            check(value.toString(), true);
    }

    private void check(final String key, boolean state) {
        setCheckedState(key, state);
        // Unchecking leaves the stored key as it was, and only checking replaces it.
        _checkedRadioBtnKey = state ? key : _checkedRadioBtnKey;
    }

    public void layoutButtons() {
        // Rows from an earlier pass are thrown away, and every button is placed again.
        tableLayout.removeAllViews();
        int spacing = Util.getPxFromDip(10);
        LinearLayout currentRowTable = null;
        int rowWidth = 0;

        // Each row fills the container's width, and its height fits its buttons.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        for (PFImageRadioButton radioButton : _btnMap.values()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A view can have only one parent, so each button is detached from its old row before
            // it is added to a new one.
            if (radioButton.getParent() != null) {
                ((ViewGroup)radioButton.getParent()).removeView(radioButton);
            }
            // start a new row when the button doesn't fit into the current one
            if (currentRowTable == null || radioButton.calcWidth() + rowWidth + spacing > getWidth()) {
                currentRowTable = new LinearLayout(getContext());
                currentRowTable.setOrientation(LinearLayout.HORIZONTAL);
                this.tableLayout.addView(currentRowTable, layoutParams);
                rowWidth = 0;
            } else {
                // Spacing goes before every button except the first in a row. Example: width 300
                // with 100px buttons gives rows of 100 and 210. The third button needs 320 > 300
                // with its spacing, so it starts a new row. A button wider than the control still
                // gets a row of its own.
                params.leftMargin = spacing;
                rowWidth += spacing;
            }
            currentRowTable.addView(radioButton, params);
            // The button's width is added only after it is placed, so the next fit check sees the
            // row's full width.
            rowWidth += radioButton.calcWidth();
        }
    }
}
