package com.dalnoro.android.activity.social.core.common.models;

import androidx.annotation.NonNull;

/**
 * One album of a social network: its id for fetching photos, name, cover URL (may be null) and
 * photo count (0 when the network does not say).
 */
public class SocialAlbum {
    private String id;
    private String name;
    private String iconPath;
    private int count;

    public SocialAlbum(@NonNull String id, @NonNull String name, String iconPath, Integer count)
    {
        this.id = id;
        this.name = name;
        this.iconPath = iconPath;
        this.count = count != null ? count : 0;
    }

    @NonNull
    public String getId()
    {
        return id;
    }

    @NonNull
    public String getName()
    {
        return name;
    }

    public String getIconPath()
    {
        return iconPath;
    }

    public int getCount()
    {
        return count;
    }
}
