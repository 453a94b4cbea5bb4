/*
 * Extends ListView to wire in its own adapter and click handling. Every constructor builds one
 * CategoryListAdapter in init. The one-argument setCategoryList installs that adapter as both
 * adapter and scroll listener and opens ListActivity with the clicked Category. The two-argument
 * overload swaps in a grid adapter from the adapters package and removes the click listener.
 */
package com.dalnoro.android.categorylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnoro.android.categorylist.obj.Category;
import com.dalnoro.android.list.ListActivity;
import com.dalnoro.android.util.Util;

import java.util.List;

public class CategoryListView extends ListView implements AdapterView.OnItemClickListener{	
	private CategoryListAdapter _categoryListAdapter;
	private List<Category> _categoryList;
	
	public CategoryListView(Context context) {
		super(context);
		init(context);
	}
	
	public CategoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CategoryListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
		
	public void setCategoryList(List<Category> categoryList){		
		_categoryList = categoryList;
		_categoryListAdapter.setCategoryList(_categoryList);
						
		// The adapter and listeners are set again on every call, including with a null list. The
		// adapter then reports 0 rows.
		setAdapter(_categoryListAdapter);
		setOnScrollListener(_categoryListAdapter);
		setOnItemClickListener(this);
	}

	/**
	 * The grid of MainActivity's categories tab: several columns, each cell opens its category
	 * itself. A null list shows nothing.
	 */
	public void setCategoryList(List<Category> categoryList, Activity activity){
		_categoryList = categoryList;
		com.dalnoro.android.categorylist.adapters.CategoryListAdapter adapter =
				new com.dalnoro.android.categorylist.adapters.CategoryListAdapter(activity, categoryList, Util.getColumnNumber(activity));

		setAdapter(adapter);
		setOnScrollListener(adapter);
		setOnItemClickListener(null);
	}

	private void init(Context context){
		_categoryListAdapter = new CategoryListAdapter(context);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id equals the position because the adapter's getItemId returns the position. This
		// listener is set only by the one-argument overload, whose list matches the adapter's.
		Category category = _categoryList.get((int) id);
		Intent intent = new Intent(getContext(), ListActivity.class);
		intent.putExtra(ListActivity.EXTRAS_CATEGORY, category);
		getContext().startActivity(intent);
	}
}
