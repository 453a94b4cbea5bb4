/*
 * Looks up localized strings in a two-level map keyed by section name and then by string key; get
 * returns null when the section or the key is absent.
 */
package com.dalnoro.android.data.model;

import java.util.HashMap;

public class Translation {

    private HashMap<String, HashMap<String, String>> locale;

    public Translation(HashMap<String, HashMap<String, String>> locale) {
        this.locale = locale;
    }

    public String get(Section section, String key) {
        HashMap<String, String> sectionMap = locale.get(section.toString());
        return sectionMap == null ? null : sectionMap.get(key);
    }

    public enum Section {
        effect_labels, messages, labels, headings, buttons, tabs, social
    }
}
