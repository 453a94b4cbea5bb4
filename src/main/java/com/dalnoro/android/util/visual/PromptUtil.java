/*
 * Computes the width shared by prompt inputs as the screen width minus two equal side margins.
 */
package com.dalnoro.android.util.visual;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dalnoro.android.util.Util;

public class PromptUtil {
    public static int getPromptWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int maxWidthInDip = 400;//this is max possible value for prompt width
        // The margin is at least 32 dip but grows so the width never exceeds 400 dip; e.g. at 1 px
        // per dip, a 1000 px screen gives margin max(32, 300) = 300 and width 400, and a 320 px
        // screen gives margin max(32, -40) = 32 and width 256.
        int margin = Math.max(Util.getPxFromDip(dm, 32), (dm.widthPixels - Util.getPxFromDip(dm, maxWidthInDip)) / 2);
        return dm.widthPixels - margin * 2;
    }
}
