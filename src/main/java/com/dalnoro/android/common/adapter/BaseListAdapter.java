/*
 * Shows a flat list of elements as a grid inside a list view: each adapter row is a horizontal
 * layout holding one element view per column, and element i lands in row i / columns. Subclasses
 * supply the element view, fill it and load more data. This class builds and recycles rows, tracks
 * the scroll state, and fetches icon bitmaps through an ImageLoader into a memory cache sized from
 * the device memory class. During a fling, fills run with busy set and fillIconView clears icons
 * instead of loading them; when scrolling stops, every visible row is refilled so its icons load.
 * Icon loads finish asynchronously and are applied only if the icon view still shows the same
 * position.
 */
package com.dalnoro.android.common.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalnoro.android.R;
import com.dalnoro.android.list.obj.IconView;
import com.dalnoro.android.util.ImageCache;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.imageload.ImageLoader;
import com.dalnoro.android.util.imageload.ImageLoaderThread.OnLoadImageCompletedListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter implements OnScrollListener {
	
	/**
	 * Stored as the row view's tag: one element view per column, plus the row it last showed.
	 */
	public static class ViewHolder {
		public List<View> elementViewList;
		public int position;
	}
	
	/**
	 * Elements per row. It is the divisor in getCount and the stride for element indexes, and
	 * enableAutoMeasure can change it later.
	 */
	protected Integer _columnNumber;
	
	/**
	 * Flat element list; when it is null, getCount reports zero rows.
	 */
	protected List<T> _elements;
	
	/**
	 * Created lazily on the first cache read or write, so the memory class is queried only once
	 * icons are used.
	 */
	private ImageCache _memoryCache;
	
	protected Activity _context;
	
	/**
	 * True only while the list is flinging. It is set in onScrollStateChanged and passed to every
	 * fill and refill.
	 */
	private boolean _busy = false;
	
	private ImageLoader _imageLoader;
	
	protected LayoutInflater _inflater;

	private DisplayMetrics _dm;
	
	public BaseListAdapter(Activity context, List<T> elements, int column_number) {
		init(context, elements, column_number);
	}
	
	protected DisplayMetrics getDisplayMetrics() {
		return _dm;
	}

	private void init(Activity context, List<T> elements, int column_number) {
		_dm = context.getResources().getDisplayMetrics();
		_elements = elements;
		_context = context;
		_columnNumber = column_number;
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_imageLoader = new ImageLoader(context);
	}
	
	
	class MemoryCacheHelper {
		int getMemClass() {
			ActivityManager am = ((ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE));
			return am.getMemoryClass();
		}
	}
	
	
	private void initMemoryCache() {
		// Get memory class of this device, exceeding this amount will throw an OutOfMemory exception.
		int memClass;
		// Older platforms skip the ActivityManager query and assume 4, which gives a size of
		// 1024*1024*4/8 = 524288.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_0_1) {
			memClass = new MemoryCacheHelper().getMemClass();
		} else {
			memClass = 4;
		}
	   
		// Use 1/8th of the available memory for this cache.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		_memoryCache = new ImageCache(cacheSize);
	}
	
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Null keys or bitmaps are ignored, and a key already cached keeps its first bitmap.
		if (key != null && bitmap != null) {
			if (getBitmapFromMemCache(key) == null) {
				if (_memoryCache == null)
					initMemoryCache();
				_memoryCache.put(key, bitmap);
			}
		}
	}
	

	public Bitmap getBitmapFromMemCache(String key) {
		// Builds the cache on first use, then returns ImageCache's result for the key.
		if (_memoryCache == null) 
			initMemoryCache();
		return _memoryCache.get(key);
	}

	
	public void setElements(List<T> elements) {
		_elements = elements;
	}
	
	@Override
	public int getCount() {
		// Rounds up so a partial last row still counts: 7 elements in 3 columns give (7 + 2) / 3 =
		// 3 rows.
		return _elements == null ? 0 : (_elements.size() + _columnNumber - 1) / _columnNumber;
	}


	/**
	 * Fits as many columns as the minimum width allows: a 360 dip screen with 100 dip elements
	 * gives 3. Existing rows are built again with the new count when next shown.
	 */
	public void enableAutoMeasure(float minBucketElementWidthDip) {
		float screenWidth = Util.getScreenWidthInDip(_context);
		if (minBucketElementWidthDip >= screenWidth)
			_columnNumber = 1;
		else
			_columnNumber = (int)(screenWidth / minBucketElementWidthDip);
	}
	@Override
	public Object getItem(int position) {
		return null;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup composedItem = (ViewGroup) convertView;
		// A recycled row that last showed a different position has its icons cleared first, so old
		// bitmaps are not shown in the new row.
		if (composedItem != null && composedItem.getTag() != null  &&  ((ViewHolder) composedItem.getTag()).position != position) {
			List<View> views = ((ViewHolder) composedItem.getTag()).elementViewList;
			for (View v : views) {
				IconView icon = (IconView) v.findViewById(getIconId());
				if (icon != null)
					clearIconView(icon);
			}
		}
		ViewHolder holder;
		// A row built for another column count (enableAutoMeasure changed it) is built again.
		if (composedItem == null || composedItem.getTag() == null || ((ViewHolder) composedItem.getTag()).elementViewList.size() != _columnNumber) {
			holder = new ViewHolder();
			holder.elementViewList = new ArrayList<View>();
			holder.position = position;
			// Inflated without a parent; the row returned here becomes the list's child.
			composedItem = (ViewGroup) _inflater.inflate(R.layout.composed_list_item, null);
			// Runs exactly _columnNumber times. The bounds only count columns, and the index
			// itself is not used inside.
			for (int i=position * _columnNumber; i < _columnNumber * position + _columnNumber; i++) {
				FrameLayout composedItemElementFrame = new FrameLayout(_context);
				// Zero width with weight 1 gives each column an equal share of the row width.
				composedItemElementFrame.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

				View elementView = getElementView();
				holder.elementViewList.add(elementView);

				composedItemElementFrame.addView(elementView);
				composedItem.addView(composedItemElementFrame);
			}
			
			composedItem.setTag(holder);
		} else {
			holder = (ViewHolder) composedItem.getTag();
			// The reused holder is stamped again, so the next recycle can tell whether the
			// position changed.
			holder.position = position;
		}
		// Both paths fill the row, and the current busy flag decides whether icons load.
		fillRow(position, holder.elementViewList, _busy);
		
		return composedItem;
	}
	
	
	private void clearIconView(IconView icon) {
		icon.setImageBitmap(null); 
		icon.setVisibility(View.INVISIBLE);
	}


	private void fillRow(int position, List<View> viewList, boolean busy) {
		int holderIndex = 0;
		// Row 2 with 3 columns covers elements 6, 7 and 8; with 7 elements, slots 7 and 8 receive
		// a null item so subclasses can blank them.
		for (int i=position * _columnNumber; i < _columnNumber * position + _columnNumber; i++) {
			// Called for every slot index, including indexes past the end of the list.
			startLoadMoreIfNecessary(i);
			View elementView = viewList.get(holderIndex);
			
			fillElement(i < _elements.size() ? _elements.get(i) : null, elementView, i, busy);
			
			holderIndex++;
		}
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				_busy = false;
				// Rows filled during a fling had their icons cleared, so the visible rows are
				// filled again now that loading is allowed.
				refillListView(view);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				_busy = false;
				// Touch scrolling refills the visible rows only on GINGERBREAD or older platforms.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD)
					refillListView(view);
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				_busy = true;
				break;
		}
	}


	/**
	 * Child i is adapter row firstVisible + i. Children without a ViewHolder tag, or built for
	 * another column count, are skipped.
	 */
	protected void refillListView(AbsListView view) {
		final int firstVisible = view.getFirstVisiblePosition();
		final int count = view.getChildCount();

		for (int i = 0; i < count; i++) {
			View frameView = view.getChildAt(i);
			ViewHolder holder = (ViewHolder) frameView.getTag();
			if (holder != null && holder.elementViewList.size() == _columnNumber)
				refillRow(firstVisible + i, holder.elementViewList, _busy);
		}
	}


	private void refillRow(int position, List<View> elementViewList, boolean busy) {
		int holderIndex = 0;
		for (int i=position * _columnNumber; i < _columnNumber * position + _columnNumber; i++) {
			startLoadMoreIfNecessary(i);
			View elementView = elementViewList.get(holderIndex);
			
			refillElement(i < _elements.size() ? _elements.get(i) : null, elementView, i, busy);
			
			holderIndex++;
		}
	}


	/**
	 * Does nothing unless the icon view is tagged with the requested position. While busy it only
	 * clears the icon. Otherwise a cached bitmap is shown at once, and a miss starts an
	 * ImageLoader request whose result is cached and then posted to the UI thread. A null path
	 * leaves the icon as it is.
	 */
	protected void fillIconView(final IconView icon, final String iconPath, final boolean isSquare, final int position) {
		if (_busy) {
			clearIconView(icon);
		} else {
			if (icon.getPosition() == position) {
				if (iconPath != null && getBitmapFromMemCache(iconPath) != null) {
					Bitmap cacheBitmap = getBitmapFromMemCache(iconPath);
					if (icon.getPosition() == position)
						setBitmapToView(icon, cacheBitmap);
				} else if (iconPath != null) {
					
					OnLoadImageCompletedListener listener = new OnLoadImageCompletedListener() {
						
						@Override
						public void onLoadImageCompleted(final Bitmap bmp) {
							// Cached even if the view has since moved on, so the next fill for
							// that path hits the cache.
							addBitmapToMemoryCache(iconPath, bmp);
							_context.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Checked again on the UI thread because the row may have been
									// recycled to another position while the image was loading.
									if (icon.getPosition() == position) 
										setBitmapToView(icon, bmp);
								}
							});
						}
					};
					_imageLoader.loadImage(iconPath, isSquare, listener);
				}
			}
		}
	}


	private void setBitmapToView(IconView icon, Bitmap cacheBitmap) {
		// Only an invisible icon receives the bitmap, so a visible one keeps its current image
		// until clearIconView hides it.
		if (icon.getVisibility() == View.INVISIBLE) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageBitmap(cacheBitmap);
		}
	}
	
	
	public Integer getColumnNumber() {
		return _columnNumber;
	}

	/**
	 * Id looked up inside each element view to find the IconView that is cleared when a row is
	 * recycled.
	 */
	protected abstract int getIconId();

	/**
	 * Called once per column each time a row is built, including rebuilds after the column count
	 * changes.
	 */
	protected abstract View getElementView();

	/**
	 * Called from getView with the item (or null past the end), its flat index and the busy flag.
	 */
	protected abstract void fillElement(T item, View elementView, int position, boolean busy);

	/**
	 * Called for visible rows from refillListView, for example after a fling ends.
	 */
	protected abstract void refillElement(T item, View elementView, int position, boolean busy);

	protected abstract void startLoadMoreIfNecessary(int i);
	
	
}
