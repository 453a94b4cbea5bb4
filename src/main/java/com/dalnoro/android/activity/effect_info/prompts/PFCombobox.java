/*
 * Shows a prompt as a Spinner listing the titles of the prompt's values, in prompt order.
 * getPromptView builds the spinner and keeps a reference to it, and getValue and setValue work on
 * that reference, so they need the view to exist first. Values are handled as titles, not keys.
 */
package com.dalnoro.android.activity.effect_info.prompts;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalnoro.android.R;
import com.dalnoro.android.data.model.EffectPrompt;
import com.dalnoro.android.data.model.EffectPromptValue;

import java.util.List;

public class PFCombobox extends PFPromptControl {

    private Spinner spinner;

    public PFCombobox(EffectPrompt prompt, Context context) {
        super(prompt, context);
    }

    @Override
    protected View getPromptView() {
        Spinner spinner = new Spinner(getContext());
        // The adapter holds only titles, so a value's position in the spinner is its index in
        // getValues().
        spinner.setAdapter(getAdapterForList(getPrompt().getValues()));
        spinner.setBackgroundResource(R.drawable.dropdown);
        this.spinner = spinner;
        return spinner;
    }

    private ArrayAdapter<CharSequence> getAdapterForList(List<EffectPromptValue> values) {
        ArrayAdapter<CharSequence> adapter =
                new ArrayAdapter<>(getContext(), R.layout.spinner_layout);
        for (EffectPromptValue value : values) {
            adapter.add(value.getTitle());
        }
        // The closed spinner uses spinner_layout, while the open list uses spinner_item rows.
        adapter.setDropDownViewResource(R.layout.spinner_item);
        return adapter;
    }

    @Override
    public Object getValue() {
        // Returns the selected title as a CharSequence, not the value's key, so this is what goes
        // into the request values.
        return spinner.getSelectedItem();
    }

    @Override
    public void setValue(Object value) {
        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) spinner.getAdapter();
        // Matches on the title text via toString, so the value must not be null. A title that is
        // not in the list gives position -1.
        int pos = adapter.getPosition(value.toString());
        spinner.setSelection(pos);
    }
}
