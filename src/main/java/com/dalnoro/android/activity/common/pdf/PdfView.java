/*
 * Pages through a PDF file with a ViewPager holding one PdfPageView per page, plus a
 * "current/total" indicator at the bottom center. A SyncedPdfRenderer is opened for the current
 * file when the view attaches to a window and closed when it detaches. setPdfFile reopens it
 * immediately only while the view is attached. The adapter takes its page count from the renderer
 * and reports every item as changed, so each notifyDataSetChanged after a renderer swap rebuilds
 * the pages against the new renderer. The indicator stays hidden until its text is first set.
 */
package com.dalnoro.android.activity.common.pdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalnoro.android.R;
import com.dalnoro.android.util.Util;

import java.io.File;
import java.io.IOException;

public class PdfView extends RelativeLayout {

    private ViewPager pager;

    private SyncedPdfRenderer pdfRenderer;
    private File pdfFile;
    private TextView pageIndicator;

    public PdfView(Context context) {
        super(context);
        createSubviews();
    }

    public PdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createSubviews();
    }

    /**
     * While detached, only the file is stored and onAttachedToWindow opens it later; while
     * attached, the pager jumps back to the first page and the indicator reads "1/N".
     */
    public void setPdfFile(File browseFile) throws IOException {
        pdfFile = browseFile;
        if(getWindowId() != null) {
            restartRenderer();
            pager.getAdapter().notifyDataSetChanged();
            pager.setCurrentItem(0, false);
            setPageIndicatorText(1);
        }
    }

    /**
     * The old renderer is closed before a new one opens; the field only changes once the new file
     * opened without an exception.
     */
    public void restartRenderer() throws IOException {
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
        if (pdfFile != null) {
            pdfRenderer = new SyncedPdfRenderer(pdfFile);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            restartRenderer();
        } catch (IOException e) {
            // An open failure is only printed, and the adapter then counts pages from whatever
            // renderer the field holds.
            e.printStackTrace();
        }
        // The page count comes with the renderer opened here, so the adapter re-queries getCount.
        pager.getAdapter().notifyDataSetChanged();
        // Without a renderer the indicator is left untouched, so on first attach it stays hidden.
        if (pdfRenderer != null) {
            setPageIndicatorText(pager.getCurrentItem() + 1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(pdfRenderer != null)
            pdfRenderer.close();
        // Closed, so restartRenderer must not close it a second time.
        pdfRenderer = null;
    }

    private void createSubviews() {
        ViewPager pager = new ViewPager(getContext());
        pager.addOnPageChangeListener(new OnPageChangeListener());
        pager.setAdapter(new PdfViewPageAdapter());

        // The pager fills the layout; the indicator is added after it, so it draws on top of the
        // pages.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.pager = pager;

        TextView pageIndicator = new TextView(getContext());
        pageIndicator.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.page_indicator_background));
        pageIndicator.setTextColor(getContext().getResources().getColor(R.color.white));
        // Adds 15dp of horizontal and 2dp of vertical padding, converted to pixels, plus a 10dp
        // bottom margin below.
        pageIndicator.setPadding(Util.getPxFromDip(15), Util.getPxFromDip(2), Util.getPxFromDip(15), Util.getPxFromDip(2));
        pageIndicator.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, Util.getPxFromDip(10));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(pageIndicator, params);
        this.pageIndicator = pageIndicator;
    }

    private void setPageIndicatorText(int pageIndex) {
        // Callers pass a 1-based page, e.g. 3 in a 12-page file shows "3/12".
        pageIndicator.setText(pageIndex + "/" + pager.getAdapter().getCount());
        pageIndicator.setVisibility(View.VISIBLE);
    }

    private class PdfViewPageAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is itself the key object returned by instantiateItem.
            return view.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages keep the renderer they were made with, so a new renderer makes every page again.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page keeps the renderer that is current when it is created.
            PdfPageView pageView = new PdfPageView(getContext(), position, pdfRenderer);
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Zero pages while no renderer is open, so the pager stays empty.
            return pdfRenderer != null ? pdfRenderer.getPageCount() : 0;
        }
    }

    private class OnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            setPageIndicatorText(position + 1);
        }
    }
}
