/*
 * Computes the width of a centered prompt column from the screen width.
 */
package com.dalnoro.android.activity.effect_info.prompts;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dalnoro.android.util.Util;

public class PromptUtil {

    public static int getPromptWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int leftRightOffsetDip = 32;
        // The side margin is at least 32 dip, or larger so that the width stays at 400 dip. At 2
        // px per dip, a 1200 px screen gets margin 200 and width 800, while a 720 px screen gets
        // margin 64 and width 592.
        int leftRightOffset = Math.max(Util.getPxFromDip(dm, leftRightOffsetDip), (dm.widthPixels - Util.getPxFromDip(dm, 400)) / 2);
        return dm.widthPixels - (leftRightOffset * 2);
    }
}
