/*
 * Shows one album's photos in a grid, loading them in batches as the user scrolls near the end,
 * and returns the tapped photo's path as the result URI. onCreate reads the album id, size and
 * name from the extras, picks the SocialCore and asks for the first batch. Each request starts at
 * the adapter's current item count. The photos listener appends each batch to the shared photos
 * list, hands that list to the adapter, and lets the scroll listener ask for more only while fewer
 * than albumSize photos are held. The scroll listener's isLoading flag blocks a new request until
 * onLoadingFinished is called.
 */
package com.dalnoro.android.activity.social;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.PFBaseActivity;
import com.dalnoro.android.activity.social.core.SocialCore;
import com.dalnoro.android.activity.social.core.SocialCoreFactory;
import com.dalnoro.android.activity.social.core.common.adapters.SocialPhotoAdapter;
import com.dalnoro.android.activity.social.core.common.models.SocialPhoto;
import com.dalnoro.android.data.model.Translation;
import com.dalnoro.android.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SocialPhotoListActivity extends PFBaseActivity {
    public static final String ALBUM_ID = "ALBUM_ID";
    public static final String ALBUM_NAME = "ALBUM_NAME";
    public static final String ALBUM_SIZE = "ALBUM_SIZE";
    public static final String SOCIAL_TYPE = "SOCIAL_TYPE";

    /**
     * Passed to getPhotos as the full and preview size limits; LOAD_MORE_BATCH_SIZE is the number
     * of photos asked for per request.
     */
    private static int PHOTO_MAX_SIZE = 1200;
    private static int PHOTO_PREVIEW_MAX_SIZE = 300;
    private static int LOAD_MORE_BATCH_SIZE = 10;

    private View activityIndicator;
    private TextView emptyView;
    private RecyclerView recyclerView;

    private SocialCore core;
    private String albumId;
    private int albumSize;

    /**
     * Collects every batch received so far; after each batch this list is handed to the adapter.
     */
    private List<SocialPhoto> photos = new ArrayList<SocialPhoto>();
    private SocialPhotoAdapter adapter;
    private LoadMoreOnScrollListener scrollListener;

    private boolean loadingMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras. A missing ALBUM_SIZE becomes 0, which stops
        // paging after the first batch.
        albumId = getIntent().getExtras().getString(ALBUM_ID);
        albumSize = getIntent().getExtras().getInt(ALBUM_SIZE, 0);
        String name = getIntent().getExtras().getString(ALBUM_NAME);
        setContentView(R.layout.social_photo_list_activity);
        requestPortraitForPhone();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(name);
        int socialType = getIntent().getIntExtra(SOCIAL_TYPE, SocialCoreFactory.SocialType.Facebook);
        core = SocialCoreFactory.getCore(socialType);
        activityIndicator = findViewById(R.id.activityIndicator);
        emptyView = (TextView) findViewById(R.id.emptyView);
        emptyView.setText(PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "no_photos"));

        adapter = new SocialPhotoAdapter(this, Collections.<SocialPhoto>emptyList());
        adapter.setOnItemClickListener(new OnItemClickListener());
        scrollListener = new LoadMoreOnScrollListener();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Six columns on tablets, three otherwise. GridLayoutManager is a LinearLayoutManager,
        // which the cast in onScrolled depends on.
        recyclerView.setLayoutManager(new GridLayoutManager(this, isTablet() ? 6 : 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        setLoadingModeEnabled(true);
        // allowLoadMore starts false, so until this first batch arrives, scrolling triggers no
        // further request.
        loadMore();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        core.onActivityResult(requestCode, resultCode, data);
    }

    private void setLoadingModeEnabled(boolean loadingMode) {
        this.loadingMode = loadingMode;
        updateSubviewsVisibility();
    }

    private void updateSubviewsVisibility() {
        activityIndicator.setVisibility(loadingMode ? View.VISIBLE : View.GONE);
        // The grid shows only when loading is done and it holds items. Otherwise, once loading is
        // done, the "no photos" text shows.
        recyclerView.setVisibility(!loadingMode && adapter.getItemCount() != 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(!loadingMode && adapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
    }

    private void loadMore() {
        // The offset is the number of photos already shown; for example, after two batches of 10
        // the next request starts at 20.
        core.getPhotos(albumId, adapter.getItemCount(), LOAD_MORE_BATCH_SIZE, PHOTO_PREVIEW_MAX_SIZE, PHOTO_MAX_SIZE, new SocialPhotoListActivityOnGotPhotosListener());
    }

    // CLASSES
    class SocialPhotoListActivityOnGotPhotosListener implements SocialCore.OnGotPhotosListener {
        @Override
        public void onGotPhotos(List<SocialPhoto> newPhotos) {
            photos.addAll(newPhotos);
            scrollListener.onLoadingFinished();
            // With albumSize 25, paging stays allowed after 10 and 20 photos and stops once the
            // third batch brings the total to 25.
            scrollListener.setAllowLoadMore(photos.size() < albumSize);
            adapter.setList(photos);
            // Called after setList so the visibility check sees the new item count.
            setLoadingModeEnabled(false);
        }

        @Override
        public void onError(Error e) {
            String message = e.getLocalizedMessage() != null
                    ? e.getLocalizedMessage()
                    : PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "unknown");
            Util.showErrorAlert(SocialPhotoListActivity.this, message, new Util.FinishOnCloseListener(SocialPhotoListActivity.this));
        }
    }

    class LoadMoreOnScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Set from the photos listener after each batch; while false, scrolling requests nothing.
         */
        private boolean allowLoadMore;
        /**
         * True from when a request starts until its batch arrives, so repeated scroll events don't
         * start duplicate requests.
         */
        private boolean isLoading;

        public void setAllowLoadMore(boolean allowLoadMore) {
            this.allowLoadMore = allowLoadMore;
        }

        public void onLoadingFinished() {
            isLoading = false;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (allowLoadMore && !isLoading) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Loads when the last visible item is within three of the end; with 30 items,
                // position 27 or later triggers.
                if (lastVisibleItemPosition >= totalItemCount - 3) {
                    // Set before loadMore so scroll events arriving before the batch returns are
                    // ignored.
                    isLoading = true;
                    loadMore();
                }
            }
        }
    }

    class OnItemClickListener implements com.dalnoro.android.activity.common.OnItemClickListener {
        @Override
        public void onItemClicked(int position) {
            SocialPhoto photo = adapter.getItem(position);
            Intent data = new Intent();
            // The photo's path becomes the result URI, which the album list passes on to its own
            // caller.
            data.setData(Uri.parse(photo.getPhotoPath()));
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
