/*
 * Implements the social backend on the Facebook Android SDK. login registers a callback on the
 * CallbackManager and starts the read-permission flow; the host Activity must forward its results
 * to onActivityResult, which hands them to that manager so the callback can report success, cancel
 * or error to the login listener. getAlbums and getPhotos send asynchronous Graph API requests
 * with the current access token and parse the JSON data array in their callbacks, skipping entries
 * that fail to parse. For each photo, parsePhoto chooses one preview and one full image among the
 * renditions returned.
 */
package com.dalnoro.android.activity.social.core.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dalnoro.android.PFApp;
import com.dalnoro.android.activity.social.core.SocialCore;
import com.dalnoro.android.activity.social.core.common.SocialLoginException;
import com.dalnoro.android.activity.social.core.common.models.SocialAlbum;
import com.dalnoro.android.activity.social.core.common.models.SocialPhoto;
import com.dalnoro.android.data.model.Translation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbSocialCore extends SocialCore {

    /**
     * Created once per instance and reused by every login call; it links onActivityResult to the
     * registered FacebookCallback.
     */
    private CallbackManager callbackManager;


    public FbSocialCore()
    {
        callbackManager = CallbackManager.Factory.create();
    }


    @Override
    public String getTitle() {
        return PFApp.getApplication().getTranslationManager().getString(Translation.Section.social, "facebook");
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in here just means the SDK holds a current access token.
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public void login(Activity activity) {
        final LoginManager loginMgr = LoginManager.getInstance();

        // Each login registers the callback again on the same manager; the callbacks call
        // getLoginListener() directly, so a listener must be registered before login.
        loginMgr.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getLoginListener().onUserLoggedIn();
            }

            @Override
            public void onCancel() {
                getLoginListener().onUserLoginCanceled();
            }

            @Override
            public void onError(FacebookException exception) {
                if (exception instanceof FacebookAuthorizationException &&
                    AccessToken.getCurrentAccessToken() != null) // authorization error while a token exists: worth trying again
                {
                    getLoginListener().onUserLoginError(new SocialLoginException(true));
                }
                else
                {
                    // Any other error wraps the SDK exception, leaving the retry hint false.
                    getLoginListener().onUserLoginError(new SocialLoginException(exception));
                }

            }
        });

        Collection<String> permissions = Arrays.asList("public_profile", "user_photos");
        loginMgr.logInWithReadPermissions(activity, permissions);
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the FacebookCallback registered in login is never called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void getAlbums(final OnGotAlbumsListener onGotAlbumsListener) {
        // The callback runs when the response arrives and reports either the parsed album list or
        // the Graph error message.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "me/albums",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        if (graphResponse.getError() == null)
                        {
                            JSONObject jsonObject = graphResponse.getJSONObject();
                            List<SocialAlbum> albums = parseAlbumsResponse(jsonObject);
                            onGotAlbumsListener.onGotAlbums(albums);
                        }
                        else
                        {
                            onGotAlbumsListener.onError(new Error(graphResponse.getError().getErrorMessage()));
                        }
                    }
                }
        );
        Bundle params = new Bundle();
        // Limits the response to the fields parseAlbum reads, with the cover's picture nested
        // inside each album object.
        params.putString("fields", "id,name,cover_photo{picture},count");
        request.setParameters(params);

        request.executeAsync();
    }

    @NonNull
    private List<SocialAlbum> parseAlbumsResponse(JSONObject jsonObject) {
        // Returns an empty list, never null, when data is missing; an album that fails to parse is
        // logged and skipped so the rest still come through.
        List<SocialAlbum> albums = new ArrayList<>();
        JSONArray dataArray = null;

        try {
            dataArray = jsonObject.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (dataArray != null) {
            for (int i = 0; i < dataArray.length(); i++) {
                try {
                    JSONObject albumObject = (JSONObject) dataArray.get(i);

                    SocialAlbum album = parseAlbum(albumObject);
                    albums.add(album);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return albums;
    }

    @NonNull
    private SocialAlbum parseAlbum(JSONObject albumObject) throws JSONException {
        // id and name are required, so a missing one throws and the caller skips the album; cover
        // and count are optional and stay null when absent or malformed.
        String albumId = albumObject.getString("id");
        String albumName = albumObject.getString("name");
        String iconPath = null;
        Integer photoCount = null;
        try {            JSONObject coverPhotoObject = albumObject.getJSONObject("cover_photo");
            iconPath = parseCoverPhoto(coverPhotoObject);
        } catch (JSONException e) {
        }

        try {
             photoCount = albumObject.getInt("count");
        } catch (JSONException e) {}

        return new SocialAlbum(albumId, albumName, iconPath, photoCount);
    }


    private String parseCoverPhoto(JSONObject coverPhotoObject) throws JSONException {
        return coverPhotoObject.getString("picture");
    }



    @Override
    public void getPhotos(String albumId, int offset, int size, final int maxPreviewSize, final int maxPhotoSize, final OnGotPhotosListener onGotPhotosListener) {
        // Fetches one page of the album: limit is size and offset is the index of the first photo,
        // so offset 40 and size 20 asks for photos 40 to 59.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                albumId + "/photos",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        if (graphResponse.getError() == null)
                        {
                            JSONObject jsonObject = graphResponse.getJSONObject();
                            List<SocialPhoto> photos = parsePhotosResponse(jsonObject, maxPreviewSize, maxPhotoSize);
                            onGotPhotosListener.onGotPhotos(photos);
                        }
                        else
                        {
                            onGotPhotosListener.onError(new Error(graphResponse.getError().getErrorMessage()));
                        }
                    }
                }
        );
        Bundle params = new Bundle();
        // Only the images list is requested; each entry is one rendition with its source URL,
        // width and height.
        params.putString("fields", "images");
        params.putString("limit", Integer.toString(size));
        params.putString("offset", Integer.toString(offset));
        request.setParameters(params);

        request.executeAsync();
    }

    @NonNull
    private List<SocialPhoto> parsePhotosResponse(JSONObject jsonObject, int maxPreviewSize, int maxPhotoSize) {
        List<SocialPhoto> photos = new ArrayList<>();
        JSONArray dataArray = null;

        try {
            dataArray = jsonObject.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (dataArray != null) {
            // Catches any Exception, so a non-object entry or a photo for which parsePhoto finds
            // no fitting size is skipped rather than failing the page.
            for (int i = 0; i < dataArray.length(); i++) {
                try {
                    JSONObject photoObject = (JSONObject) dataArray.get(i);

                    SocialPhoto photo = parsePhoto(photoObject, maxPreviewSize, maxPhotoSize);
                    photos.add(photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return photos;
    }

    @NonNull
    private SocialPhoto parsePhoto(JSONObject jsonObject, int maxPreviewSize, int maxPhotoSize) throws Exception {

        JSONArray imagesArray = jsonObject.getJSONArray("images");

        List<ImageInfo> imagesInfo = new ArrayList<>();
        
        // Image entries missing source, width or height are logged and left out of the candidates.
        for (int i = 0; i < imagesArray.length(); i ++)
        {
            try {
                JSONObject imageObject = (JSONObject) imagesArray.get(i);

                ImageInfo imageInfo = parseImageInfo(imageObject);
                imagesInfo.add(imageInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }                
        }

        // One pass picks three candidates by longer side: the largest strictly under
        // maxPreviewSize, the largest strictly under maxPhotoSize, and the smallest overall. With
        // sizes 1200, 600 and 130 and limits 300 and 1000, the preview is 130 and the photo 600.
        ImageInfo previewImage = null;
        ImageInfo photoImage = null;
        ImageInfo minSizeImage = null;
        for (ImageInfo curImage : imagesInfo)
        {
            if (curImage.getSize() < maxPreviewSize) {
                if (previewImage == null || previewImage.getSize() < curImage.getSize()) {
                    previewImage = curImage;
                }
            }

            if (curImage.getSize() < maxPhotoSize) {
                if (photoImage == null || photoImage.getSize() < curImage.getSize()) {
                    photoImage = curImage;
                }
            }

            if (minSizeImage == null || minSizeImage.getSize() > curImage.getSize()) {
                minSizeImage = curImage;
            }
        }

        // If every image is at least maxPreviewSize, the smallest one becomes the preview, so a
        // preview exists whenever any image parsed.
        if (previewImage == null)
        {
            previewImage = minSizeImage; // fallback
        }

        // The full image has no fallback: with the same sizes and a maxPhotoSize of 100,
        // photoImage stays null and the photo is rejected, as it is when no image parsed.
        if (previewImage != null && photoImage != null)
        {
            return new SocialPhoto(
                    previewImage.getPath(),
                    photoImage.getPath()
            );
        }
        else
        {
            throw new Exception("Can't find image size");
        }
    }

    private ImageInfo parseImageInfo(JSONObject imageObject) throws JSONException {
        String path = imageObject.getString("source");
        int width = imageObject.getInt("width");
        int height = imageObject.getInt("height");

        // Size is the longer side, so a 900x1200 portrait and a 1200x900 landscape both count as
        // 1200.
        int size = Math.max(width, height);
        return new ImageInfo(path, size);
    }
    
    
    /**
     * One candidate rendition: its URL and its longer side in pixels.
     */
    private static class ImageInfo
    {
        private String path;
        private int size;        
        
        public ImageInfo(String path, int size)
        {
            this.path = path;
            this.size = size;
        }
        
        public String getPath()
        {
            return this.path;
        }
        
        public int getSize()
        {
            return this.size;
        }
    }
}
