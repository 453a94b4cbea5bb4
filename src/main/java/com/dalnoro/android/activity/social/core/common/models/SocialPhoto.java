/*
 * Immutable pair of image URLs for one photo, a small preview and a larger image, both marked
 * non-null at construction.
 */
package com.dalnoro.android.activity.social.core.common.models;

import androidx.annotation.NonNull;

public class SocialPhoto {
    private String previewPath; // small image
    private String photoPath; // large image

    public SocialPhoto(@NonNull String previewPath, @NonNull String photoPath)
    {
        this.previewPath = previewPath;
        this.photoPath = photoPath;
    }


    @NonNull
    public String getPreviewPath()
    {
        return previewPath;
    }

    @NonNull
    public String getPhotoPath()
    {
        return photoPath;
    }
}
