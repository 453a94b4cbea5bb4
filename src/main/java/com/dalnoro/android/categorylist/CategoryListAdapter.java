/*
 * Binds Category rows into recycled cat_list_item views and also acts as the list's scroll
 * listener. During a fling, getView fills only the text and counts, shows the placeholder icon and
 * marks the holder as loading. When scrolling goes idle or back to touch scrolling, refillListView
 * walks the visible children and calls fillRow on the marked ones, which starts the icon load
 * through ImageLoader. getView and refillListView both synchronize on the adapter.
 */
package com.dalnoro.android.categorylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoro.android.R;
import com.dalnoro.android.categorylist.obj.Category;
import com.dalnoro.android.util.imageload.ImageLoader;
import com.dalnoro.android.util.imageload.ImageLoaderThread;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private LayoutInflater _inflater;
	private List<Category> _categoryList;
	private ImageLoader _imageLoader;
	/**
	 * This flag is true only while the list is flinging, and getView reads it to skip icon
	 * loading.
	 */
	private boolean _busy = false;

	private Bitmap _loadingIcon;

	public CategoryListAdapter(Context context){
		_inflater 		= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_imageLoader 	= new ImageLoader(context);

		_loadingIcon	= BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_loading);
	}
	
	public int getCount() {
		return _categoryList == null ? 0 : _categoryList.size();
	}

	/**
	 * This returns the position, not the Category. CategoryListView's onItemClick relies on the
	 * matching id from getItemId to index its own list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (this) {		
			ViewHolder holder;
	
			if (convertView == null) {
				convertView = _inflater.inflate(R.layout.cat_list_item, null);

				holder = new ViewHolder();
            	holder.text 				= (TextView) convertView.findViewById(R.id.list_item_text);
				holder.textCount			= (TextView) convertView.findViewById(R.id.list_item_text_count);
				holder.textNewCount			= (TextView) convertView.findViewById(R.id.list_item_text_new_count);
				holder.normalStateLayout	= convertView.findViewById(R.id.list_item_normal_layout);
            	holder.icon 				= (ImageView) convertView.findViewById(R.id.list_item_icon);
				holder.newLbl 				= (ImageView) convertView.findViewById(R.id.list_item_new);

	            // The holder is stored as the tag. refillListView casts every visible child's tag
	            // to ViewHolder, so each row must come from this method.
	            convertView.setTag(holder);
        	} else {
            	holder = (ViewHolder) convertView.getTag();
        	}

			if (!_busy) {
				fillRow(holder, position);
        	} else {
        		// In this branch no icon load starts, and isLoading is set so that refillListView
        		// fills the row once the fling ends.
        		Category category = _categoryList.get(position);

            	holder.text.setText(category.getTitle());
				holder.textCount.setText("" + category.getCount());

				// A zero new count hides the label with INVISIBLE, which keeps its space. A new
				// count of 5 shows "+5".
				if(category.getNewCount() == 0){
					holder.textNewCount.setVisibility(View.INVISIBLE);
					holder.textNewCount.setText(null);
				}else{
					holder.textNewCount.setVisibility(View.VISIBLE);
					holder.textNewCount.setText("+" + category.getNewCount());
				}
                holder.icon.setImageBitmap(_loadingIcon);
				holder.newLbl.setVisibility(View.GONE);
				holder.normalStateLayout.setVisibility(View.VISIBLE);
				holder.isLoading 			= true;
			}
		
			return convertView;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				_busy = false;
				refillListView(view);
				break;
			// Touch scrolling also refills, so only flings postpone the icon loads.
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				_busy = false;
				refillListView(view);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				_busy = true;
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//ignore
	}

	private void refillListView(AbsListView view){
		synchronized (this) {
			// The first visible position plus the child index gives the adapter position. For
			// example, first = 12 and i = 3 gives row 15.
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();

			for (int i = 0; i < count; i++) {
				View v = view.getChildAt(i);
				ViewHolder holder = (ViewHolder) v.getTag();

				// Rows already filled are skipped, so their icon loads are not started again.
				if(holder.isLoading){
					fillRow(holder, first + i);
				}
			}
		}
	}

	private void fillRow(ViewHolder viewHolder, int position){
		Category category = _categoryList.get(position);

		// The placeholder goes in first so that a recycled view does not keep the previous row's
		// icon while the new one loads.
		viewHolder.icon.setImageBitmap(_loadingIcon);
		viewHolder.text.setText(category.getTitle());
		viewHolder.textCount.setText("" + category.getCount());
		if(category.getNewCount() == 0){
			viewHolder.textNewCount.setVisibility(View.INVISIBLE);
			viewHolder.textNewCount.setText(null);
		}else{
			viewHolder.textNewCount.setVisibility(View.VISIBLE);
			viewHolder.textNewCount.setText("+" + category.getNewCount());
		}

        viewHolder.isLoading = false;

        // The holder's icon view is reused for another position, so the earlier row's thread is
        // given a null view before a new load is started.
        if(viewHolder.thread != null)
			viewHolder.thread.setView(null);

		viewHolder.newLbl.setVisibility(category.isNew() ? View.VISIBLE : View.GONE);
		// The returned thread is kept so that the next fillRow on this holder can detach it.
		viewHolder.thread		= category.loadCategoryIcon(_imageLoader, viewHolder.icon);
	}

	/**
	 * This does not notify the list. Callers call notifyDataSetChanged themselves.
	 */
	public void setCategoryList(List<Category> categoryList){
		_categoryList = categoryList;
	}
	
	static class ViewHolder {
		TextView 	text;
		TextView 	textCount;
		TextView 	textNewCount;
		ImageView 	icon;
		ImageView	newLbl;
		boolean		isLoading;
		ImageLoaderThread thread;

		View		normalStateLayout;
	}
}
