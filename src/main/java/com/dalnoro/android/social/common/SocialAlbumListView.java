/*
 * Shows a list of SocialAlbum items in a ListView. The caller hands in the albums through
 * setSocialAlbumList, which builds a SocialAlbumListAdapter using a column count from Util and
 * wires that adapter in as both the data source and the scroll listener.
 */
package com.dalnoro.android.social.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dalnoro.android.util.Util;

import java.util.List;

/**
 * Defines the list of albums.
 * 
 */
public class SocialAlbumListView extends ListView {

    // List of albums
    protected List<SocialAlbum> albumList;

    // List adapter
    private SocialAlbumListAdapter albumListAdapter;

    public SocialAlbumListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SocialAlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialAlbumListView(Context context) {
        super(context);
    }

    /**
     * The list shows nothing until this is called, and each call replaces the previous adapter.
     */
    public void setSocialAlbumList(List<SocialAlbum> socialAlbumList, Activity activity) {
        albumListAdapter = new SocialAlbumListAdapter(activity, socialAlbumList,
                Util.getColumnNumber(activity), null);
        this.albumList = socialAlbumList;
        this.setDivider(null);
        this.setAdapter(albumListAdapter);
        // An empty StateListDrawable as the selector means no highlight is drawn for pressed or
        // selected rows.
        this.setSelector(new StateListDrawable());
        this.setOnScrollListener(albumListAdapter);
    }
}
