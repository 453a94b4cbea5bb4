/*
 * Shows one PDF page as a bitmap inside a zoomable PFScrollView inflated from the pdfview_page
 * layout. Every size change starts an AsyncTask that captures the view size on the main thread,
 * renders the page through the shared SyncedPdfRenderer at that size in the background, and then
 * shows the result. Once the bitmap arrives, the activity indicator is hidden and the zoom is set
 * so the whole page fits, with room to zoom in three times further.
 */
package com.dalnoro.android.activity.common.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.PFScrollView;

public class PdfPageView extends FrameLayout {

    private ImageView imageView;
    private PFScrollView scrollView;
    private View activityIndicator;

    private int pageNumber;
    private SyncedPdfRenderer pdfRenderer;

    public PdfPageView(Context context, int pageNumber, SyncedPdfRenderer pdfRenderer) {
        super(context);
        this.pageNumber = pageNumber;
        this.pdfRenderer = pdfRenderer;
        initSubviews();
    }

    private void initSubviews() {
        inflate(getContext(), R.layout.pdfview_page, this);
        imageView = (ImageView) findViewById(R.id.imageView);
        scrollView = (PFScrollView) findViewById(R.id.scrollView);
        activityIndicator = findViewById(R.id.activityIndicator);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout pass delivers the first nonzero size, so that is also where the initial
        // render starts.
        rerenderPage();
    }

    private void rerenderPage() {
        new AsyncTask<Void, Void, Bitmap> () {
            int viewWidth;
            int viewHeight;

            @Override
            protected void onPreExecute() {
                // The size is read in onPreExecute, on the main thread, so doInBackground never
                // touches view state.
                viewWidth = getWidth();
                viewHeight = getHeight();
                activityIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                // With a zero size nothing is rendered; onPostExecute then returns early and the
                // indicator stays visible.
                if(viewHeight == 0 || viewWidth == 0)
                    return null;

                return pdfRenderer.renderPage(pageNumber, viewWidth, viewHeight);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if(bitmap == null)
                    return;

                imageView.setImageBitmap(bitmap);
                activityIndicator.setVisibility(View.GONE);

                // Fits the whole page in the view, e.g. a 1000x800 scroll view and a 500x800
                // bitmap give min(2.0, 1.0) = 1.0, and the max scale becomes 3.0.
                float minScale = Math.min((float) scrollView.getWidth() / bitmap.getWidth(),
                        (float) scrollView.getHeight() / bitmap.getHeight());
                scrollView.setMinScale(minScale);
                scrollView.setMaxScale(minScale * 3);
                scrollView.setScale(minScale);
            }
        }.execute();
    }
}
