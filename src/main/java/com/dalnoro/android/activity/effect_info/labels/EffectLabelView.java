/*
 * Shows one effect label as an icon with translated text, inflated from a row layout. The
 * constructor inflates the layout and caches the two child views, and fillForLabel fills them. Two
 * parallel switches map the label strings "hd", "facedetect", "animation" and "print" to a
 * drawable and to a translation key. isSupportLabel lets callers drop any other label before a
 * view is built.
 */
package com.dalnoro.android.activity.effect_info.labels;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.data.model.Translation;

public class EffectLabelView extends FrameLayout {

    private ImageView labelImage;
    private TextView labelText;

    public EffectLabelView(Context context) {
        super(context);
        createSubviews();
    }

    private void createSubviews() {
        final View inflated = inflate(getContext(), R.layout.effect_info_label_row, this);
        labelImage = (ImageView) inflated.findViewById(R.id.label_icon);
        labelText = (TextView) inflated.findViewById(R.id.label_text);
    }

    /**
     * Needs the subviews from the constructor. The text is looked up in the effect_labels section
     * of the app's translation manager, using the key that getStringKeyForLabel picks for the
     * label.
     */
    public void fillForLabel(final String label) {
        labelImage.setImageResource(getImageForLabel(label));
        labelText.setText(PFApp.getApplication().getTranslationManager()
                .getString(Translation.Section.effect_labels, getStringKeyForLabel(label)));
    }

    /**
     * Matching is exact and case-sensitive, so "HD" or " hd" falls through to 0. A null label
     * throws NullPointerException, as a switch on a null String does.
     */
    private static int getImageForLabel(final String label) {
        switch (label) {
            case "hd" :
                return R.drawable.flag_hd;

            case "facedetect" :
                return R.drawable.flag_face;

            case "animation" :
                return R.drawable.flag_video;

            case "print" :
                return R.drawable.flag_print;
        }
        // Zero means no drawable, and isSupportLabel relies on that.
        return 0;
    }

    /**
     * True only for the four labels that have an icon, so the check goes through getImageForLabel.
     */
    public static boolean isSupportLabel(final String label) {
        return getImageForLabel(label) != 0;
    }

    private static String getStringKeyForLabel(final String label) {
        switch (label) {
            case "hd" :
                return "hd";

            case "facedetect" :
                return "facedetect";

            case "animation" :
                return "animation";

            case "print" :
                return "print";
        }
        // Unknown labels have no key, so callers should filter with isSupportLabel first.
        return null;
    }
}
