/*
 * Base class for one prompt: a vertical LinearLayout that buildSubviews fills with an optional
 * title and the control returned by getPromptView. Subclasses expose their state through getValue
 * and setValue. The dialog and activity result hooks do nothing unless overridden, as
 * PFImgButtonView does.
 */
package com.dalnoro.android.activity.effect_info.prompts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoro.android.R;
import com.dalnoro.android.data.model.EffectPrompt;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.exceptions.PFNoExtStoragePermissionException;

/**
 * Prompt option.
 * <p>
 * Can contain title+control (EditText, RadioButton, etc)
 */
public abstract class PFPromptControl extends LinearLayout {

    private EffectPrompt prompt;

    /**
     * Package-private, so subclasses must live in this package.
     */
    PFPromptControl(EffectPrompt prompt_, Context context) {
        super(context);
        prompt = prompt_;
    }

    public EffectPrompt getPrompt() {
        return prompt;
    }

    /**
     * Must run before a subclass's getValue or setValue, because subclasses create their views in
     * getPromptView. Calling it again adds a second set of views.
     */
    public void buildSubviews() {
        setOrientation(VERTICAL);
        // The title is added only when it is non-null, non-empty, and the subclass has not
        // excluded it. It gets a 10 dip gap below.
        if (prompt.getTitle() != null && prompt.getTitle().length() != 0 && !isExcludeTitle()) {
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.bottomMargin = Util.getPxFromDip(getContext(), 10);
            addView(getTitleView(), params);
        }
        addView(getPromptView());
    }

    /**
     * Subclasses override this to return true and suppress the title.
     */
    protected boolean isExcludeTitle() {
        return false;
    }

    private View getTitleView() {
        TextView titleTV = new TextView(getContext());
        titleTV.setTextAppearance(getContext(), R.style.prompt_title_font);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleTV.setText(prompt.getTitle());
        return titleTV;
    }

    protected abstract View getPromptView();

    public void onDialogResult(int requestCode, int resultCode, Bundle data) {

    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public void onPromptActivityResult(int requestCode, int resultCode, Intent data) throws PFNoExtStoragePermissionException {

    }
}
