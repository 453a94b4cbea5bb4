/*
 * Holds the URLs of an effect's icon in five sizes, and a missing size reads as null. EffectJson
 * picks small or regular by screen density, and EffectInfoJson picks medium or large.
 */
package com.dalnoro.android.data.model.json;

public class EffectIconsJson {

    private EffectIcon small;
    private EffectIcon regular;
    private EffectIcon medium;
    private EffectIcon large;
    private EffectIcon preview;

    public EffectIcon getSmall() {
        return small;
    }

    public EffectIcon getRegular() {
        return regular;
    }

    public EffectIcon getMedium() {
        return medium;
    }

    public EffectIcon getLarge() {
        return large;
    }

    public EffectIcon getPreview() {
        return preview;
    }

    public static class EffectIcon {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
