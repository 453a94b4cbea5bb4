/*
 * Defines the contract each social network backend implements: login and logout driven by an
 * Activity, forwarding of activity results, and asynchronous album and photo fetches reported
 * through the callback interfaces below. A single login listener is stored here and read by
 * subclasses through getLoginListener, so callers register it before calling login.
 */
package com.dalnoro.android.activity.social.core;

import android.app.Activity;
import android.content.Intent;

import com.dalnoro.android.activity.social.core.common.SocialLoginException;
import com.dalnoro.android.activity.social.core.common.models.SocialAlbum;
import com.dalnoro.android.activity.social.core.common.models.SocialPhoto;

import java.util.List;

public abstract class SocialCore {


    /**
     * Only one listener is kept; a later registration replaces the earlier one.
     */
    private SocialLoginListener loginListener;

    protected SocialLoginListener getLoginListener()
    {
        return loginListener;
    }



    public void registerLoginListener(SocialLoginListener listener)
    {
        this.loginListener = listener;
    }



    public interface SocialLoginListener
    {
        void onUserLoggedIn();
        void onUserLoginCanceled();
        void onUserLoginError(SocialLoginException e);
    }

    abstract public String getTitle();

    abstract public boolean isLoggedIn();

    abstract public void login(Activity activity);

    abstract public void logout();

    abstract public void onActivityResult(int requestCode, int resultCode, Intent data);

    abstract public void getAlbums(OnGotAlbumsListener onGotAlbumsListener);



    public interface OnGotAlbumsListener
    {
        void onGotAlbums(List<SocialAlbum> albums);
        void onError(Error error);
    }

    /**
     * offset and size select one page of an album's photos, while the two max sizes bound the
     * preview and full image picked for each photo.
     */
    abstract public void getPhotos(String albumId, int offset, int size, int maxPreviewSize, int maxPhotoSize, OnGotPhotosListener onGotPhotosListener);



    public interface OnGotPhotosListener
    {
        void onGotPhotos(List<SocialPhoto> photos);
        void onError(Error error);
    }
}
