/*
 * Turns a comma-separated label string into a row of EffectLabelView children. Each time the
 * string is set, the old children are removed and one view is added for each supported label, in
 * string order.
 */
package com.dalnoro.android.activity.effect_info.labels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class EffectLabelsView extends LinearLayout {

    private String labelString;

    public EffectLabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelString(final String labelString) {
        this.labelString = labelString;
        // The string is kept so setupSubviews can rebuild the views later. It must not be null,
        // because it is split there.
        setupSubviews();
    }

    public void setupSubviews() {
        // Clearing first stops repeated calls from stacking duplicate labels.
        removeAllViews();
        addViewForLabels(labelString);
    }

    private void addViewForLabels(final String labelsString) {
        // split keeps any whitespace, so "hd, print" yields " print", which is not supported and
        // is skipped. Empty pieces such as those from "hd,,print" are skipped the same way.
        for (String label : labelsString.split(",")) {
            if (EffectLabelView.isSupportLabel(label)) {
                addView(viewForLabel(label));
            }
        }
    }

    private View viewForLabel(final String label) {
        final EffectLabelView labelView = new EffectLabelView(getContext());
        labelView.fillForLabel(label);
        return labelView;
    }
}
