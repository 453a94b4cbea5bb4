/*
 * A RelativeLayout page that inflates R.layout.page once at construction, then holds a list or
 * grid handed in by the caller and switches the loading and empty-state views inside that inflated
 * layout. The Type, set by constructor or setType, picks the tab title string. setListView must
 * run before setListViewMarginBottom, because the margin call acts on the stored list.
 */
package com.dalnoro.android.categorylist.obj;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoro.android.R;
import com.dalnoro.android.util.FontUtil;

/**
 * Page holding a list or grid of effects, with loading and "no effects" indicators
 */
public class PageView extends RelativeLayout {
	public enum Type { CATEGORIES, FAVORITES, MOST_RECENT, POPULAR };

	private LayoutInflater inflater;
	private Type _type;
	private ListView _listView;
	private GridView _gridView;
	private Context _context;

	/**
	 * Chains to the one-argument constructor, so the layout is inflated before the type is stored.
	 */
	public PageView(Context context, Type t) {
		this(context);
		_type = t;
	}
	
	public PageView(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		_context = context;
		init();
	}

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		_context = context;
		init();
	}

	public PageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		_context = context;
		init();
	}

	private void init() {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// Inflating with no parent drops the XML root's layout attributes, so the params set next
		// take their place.
		View view = inflater.inflate(R.layout.page, null);
		view.setLayoutParams(lp);
		addView(view);
	}

	public void setListView(ListView listView) {
		_listView = listView;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// The list goes into the rlList container inside the inflated page, whereas the grid below
		// is added straight to this page.
		RelativeLayout placeList = (RelativeLayout) findViewById(R.id.rlList);
		placeList.addView(listView, lp);
	}
	
	public void setGridView(GridView gridView) {
		_gridView = gridView;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// Added after the inflated layout, so the grid is drawn above it.
		addView(gridView, lp);
	}
	
	public GridView getGridView() {
		return _gridView;
	}

	public void showNoEffects() {
		setNoEffectTextViewVisibility(VISIBLE);
	}

	public void hideNoEffects() {
		// INVISIBLE keeps the view's space in the layout, unlike GONE.
		setNoEffectTextViewVisibility(INVISIBLE);
	}

	private void setNoEffectTextViewVisibility(int visibility) {
		TextView tvNoEffects = (TextView) findViewById(R.id.empty);
		tvNoEffects.setVisibility(visibility);
		// The font is set on every call, hide included, and only from API 15 up; older versions
		// keep the layout's typeface.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			tvNoEffects.setTypeface(FontUtil.getNormalFont(_context));
		}
	}

	public void showLoading() {
		setLoadingVisibility(VISIBLE);
	}

	public void hideLoading() {
		setLoadingVisibility(INVISIBLE);
	}

	private void setLoadingVisibility(int visibility) {
		View progress = findViewById(R.id.loading);
		progress.setVisibility(visibility);
	}

	public void setListViewMarginBottom(int margin) {
		// Replaces the list's params entirely with new centred, match-parent ones; _listView is
		// null, and this throws, until setListView has run.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lp.setMargins(0, 0, 0, margin);
		_listView.setLayoutParams(lp);
	}

	public String getTitle() {
		// Switching on a null _type throws, so a page built without a type needs setType first.
		switch(_type) {
		case CATEGORIES:
			return _context.getString(R.string.tab_name_categories);
		case FAVORITES:
			return _context.getString(R.string.tab_name_favorites);
		case MOST_RECENT:
			return _context.getString(R.string.tab_name_most_recent);
		case POPULAR:
			return _context.getString(R.string.tab_name_popular);
		}
		// Not reached by any of the four current constants; needed because the switch has no
		// default.
		return null;
	}

	public Type getType() {
		return _type;
	}

	public void setType(Type t) {
		_type = t;
	}

	public ListView getListView() {
		return _listView;
	}

}
