/*
 * Decodes images into bitmaps scaled down to a size limit, and draws a cheap blur. The Uri
 * overload opens a read-only descriptor through the ContentResolver, delegates to the
 * FileDescriptor overload and then closes it. That overload reads the image bounds first and then
 * decodes with a sample size derived from them. blurBitmap stacks shifted, semi-transparent copies
 * of the source onto a new bitmap.
 */
package com.dalnoro.android.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.dalnoro.android.util.exceptions.PFException;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtil {

    public static Bitmap loadBitmap(ContentResolver contentResolver, Uri uri, int maxSize) throws PFException {
        ParcelFileDescriptor parcelFileDescriptor;

        try {
            parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");

        } catch (FileNotFoundException e) {

            throw new PFException("Can't open file " + uri, e);

        }

        if (parcelFileDescriptor == null) {
            throw new PFException();
        }

        Bitmap bitmap = loadBitmap(parcelFileDescriptor.getFileDescriptor(), maxSize);

        try {
            parcelFileDescriptor.close();

        } catch (IOException e) {
            throw new PFException();
        }

        return bitmap;
    }

    public static Bitmap loadBitmap(FileDescriptor fileDescriptor, int maxSize) throws PFException {

        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize should be > 0");
        }

        byte[] decodeBuffer = new byte[16 * 1024];

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only width and height without allocating pixels; a failed decode
        // leaves them at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
            throw new PFException("Image can't be decoded (" + fileDescriptor + "). Options are:"
                    + "cancel " + options.mCancel + " width " + options.outWidth);
        }

        int max = Math.max(options.outWidth, options.outHeight);
        // For a 4000x3000 image with maxSize 1024, max is 4000 and 4000/1024 = 3.906, which rounds
        // up to 4 before Util.getMaxPowOf2 turns it into the sample size.
        int inSampleSize = (int) Math.ceil((float) max / maxSize);

        options.inTempStorage = decodeBuffer;
        options.inJustDecodeBounds = false;
        options.inSampleSize = Util.getMaxPowOf2(inSampleSize);
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        System.gc();

        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    public static Bitmap blurBitmap(Bitmap bmp) {
        final int radius = 12;

        Paint paint = new Paint();

        Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        paint.setAlpha(180);
        canvas.drawBitmap(bmp, 0, 0, paint);

        // Offsets step by 2 from -12 to 10 on each axis, and only those inside the radius circle
        // are drawn.
        for (int x = -radius; x < radius; x=x+2)
        {
            for (int y = -radius; y < radius; y=y+2)
            {
                int d2 = x * x + y * y;

                if (d2 <= radius * radius)
                {
                    // Integer division happens before doubling. Offset (2,0) gives d2 = 4, 144/5 =
                    // 28, alpha 56; offset (-12,0) gives d2 = 144, 144/145 = 0, so edge copies are
                    // invisible.
                    paint.setAlpha(radius * radius / (d2 + 1) * 2 );
                    canvas.drawBitmap(bmp, x, y, paint);
                }
            }
        }

        return result;
    }

}
