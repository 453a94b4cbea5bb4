/*
 * Wraps Android's PdfRenderer for one file opened read-only, and renders a page into a bitmap that
 * fits a given view size while keeping the page's aspect ratio. renderPage is synchronized because
 * PdfRenderer allows only one open page at a time, and PdfPageView calls it from several
 * background tasks sharing one instance.
 */
package com.dalnoro.android.activity.common.pdf;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class SyncedPdfRenderer {

    private PdfRenderer renderer;

    public SyncedPdfRenderer(File pdfFile) throws IOException{
        // Once the renderer is built it owns this descriptor and closes it in close().
        ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            renderer = new PdfRenderer(fileDescriptor);
        } catch (IOException e) {
            // A file that is no PDF leaves the descriptor open, since no renderer took it.
            fileDescriptor.close();
            throw e;
        }
    }

    public int getPageCount() {
        return renderer.getPageCount();
    }

    public synchronized Bitmap renderPage(int index, int viewWidth, int viewHeight) {
        PdfRenderer.Page p = renderer.openPage(index);
        int bitmapWidth, bitmapHeight;
        // E.g. a 1000x800 view (1.25) and a 600x800 page (0.75): the view is wider, so the bitmap
        // is 800*600/800 = 600 wide by 800 high.
        if((float)viewWidth / viewHeight > (float)p.getWidth() / p.getHeight()) {
            // viewFrame is wider than page
            bitmapWidth = (int)((float)viewHeight * p.getWidth() / p.getHeight());
            bitmapHeight = viewHeight;
        }
        else {
            // viewFrame is taller than page
            bitmapWidth = viewWidth;
            bitmapHeight = (int)((float) viewWidth * p.getHeight() / p.getWidth());
        }
        Bitmap b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        p.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // The page is closed before returning so the next renderPage call can open another one.
        p.close();

        return b;
    }

    public void close() {
        renderer.close();
    }
}
