/*
 * Loads images from server paths on a background AsyncTask and hands each result to the targets of
 * a PFImageLoaderRequest on the main thread. Without a cache type the image is decoded straight
 * from the network stream; with one, ImageCache is checked first, and on a miss the raw data is
 * saved to the cache and then decoded from there. loadImageToFile instead blocks its caller and
 * writes the downloaded bitmap to a PNG file. One shared instance does all of this and keeps no
 * per-request state.
 */
package com.dalnoro.android.data.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dalnoro.android.activity.common.PFImage;
import com.dalnoro.android.data.DataLoadingException;
import com.dalnoro.android.data.ImageCache;
import com.dalnoro.android.data.server.OnlineData;
import com.dalnoro.android.data.server.ServerAccessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PFImageLoader {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PFImageLoader ourInstance = new PFImageLoader();

    public static PFImageLoader getInstance() {
        return ourInstance;
    }

    private PFImageLoader() {
    }

    /**
     * Must be called on the main thread, since it starts an AsyncTask and calls the targets' start
     * hook directly. Every target gets onPFImageLoadingWillStart first, then exactly one of
     * finished or failed; the target list is read again when the result arrives.
     */
    public void executeRequest(final PFImageLoaderRequest request)
    {
        for (PFImageLoaderTarget target : request.getTargets())
            target.onPFImageLoadingWillStart();

        loadPFImage(request.getPath(), request.isUsingCache(), request.getCacheType(), new ImageLoaderCallback() {
            @Override
            public void onImageLoaded(PFImage pfImage) {
                for (PFImageLoaderTarget target : request.getTargets())
                    target.onPFImageLoadingFinished(pfImage);
            }

            @Override
            public void onImageLoadingFailed() {
                for (PFImageLoaderTarget target : request.getTargets())
                    target.onPFImageLoadingFailed();
            }
        });
    }

    /**
     * doInBackground does all network, cache and decode work, and onPostExecute turns a null
     * result into onImageLoadingFailed.
     */
    private void loadPFImage(final String path, final boolean usingCache, final ImageCache.Type cacheType, final ImageLoaderCallback callback)
    {
        new AsyncTask<Void,Void, PFImage>()
        {
            @Override
            protected PFImage doInBackground(Void... params) {
                // Without a cache, the network stream is decoded on every call, and a
                // DataLoadingException becomes a null result.
                if(!usingCache) {
                    try {
                        return downloadPFImage(path);
                    } catch (DataLoadingException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                else {
                    // A cache hit returns at once without touching the network.
                    PFImage pfImage = loadPFImageFromCache(path, cacheType);
                    if(pfImage != null)
                        return pfImage;

                    try {
                        downloadDataToCache(path, cacheType);
                    }
                    catch (DataLoadingException e)
                    {
                        e.printStackTrace();
                        return null;
                    }
                    // When downloadDataToCache returned early because the server had no data, this
                    // second lookup is the last chance of an image, and a miss again gives null
                    // and a failed request.
                    return loadPFImageFromCache(path, cacheType);
                }
            }

            @Override
            protected void onPostExecute(PFImage pfImage) {
                if(pfImage != null)
                    callback.onImageLoaded(pfImage);
                else
                    callback.onImageLoadingFailed();
            }
        }.execute();
    }


    /**
     * Blocking network and file I/O, so it must run off the main thread. Output is always PNG; the
     * quality value 100 is ignored for this lossless format. Data that is no image throws
     * DataLoadingException, and no file is written.
     */
    public void loadImageToFile(String urlPath, File filePath) throws DataLoadingException
    {
        Bitmap bitmap = downloadImage(urlPath);
        if (bitmap == null)
            throw new DataLoadingException("No image at " + urlPath);
        writeImageToFile(bitmap, filePath);
    }

    /**
     * Errors while opening or writing the file are printed, not rethrown, so loadImageToFile
     * cannot tell a failed write from a good one; the stream is closed in finally either way.
     */
    private void writeImageToFile(Bitmap bitmap, File filePath)
    {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the server gives no data or when decoding throws IOException; the input
     * stream is closed in finally in both cases.
     */
    private PFImage downloadPFImage(String urlPath) throws DataLoadingException
    {
        OnlineData onlineData = ServerAccessor.getInstance().getOnlineDataForPath(urlPath);
        if(onlineData == null)
            return null;
        PFImage pfImage = null;

        try
        {
            pfImage = PFImage.decodeStream(onlineData.getInputStream());
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try {
                onlineData.getInputStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return pfImage;
    }

    /**
     * Stores the raw downloaded bytes rather than a decoded image, so the caller decodes them from
     * the cache afterwards. When the server has no data this returns silently, and an IOException
     * while saving is printed, not thrown.
     */
    private void downloadDataToCache(String urlPath, ImageCache.Type cacheType) throws DataLoadingException
    {
        OnlineData onlineData = ServerAccessor.getInstance().getOnlineDataForPath(urlPath);
        if(onlineData == null)
            return;

        try {
            ImageCache.getInstance().saveDataFromPath(onlineData.getInputStream(), cacheType, urlPath);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try {
                onlineData.getInputStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns null on a cache miss or when decoding throws IOException.
     */
    private PFImage loadPFImageFromCache(String path, ImageCache.Type cacheType)
    {
        InputStream inputStream = ImageCache.getInstance().getStreamForPath(path, cacheType);
        if(inputStream == null)
            return null;

        PFImage pfImage = null;
        try {
            pfImage = PFImage.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pfImage;
    }

    /**
     * BitmapFactory.decodeStream gives null for bytes it cannot decode, and loadImageToFile turns
     * that into an exception, just as it does for a missing response.
     */
    private Bitmap downloadImage(String urlPath) throws DataLoadingException
    {
        OnlineData onlineData = ServerAccessor.getInstance().getOnlineDataForPath(urlPath);
        if(onlineData == null)
            return null;

        Bitmap bitmap = BitmapFactory.decodeStream(onlineData.getInputStream());
        try {
            onlineData.getInputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Each loadPFImage call reports exactly one of these, on the main thread; onImageLoaded never
     * receives null.
     */
    public static interface ImageLoaderCallback
    {
        public void onImageLoaded(PFImage pfImage);
        public void onImageLoadingFailed();
    }
}
