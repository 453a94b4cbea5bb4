/*
 * Shows one social album's photos in a paged grid and returns the tapped photo's source as the
 * activity result. onCreate reads the album id, name and photo count from the intent extras, then
 * either loads the first page at once or first logs in and loads it from the login listener.
 * initPhotosGrid builds a SocialPhotoGridAdapter over the same list object held in _photos, and
 * the adapter's load-more helper calls loadMorePhotos, which appends each new page to that shared
 * list. The _isLoading flag keeps a second page request from starting while one is in progress.
 */
package com.dalnoro.android.social.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalnoro.android.R;
import com.dalnoro.android.list.EffectListAdapter;
import com.dalnoro.android.util.Util;

import java.util.List;

public class SocialPhotosActivity extends SocialActivity {
    public static final String EXTRAS_ALBUM_ID = "EXTRAS_ALBUM_ID";
    public static final String EXTRAS_ALBUM_NAME = "EXTRAS_ALBUM_NAME";
    public static final String EXTRAS_ALBUM_PHOTOS_COUNT = "EXTRAS_ALBUM_PHOTOS_COUNT";
    /**
     * Page size for every getPhotos request; it is also used to turn the loaded count into the
     * next page number.
     */
    private static final int ITEMS_PER_PAGE = 20;

    private String _albumId;
    private String _albumName;
    private int _albumPhotosCount;

    private List<SocialPhoto> _photos;
    /**
     * Set when a getPhotos request starts and cleared when it succeeds, or in the load-more case
     * when its error alert is dismissed; startLoadMore checks it to avoid overlapping requests.
     */
    private boolean _isLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithAd(R.layout.social_photos_activity);
        prepareUIAccordingSdkVersion();

        // The intent must carry extras; the photo count is the total in the album and sets when
        // load-more stops.
        _albumId = getIntent().getExtras().getString(EXTRAS_ALBUM_ID);
        _albumName = getIntent().getExtras().getString(EXTRAS_ALBUM_NAME);
        _albumPhotosCount = getIntent().getExtras().getInt(EXTRAS_ALBUM_PHOTOS_COUNT);

        loginOrJustLoadPhotos();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleText(_albumName, null, false);
    }

    private void loginOrJustLoadPhotos() {
        setLoadingVisibility(View.VISIBLE);

        // With a valid session the first page loads right away; otherwise the listener below waits
        // for the login to finish.
        if (socialCore().isSessionValid()) {
            loadPhotos(_albumId);
        } else {
            socialCore().login(SocialPhotosActivity.this);
            socialCore().addLoginListener(new SocialCore.SocialLoginListener() {
                @Override
                public void userLoggedIn() {
                    // Each callback removes this listener first, so it handles a single login
                    // outcome.
                    socialCore().removeLoginListener(this);
                    loadPhotos(_albumId);
                }

                @Override
                public void userLoginError(final Error error) {
                    socialCore().removeLoginListener(this);
                    // The alert is posted through a view so it is shown on the UI thread;
                    // dismissing it closes the activity.
                    findViewById(R.id.loading).post(new Runnable() {
                        @Override
                        public void run() {
                            Util.showAlert(SocialPhotosActivity.this,
                                    error.getMessage(),
                                    R.string.error,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    }
                            );
                        }
                    });
                }
            });
        }
    }

    private void loadPhotos(String albumId) {
        _isLoading = true;

        // The first page is page 0; the pagination indicator stays hidden while the full-screen
        // loading view is shown.
        findViewById(R.id.pagination_loading).setVisibility(View.GONE);
        socialCore().getPhotos(albumId, 0, ITEMS_PER_PAGE, new SocialCore.OnGotPhotosListener() {
            @Override
            public void onGotPhotos(List<SocialPhoto> photos) {
                setLoadingVisibility(View.INVISIBLE);
                initPhotosGrid(photos);
                _isLoading = false;
            }

            @Override
            public void onError(Error error) {
                // A failed first page leaves nothing to show, so dismissing the alert closes the
                // activity.
                Util.showAlert(SocialPhotosActivity.this,
                        error.getMessage(),
                        R.string.error,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }
                );
            }
        });
    }

    /**
     * Call when paginating further
     * @param albumId
     * @param page
     */
    private void loadMorePhotos(String albumId, int page) {
        _isLoading = true;
        socialCore().getPhotos(albumId, page, ITEMS_PER_PAGE, new SocialCore.OnGotPhotosListener() {
            @Override
            public void onGotPhotos(List<SocialPhoto> photos) {
                // now append the next photos to the ones we already had, apply notifyDataSetChanged
                _photos.addAll(photos);

                // The grid's adapter holds the same list that addAll just grew, so notifying it is
                // enough to show the new photos.
                GridView gridview = (GridView) findViewById(R.id.gridView);
                SocialPhotoGridAdapter adapter = (SocialPhotoGridAdapter) gridview.getAdapter();
                adapter.notifyDataSetChanged();

                findViewById(R.id.pagination_loading).setVisibility(View.GONE);
                _isLoading = false;
            }

            @Override
            public void onError(Error error) {
                Util.showAlert(SocialPhotosActivity.this,
                        error.getMessage(),
                        R.string.error,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // After a page error the screen stays open and loading is
                                // unblocked, so the next time the last tile is bound the same page
                                // can be requested again.
                                findViewById(R.id.pagination_loading).setVisibility(View.GONE);
                                _isLoading = false;
                            }
                        }
                );
            }
        });
    }

    private void initPhotosGrid(final List<SocialPhoto> photos) {
        // The same list is given to the adapter, so pages appended to _photos also reach the grid.
        _photos = photos;
        // An empty first page shows the no-photos message and builds no grid, so no paging can
        // start.
        if (photos.isEmpty()) {
            findViewById(R.id.tvNoPhotos).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tvNoPhotos).setVisibility(View.INVISIBLE);

            GridView gridview = (GridView) findViewById(R.id.gridView);
            final SocialPhotoGridAdapter adapter = new SocialPhotoGridAdapter(SocialPhotosActivity.this,
                    new EffectListAdapter.OnLoadMoreHelper() {
                        @Override
                        public boolean canLoadMore() {
                            // Paging continues while fewer photos are loaded than the album count
                            // from the intent; with 40 loaded of 45, one more page is fetched.
                            return _photos.size() < _albumPhotosCount;
                        }

                        @Override
                        public void startLoadMore() {
                            if (!_isLoading) {
                                findViewById(R.id.pagination_loading).setVisibility(View.VISIBLE);
                                // The next zero-based page number is the loaded count divided by
                                // the page size: after 40 photos, 40 / 20 = 2, the third page.
                                loadMorePhotos(_albumId, photos.size() / SocialPhotosActivity.ITEMS_PER_PAGE);
                            }
                        }
                    });
            adapter.setPhotoList(photos);
            // Must run before setAdapter so the tile size and column count are set before the
            // first tiles are built.
            adapter.configureForGridView(gridview);
            gridview.setAdapter(adapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only positions inside the current list are handled; the photo's source is
                    // sent back as the result data URI and the activity closes.
                    if (position < _photos.size()) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(_photos.get(position).getSource()));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

            // The adapter is also the scroll listener, which drives its fling flag and the refill
            // of deferred tiles.
            gridview.setOnScrollListener(adapter);
        }
    }
}
