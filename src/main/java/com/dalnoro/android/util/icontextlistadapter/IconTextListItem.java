/*
 * Holds the text, optional icon resource and numeric id for one row of the icon-text list adapter.
 * It also defines fixed ids for a cancel row and three photo-source choices.
 */
package com.dalnoro.android.util.icontextlistadapter;

public class IconTextListItem {

    public static final int ID_CANCEL = 100;
    public static final int ID_CHOOSE_PHOTO_CAMERA = 101;
    public static final int ID_CHOOSE_PHOTO_GALLERY = 102;
    public static final int ID_CHOOSE_PHOTO_SOCIAL = 103;

    int id;
    String text;
    Integer iconId;

    public IconTextListItem(String text, Integer iconId, int id) {
        this.iconId = iconId;
        this.text = text;
        this.id = id;
    }

    public String getText() {
        return text;
    }

    /**
     * @return Id иконки item-а. Если null, то иконки не будет
     */
    public Integer getIconId() {
        return iconId;
    }

    public int getId() {
        return id;
    }
}
