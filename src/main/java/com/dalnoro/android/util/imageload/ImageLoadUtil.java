/*
 * Helpers for cached image files: checking that a file decodes to a non-empty image, decoding it
 * downsampled by a power of two, cutting a centered square, and turning a URL or path into a cache
 * file name. getSquareBitmap builds on decodeFile, so squares are cut from the already downsampled
 * bitmap.
 */
package com.dalnoro.android.util.imageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoadUtil {
    public static boolean isCorrectImageFromFile(File file) {
        boolean res = true;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only bounds are decoded, so no pixel memory is used. A file that is not an image leaves
        // the sizes non-positive and fails the final test.
        opts.inJustDecodeBounds = true;
        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            BitmapFactory.decodeStream(is, null, opts);
        } catch (FileNotFoundException e) {
            res = false;
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException ignore) {
            }
        }
        return res && opts.outWidth > 0 && opts.outHeight > 0;
    }

    public static Bitmap getSquareBitmap(String path, int width, int height) {
        Bitmap bmp = null;
        try {
            bmp = decodeFile(new File(path));
            if (bmp != null) {
                int size;
                // For example, a 200x150 bitmap asked for 100x120 gives size 100 and offsets 50
                // and 25. A request of 0x0 gives size 150 and offsets 25 and 0.
                if (width > 0 && height > 0 && Math.min(bmp.getWidth(), bmp.getHeight()) >= Math.min(width, height)) {
                    size = Math.min(width, height);
                } else {
                    size = Math.min(bmp.getWidth(), bmp.getHeight());
                }
                int x = (bmp.getWidth() - size) / 2;
                int y = (bmp.getHeight() - size) / 2;
                bmp = Bitmap.createBitmap(bmp, x, y, size, size);
            }
        } catch (OutOfMemoryError ignore) {
        }

        return bmp;
    }

    public static String getFileNameForPath(final String path) {
        final StringBuilder buff = new StringBuilder();
        // Only letters and digits are kept, so paths differing only in punctuation share a name.
        // The result is cut to 252 characters.
        for (int i = 0; i < path.length(); i++) {
            if (Character.isLetterOrDigit(path.charAt(i))) buff.append(path.charAt(i));
        }
        final String NAME_SUFFIX = ".img";
        final StringBuilder fileName;
        final int NAME_MAX_LENGTH = 256;
        final int terminalMaxLength = NAME_MAX_LENGTH - NAME_SUFFIX.length();

        if (buff.toString().length() > terminalMaxLength) {
            fileName = new StringBuilder(buff.toString().substring(0, terminalMaxLength));
        } else {
            fileName = new StringBuilder(buff.toString());
        }
        return fileName.toString();
    }

    public static Bitmap decodeFile(File file) {
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            InputStream is = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(is, null, o);
            } finally {
                Util.closeQuietly(is);
            }

            // find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 78;
            int width_tmp = o.outWidth
                    , height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                // Each pass doubles the sample size while halving again stays at or above 78 on
                // both sides. For example, 1000x600 passes at scales 1 and 2, then stops at 4
                // (125x75), decoding about 250x150. An undecodable file stops at scale 1.
                if (width_tmp / 2 / scale < REQUIRED_SIZE
                        || height_tmp / 2 / scale < REQUIRED_SIZE) {
                    break;
                }
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            return BitmapFactory.decodeFile(file.getPath(), o2);

        } catch (FileNotFoundException e) {
            // A missing file is logged and an out-of-memory error is swallowed; both cases return
            // null.
            Logger.error(e.getMessage(), e);
        } catch (OutOfMemoryError e) {
        }
        return null;
    }
}
