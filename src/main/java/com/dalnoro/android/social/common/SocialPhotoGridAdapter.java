/*
 * Supplies square photo tiles to a GridView, binding each SocialPhoto to an IconView tile and
 * holding back image loads while the grid is flinging. configureForGridView sets the tile size and
 * column count from the screen width before the adapter is attached, and setPhotoList must provide
 * the list before the grid asks for views. getView and refillListView share the _busy flag and
 * each holder's isLoading mark: tiles bound during a fling stay blank and marked, then are filled
 * when scrolling stops. Loaded bitmaps go into an LRU memory cache keyed by photo id, and binding
 * the last position asks the load-more helper for the next page.
 */
package com.dalnoro.android.social.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import androidx.collection.LruCache;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalnoro.android.R;
import com.dalnoro.android.list.EffectListAdapter;
import com.dalnoro.android.list.obj.IconView;
import com.dalnoro.android.util.ImageCache;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.imageload.ImageLoader;
import com.dalnoro.android.util.imageload.ImageLoaderThread;

import java.util.List;

public class SocialPhotoGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private List<SocialPhoto> photoList;

	private int _width;
    private int _height;

    private Activity _context;

    /**
     * True only while the grid is in a fling; getView then skips image work, and the next idle or
     * touch-scroll state clears it.
     */
    private boolean _busy = false;

    private LruCache<String, Bitmap> _memoryCache;
    private ImageLoader _imageLoader;

    private EffectListAdapter.OnLoadMoreHelper _onLoadMoreItemsListener;

    /**
     * Kept as the tile's tag. position records the row the tile was created for, and isLoading
     * marks a tile that was bound during a fling and still needs its image.
     */
    static class ViewHolder {
        int position = -1;
        IconView imageView;
        boolean isLoading;
    }

    public SocialPhotoGridAdapter(Activity context, EffectListAdapter.OnLoadMoreHelper onLoadMoreItemsListener) {
        _imageLoader = new ImageLoader(context);
        _context = context;
        _onLoadMoreItemsListener = onLoadMoreItemsListener;

        initMemoryCache(context);
    }

    private void initMemoryCache(Context context) {
        final int memClass = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();

        // One eighth of the app's memory class, counted in bytes: a memory class of 64 gives 1024
        // * 1024 * 64 / 8 = 8,388,608.
        final int cacheSize = 1024 * 1024 * memClass / 8;
        _memoryCache = new ImageCache(cacheSize);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null)
            return;

        // The first bitmap stored under a key is kept, so a later load of the same photo does not
        // replace it.
        if (getBitmapFromMemCache(key) == null)
            _memoryCache.put(key, bitmap);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return _memoryCache.get(key);
    }

    /**
     * Tiles are square, so one size sets both sides; configureForGridView calls this before any
     * views are built.
     */
    public void initIconWidthHeight(int dimentions) {
        _width = dimentions;
        _height = dimentions;
    }

    @Override
    public int getCount() {
        return photoList == null ? 0 : photoList.size();
    }

    @Override
    public Object getItem(int position) {
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /***
     * View items in list
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the same lock as refillListView, so a tile is never bound and refilled at once.
        synchronized (this) {
            startLoadMoreIfNecessary(position);
            SocialPhoto photo = photoList.get(position);

            // A recycled tile made for another position is dropped and a fresh tile is built, so
            // tiles are reused only at the position they were made for.
            if (convertView != null && convertView.getTag() != null && ((ViewHolder) convertView.getTag()).position != position)
                convertView = null;

            ViewHolder holder;
            if (convertView != null && convertView instanceof ImageView) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                holder.imageView = new IconView(_context);
                holder.imageView.setLayoutParams(new GridView.LayoutParams(_width, _height));
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The loading drawable is the background and shows until an image bitmap is set
                // over it.
                holder.imageView.setBackgroundResource(R.drawable.icon_loading_2);

                convertView = holder.imageView;
                holder.position = position;
                convertView.setTag(holder);
            }

            // During a fling only a blank image is set and the tile is marked, which keeps decode
            // and network work off the fast scroll.
            if (!_busy) {
                if (getBitmapFromMemCache(String.valueOf(photo.getId())) != null) {
                    Bitmap bmp = getBitmapFromMemCache(String.valueOf(photo.getId()));
                    // A cached bitmap that has since been recycled is shown as no image rather
                    // than drawn.
                    holder.imageView.setImageBitmap(bmp.isRecycled() ? null : bmp);
                } else {
                    fillRow(holder, position);
                }
                holder.isLoading = false;
            } else {
                holder.imageView.setImageBitmap(null);
                holder.isLoading = true;
            }
            return convertView;
        }
    }

    protected void startLoadMoreIfNecessary(int position) {
        // Fires only when the last item in the current list is bound and the helper reports that
        // more can be loaded.
        if (_onLoadMoreItemsListener != null && photoList.size() - 1 == position && _onLoadMoreItemsListener.canLoadMore())
            _onLoadMoreItemsListener.startLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                _busy = false;
                refillListView(view);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                _busy = false;
                // On builds up to Gingerbread a touch scroll also refills the visible tiles at
                // once, not only the idle state.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD)
                    refillListView(view);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                _busy = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Walks the visible children and fills only the tiles marked isLoading; the child index plus
     * the first visible position gives the list index, so child 3 with first visible 40 maps to
     * photo 43.
     */
    private void refillListView(AbsListView view) {
        synchronized (this) {
            int visiblePos = view.getFirstVisiblePosition();
            int count = view.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = view.getChildAt(i);
                if (child instanceof ImageView) {
                    final ViewHolder viewHolder = (ViewHolder) child.getTag();
                    if (viewHolder.isLoading) {
                        String id = photoList.get(visiblePos + i).getId();
                        Bitmap bmp = getBitmapFromMemCache(id);
                        if (bmp != null) {
                            viewHolder.imageView.setImageBitmap(bmp);
                        } else {
                            fillRow(viewHolder, visiblePos + i);
                        }
                        viewHolder.isLoading = false;
                    }
                }
            }
        }
    }

    /***
     * Loads the photo at the given position into the holder's image view and caches it
     * @param viewHolder
     * @param i
     */
    private void fillRow(final ViewHolder viewHolder, final int i) {
        final SocialPhoto photo = photoList.get(i);
        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        // The tile size is passed through getPxFromDip, and the photo returns a source path for
        // that size, or null if it has none.
        String source = photo.getImagePath(Util.getPxFromDip(dm, _height), Util.getPxFromDip(dm, _width));

        if (source != null) {
            // Any load already running for the same source is stopped before a new one starts, so
            // a tile rebound to the same image does not load it twice.
            _imageLoader.interruptLoadingIfExist(source);
            _imageLoader.loadImage(source, _height == _width, new ImageLoaderThread.OnLoadImageCompletedListener() {
                @Override
                public void onLoadImageCompleted(final Bitmap bmp) {
                    // The result is applied through the view's post, so the bitmap is set and
                    // cached on the UI thread.
                    viewHolder.imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.imageView.setImageBitmap(bmp);
                            // The cache key is the photo id as a string, the same key getView uses
                            // for lookups.
                            addBitmapToMemoryCache(String.valueOf(photo.getId()), bmp);
                        }
                    });
                }
            });
        }
    }

    public void configureForGridView(GridView gridview) {
        DisplayMetrics metrics = new DisplayMetrics();
        _context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Tile side is 95 and spacing 5, both scaled by the display's scaledDensity and rounded
        // down.
        int photoWidthHeight = (int) Math.floor(95 * metrics.scaledDensity);
        int photoSpacing = (int) Math.floor(5 * metrics.scaledDensity);  // space between photo elements

        // calculate and minus 1 selector item width
        Rect padding = new Rect();
        gridview.getSelector().getPadding(padding);
        int selectorWidth = padding.left + padding.right;

        // calculate possible number of columns given the screen width
        int numColumns = (int) Math.floor(1f * (metrics.widthPixels - selectorWidth + photoSpacing) / (photoWidthHeight + photoSpacing));

        // get grid view with, with inter item spacing
        int requiredWidth = (photoWidthHeight * numColumns) + ((numColumns - 1) * photoSpacing) + selectorWidth;

        // now share w remaining amount of pixels to fill up the page
        int remainingWidth = metrics.widthPixels - requiredWidth;
        // Pixels left over after the columns and gaps are split evenly across the columns. For
        // example, at density 2.0, width 1080 and zero selector padding: tile 190, spacing 10,
        // columns floor(1090 / 200) = 5, required 950 + 40 = 990, remaining 90, so each tile grows
        // by 18 to 208.
        int additionalSpacePerPicture = remainingWidth / numColumns;

        // final photo width plus the remaining spacing to fill up the whole line
        initIconWidthHeight(photoWidthHeight + additionalSpacePerPicture);

        gridview.setNumColumns(numColumns);
    }

    /**
     * The adapter keeps this list object as it is, so items the caller later appends to it show up
     * after notifyDataSetChanged.
     */
    public void setPhotoList(List<SocialPhoto> photos) {
        this.photoList = photos;
    }
}
