/*
 * Text prompt backed by an inflated EditText, whose current text is the prompt's value.
 */
package com.dalnoro.android.activity.effect_info.prompts;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalnoro.android.R;
import com.dalnoro.android.data.model.EffectPrompt;

public class PFTextBox extends PFPromptControl {

    private EditText editText;

    public PFTextBox(EffectPrompt prompt_, Context context) {
        super(prompt_, context);
    }

    @Override
    protected View getPromptView() {
        EditText editText = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.prompt_textfield, null, false);

        if (getPrompt().getMaxlength() != null) {
            // When the prompt has a maxlength, typed and pasted input is cut off at that many
            // characters.
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(getPrompt().getMaxlength()) });
        }
        // Only the type "text" is forced to a single line. Other types keep whatever the layout
        // defines.
        if (getPrompt().getType().equals("text")) {
            editText.setSingleLine(true);
        }
        this.editText = editText;
        return editText;
    }

    @Override
    public Object getValue() {
        // An empty field returns "", never null.
        return editText.getText().toString();
    }

    @Override
    public void setValue(Object value) {
        if (value != null) {
            // Non-null values are shown through toString, and null clears the field.
            editText.setText(value.toString());
        } else {
            editText.setText("");
        }
    }
}
