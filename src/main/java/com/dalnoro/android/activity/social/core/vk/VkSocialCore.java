/*
 * Connects the VK SDK to the app's SocialCore contract for logging in and browsing photo albums.
 * Login is started through VKSdk, and the host must pass its activity result to onActivityResult,
 * which reports success, cancel or error to the login listener. getAlbums and getPhotos send
 * asynchronous VK API requests. The parse helpers turn each JSON reply into VKList entries and
 * then into SocialAlbum or SocialPhoto objects. Those lists reach the caller through the listener
 * given to each request.
 */
package com.dalnoro.android.activity.social.core.vk;

import android.app.Activity;
import android.content.Intent;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.activity.social.core.SocialCore;
import com.dalnoro.android.activity.social.core.common.SocialLoginException;
import com.dalnoro.android.activity.social.core.common.models.SocialAlbum;
import com.dalnoro.android.activity.social.core.common.models.SocialPhoto;
import com.dalnoro.android.data.model.Translation;
import com.dalnoro.android.util.Util;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiPhotoAlbum;
import com.vk.sdk.api.model.VKList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VkSocialCore extends SocialCore {

    @Override
    public String getTitle() {
        // The title is a translated string looked up under the social section with the key "vk".
        return PFApp.getApplication().getTranslationManager().getString(Translation.Section.social, "vk");
    }

    @Override
    public boolean isLoggedIn() {
        return VKSdk.isLoggedIn();
    }

    @Override
    public void login(Activity activity) {
        // Only the "photos" permission scope is requested; the outcome comes back through
        // onActivityResult.
        VKSdk.login(activity, "photos");
    }

    @Override
    public void logout() {
        VKSdk.logout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the login listener is notified, but the returned access token is not kept
        // here; VKSdk holds the session that isLoggedIn checks.
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                getLoginListener().onUserLoggedIn();
            }

            @Override
            public void onError(VKError error) {
                // A user cancel is reported separately from real failures; any other VK error
                // becomes a SocialLoginException built with false.
                if (error.errorCode == VKError.VK_CANCELED) {
                    getLoginListener().onUserLoginCanceled();
                } else {
                    getLoginListener().onUserLoginError(new SocialLoginException(false));
                }
            }
        });
    }

    @Override
    public void getAlbums(final OnGotAlbumsListener onGotAlbumsListener) {
        // need_covers=1 asks VK to include cover thumbnails, which fill the thumb_src used as each
        // album's icon.
        VKRequest albumsRequest = new VKRequest("photos.getAlbums", VKParameters.from("need_covers", "1"));
        albumsRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                List<SocialAlbum> albums = parseAlbumsResponse(response.json);
                onGotAlbumsListener.onGotAlbums(albums);
            }

            @Override
            public void onError(VKError error) {
                // The VK error message is passed on wrapped in a java.lang.Error, so the VK error
                // code is not passed on.
                onGotAlbumsListener.onError(new Error(error.errorMessage));
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {

            }
        });
    }


    @Override
    public void getPhotos(final String albumId, int offset, int size, int maxPreviewSize, int maxPhotoSize,
                          final OnGotPhotosListener onGotPhotosListener) {

        // Pages through an album by offset and count; for example offset 40 and size 20 request
        // the 41st to 60th photos. Only these three parameters are sent to VK.
        VKRequest photosRequest = new VKRequest("photos.get", VKParameters.from(
                "album_id", albumId,
                "offset", Integer.toString(offset),
                "count", Integer.toString(size)));

        photosRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                List<SocialPhoto> photos = parsePhotosResponse(response.json);
                onGotPhotosListener.onGotPhotos(photos);
            }

            @Override
            public void onError(VKError error) {
                onGotPhotosListener.onError(new Error(error.errorMessage));
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {

            }
        });
    }

    private List<SocialPhoto> parsePhotosResponse(JSONObject root) {
        // VKList reads the items of the response JSON into VKApiPhoto objects.
        VKList<VKApiPhoto> photosResponse = new VKList<>(root, VKApiPhoto.class);
        return convertVKPhotosToPhotos(photosResponse);
    }

    private List<SocialPhoto> convertVKPhotosToPhotos(VKList<VKApiPhoto> vkPhotos) {
        List<SocialPhoto> photos = new ArrayList<>();
        for (VKApiPhoto vkPhoto : vkPhotos) {
            // Preview candidates are listed in order of preference, the 130 field before the 75
            // field.
            String previewPath = Util.firstNotEmpty(new String[] {
                    vkPhoto.photo_130,
                    vkPhoto.photo_75});

            // The full photo prefers the largest size field and falls back through smaller ones
            // down to the 75 field.
            String photoPath = Util.firstNotEmpty(new String[] {
                    vkPhoto.photo_1280,
                    vkPhoto.photo_807,
                    vkPhoto.photo_604,
                    vkPhoto.photo_130,
                    vkPhoto.photo_75});

            // Photos with no usable preview or full path are dropped, so the list can be shorter
            // than the requested count; for example 20 requested with 3 lacking URLs gives 17.
            if (previewPath != null && photoPath != null) {
                SocialPhoto photo = new SocialPhoto(previewPath, photoPath);
                photos.add(photo);
            }
        }
        return photos;
    }

    private List<SocialAlbum> parseAlbumsResponse(JSONObject root) {
        VKList<VKApiPhotoAlbum> albumsResponse = new VKList<>(root, VKApiPhotoAlbum.class);
        return convertVKAlbumsToAlbums(albumsResponse);
    }

    private List<SocialAlbum> convertVKAlbumsToAlbums(VKList<VKApiPhotoAlbum> vkAlbums) {
        List<SocialAlbum> albums = new ArrayList<>();
        for (VKApiPhotoAlbum vkAlbum : vkAlbums) {
            // The numeric album id is turned into a String, the form getPhotos takes and sends as
            // album_id.
            String id = Integer.toString(vkAlbum.getId());
            String name = vkAlbum.title;
            String iconPath = vkAlbum.thumb_src;
            int count = vkAlbum.size;
            // Untitled albums are skipped; iconPath is not checked and may be null.
            if (name != null) {
                SocialAlbum album = new SocialAlbum(id, name, iconPath, count);
                albums.add(album);
            }
        }
        return albums;
    }
}
