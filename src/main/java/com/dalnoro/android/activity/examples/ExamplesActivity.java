/*
 * Full-screen pager for browsing effect example images, opened with a list of examples and a
 * starting index in its intent extras. Each page is inflated on demand, shows a progress
 * indicator, and loads its image through the shared image loader using the EXAMPLE cache. When the
 * load finishes, the image goes into a zoomable scroll view scaled to fit. If the load fails, only
 * the indicator is hidden. The Up button finishes the activity.
 */
package com.dalnoro.android.activity.examples;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.PFBaseActivity;
import com.dalnoro.android.activity.common.PFImage;
import com.dalnoro.android.activity.common.PFImageView;
import com.dalnoro.android.activity.common.PFScrollView;
import com.dalnoro.android.data.ImageCache;
import com.dalnoro.android.data.imageloader.PFImageLoader;
import com.dalnoro.android.data.imageloader.PFImageLoaderRequest;
import com.dalnoro.android.data.imageloader.PFImageLoaderTarget;
import com.dalnoro.android.data.model.EffectExample;

import java.util.ArrayList;

public class ExamplesActivity extends PFBaseActivity {
    /**
     * Intent extra key for the ArrayList of parcelable EffectExample objects to show.
     */
    public final static String EXAMPLES = "examples";
    /**
     * Intent extra key for the page to open first; when it is absent, the first page opens.
     */
    public final static String SELECTED = "selected";

    private ViewPager viewPager;
    /**
     * Read once in onCreate; the pager adapter uses it as its page source.
     */
    private ArrayList<EffectExample> examples;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        examples = getIntent().getParcelableArrayListExtra(EXAMPLES);
        int selected = getIntent().getIntExtra(SELECTED, 0);

        setContentView(R.layout.examples_activity);

        requestPortraitForPhone();

        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Examples");

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        viewPager.setAdapter(new ExamplesPagerAdapter());

        // Must come after setAdapter, because the pager can only move to a page its adapter
        // provides.
        viewPager.setCurrentItem(selected);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
            break;
        }
        // Every menu item is reported as handled, including items not matched above.
        return true;
    }

    /**
     * The pager creates and drops pages as the user swipes, and each page's view serves as its own
     * key object.
     */
    class ExamplesPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final EffectExample example = examples.get(position);

            // Inflated without a parent, then added to the container further down.
            final View pageView = View.inflate(ExamplesActivity.this , R.layout.examples_page, null);

            final PFImageView imageView = (PFImageView) pageView.findViewById(R.id.imageView);

            final PFScrollView scrollView = (PFScrollView) pageView.findViewById(R.id.scrollView);

            final View activityIndicator = pageView.findViewById(R.id.activityIndicator);

            // Stays visible until the load callback hides it, on success or on failure.
            activityIndicator.setVisibility(View.VISIBLE);

            PFImageLoaderRequest request = new PFImageLoaderRequest.Builder(example.getImagePath())
                    .usingCacheType(ImageCache.Type.EXAMPLE)
                    .addTarget(new PFImageLoaderTarget() {
                        @Override
                        public void onPFImageLoadingWillStart() {}

                        @Override
                        public void onPFImageLoadingFinished(PFImage image) {

                            imageView.setImage(image);

                            activityIndicator.setVisibility(View.GONE);

                            // Fit the whole image: the smaller of the two axis ratios wins. For
                            // example, a 1080x1920 view and a 2160x2160 image give scaleX 0.5 and
                            // scaleY about 0.89, so the minimum and starting scale is 0.5 and the
                            // maximum is 1.5.
                            float scaleX = (float)scrollView.getWidth() / image.getWidth();
                            float scaleY = (float)scrollView.getHeight() / image.getHeight();

                            float minScale = Math.min(scaleX, scaleY);

                            scrollView.setMinScale(minScale);
                            // Zoom is capped at three times the fitted scale.
                            scrollView.setMaxScale(3 * minScale);
                            scrollView.setScale(minScale);
                        }

                        @Override
                        public void onPFImageLoadingFailed() {
                            activityIndicator.setVisibility(View.GONE);
                        }
                    })
                    .build();
            PFImageLoader.getInstance().executeRequest(request);

            container.addView(pageView);

            // Returned as the key that isViewFromObject and destroyItem later receive.
            return pageView;
        }

        @Override
        public int getCount() {
            return examples.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the key.
            container.removeView((View)object);
        }
    }
}
