/*
 * Binds the effects of one category to list cells and asks for more effects once the end is
 * reached. fillElement reuses or rebuilds a cell's view holder, then fillCell sets the title, the
 * label badges, the click action and the icon. refillElement is a lighter path that only reloads
 * the icon of a cell whose icon is still hidden. startLoadMoreIfNecessary asks the
 * OnLoadMoreHelper for more once the last element is bound. getItem reads the category's own
 * effect list directly, so effects added to the category show up after notifyDataSetChanged.
 */
package com.dalnoro.android.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.categorylist.obj.Category;
import com.dalnoro.android.common.adapter.BaseListAdapter;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.list.obj.IconView;
import com.dalnoro.android.preview.PreviewActivity;
import com.dalnoro.android.util.FontUtil;
import com.dalnoro.android.util.GoogleAnalyticsHelper;

public class EffectListAdapter extends BaseListAdapter<Effect> {

	private Category _category;
	private Context _context;
	/**
	 * Optional; when null, startLoadMoreIfNecessary never starts a load.
	 */
	private OnLoadMoreHelper _listener;
	
	/**
	 * canLoadMore is checked first, and startLoadMore is called only when it returns true.
	 */
	public interface OnLoadMoreHelper {
		void startLoadMore();
		boolean canLoadMore();
	}
	
	public EffectListAdapter(Activity context, Category category, int column_number, OnLoadMoreHelper listener) {
		super(context, category.getEffectList(), column_number);
		_category = category;
		_context = context;
		_listener = listener;
	}

	/**
	 * A position past the end gives null instead of an exception, and fillCell hides the cell for
	 * a null effect.
	 */
	public Effect getItem(int position) {
		return position < _category.getEffectList().size() ? _category.getEffectList().get(position) : null;
	}

	/**
	 * -1 marks a position with no effect.
	 */
	public long getItemId(int position) {
		return position < _category.getEffectList().size() ? position : -1;
	}

	
	@Override
	protected int getIconId() {
		return R.id.list_item_icon;
	}
	
	@Override
	protected void refillElement(final Effect effect, View elementView, int position, boolean isBusy) {
		// Only reloads the icon, and only for a cell whose icon is still INVISIBLE, the state
		// fillElement gives a newly built holder. The view's tag must already hold a ViewHolder,
		// so fillElement has to have run for this view first.
		if (effect != null) {
			if (((ViewHolder) elementView.getTag()).icon.getVisibility() == View.INVISIBLE) {
				ViewHolder viewHolder = (ViewHolder) elementView.getTag();
				viewHolder.icon = (IconView) elementView.findViewById(R.id.list_item_icon);
				viewHolder.icon.setPosition(position);
				String iconPath = getIconPath(effect);
				fillIconView(viewHolder.icon, iconPath, false, position);
			}
		}
	}
	
	@Override
	synchronized protected void fillElement(final Effect effect, View elementView, int position, boolean isBusy) {
		ViewHolder viewHolder = (ViewHolder) elementView.getTag();
		
		// A holder built for another position is dropped and rebuilt, so each tag describes the
		// position it was filled for. The new holder starts with its icon INVISIBLE, which later
		// lets refillElement reload it.
		if (viewHolder != null && viewHolder.position != position) {
			viewHolder = null;
		}

		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.layout = (RelativeLayout) elementView.findViewById(R.id.layout);
			viewHolder.text = (TextView) elementView.findViewById(R.id.list_item_text);
			viewHolder.icon = (IconView) elementView.findViewById(getIconId());
			viewHolder.animLbl = (ImageView) elementView.findViewById(R.id.list_item_anim);
			viewHolder.faceLbl = (ImageView) elementView.findViewById(R.id.list_item_face);
			viewHolder.newLbl = (ImageView) elementView.findViewById(R.id.list_item_new);
			viewHolder.favLbl = (ImageView) elementView.findViewById(R.id.list_item_fav);
			viewHolder.hdLbl = (ImageView) elementView.findViewById(R.id.list_item_hd);
			viewHolder.frame = (ImageView) elementView.findViewById(R.id.frame);
			viewHolder.position = position;
			viewHolder.icon.setVisibility(View.INVISIBLE);
			
			elementView.setTag(viewHolder);
		}
		
		// Set even on a reused holder, so the icon always knows the row it is serving now.
		viewHolder.icon.setPosition(position);
		fillCell(effect, viewHolder, isBusy, position);
	}

	synchronized private void fillCell(final Effect effect, ViewHolder viewHolder, boolean isBusy, int position) {
		// A null effect hides the whole cell; INVISIBLE keeps the cell's space in the layout.
		if (effect == null) {
			viewHolder.layout.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.layout.setVisibility(View.VISIBLE);
			
			// The listener is replaced on every fill, so a recycled cell opens the effect it shows
			// now; the effect goes to PreviewActivity as an intent extra.
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(_context, PreviewActivity.class);
					intent.putExtra(PreviewActivity.EXTRAS_EFFECT, effect);
					_context.startActivity(intent);
					
					GoogleAnalyticsHelper.getInstance(_context).trackSelectEffect(effect.getTitle());
				}
			});
			
			// From API 15 on, the newer badge images are used and the frame is hidden; on earlier
			// versions the layout's own images stay.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				viewHolder.animLbl.setImageResource(R.drawable.new_icon_animation);
				viewHolder.faceLbl.setImageResource(R.drawable.new_icon_face);
				viewHolder.newLbl.setImageResource(R.drawable.new_icon_new);
				viewHolder.favLbl.setImageResource(R.drawable.new_icon_fav);
				viewHolder.hdLbl.setImageResource(R.drawable.new_icon_hd);
				viewHolder.frame.setVisibility(View.INVISIBLE);
			}
			
			setFont(viewHolder.text);
			viewHolder.text.setText(effect.getTitle());
			viewHolder.animLbl.setVisibility(effect.isAnimated() ? View.VISIBLE : View.GONE);
			viewHolder.faceLbl.setVisibility(effect.isFaceDetection() ? View.VISIBLE : View.GONE);
			viewHolder.newLbl.setVisibility(effect.isNew() ? View.VISIBLE : View.GONE);
			viewHolder.favLbl.setVisibility(PFApp.getApp().getFavHelper().isFav(effect) ? View.VISIBLE : View.GONE);
			viewHolder.hdLbl.setVisibility(effect.isHd() ? View.VISIBLE : View.GONE);

			String iconPath = getIconPath(effect);
			fillIconView(viewHolder.icon, iconPath, false, position);
		}
	}


	@Override
	protected View getElementView() {
		return _inflater.inflate(R.layout.list_item, null);
	}

	/**
	 * Screens of 280 dpi or more get the medium icon path and lower densities get the regular one.
	 * For example, a 320 dpi screen gets getMediumIconPath and a 240 dpi screen gets getIconPath.
	 */
	private String getIconPath(Effect effect) {
		String iconPath = effect.getIconPath();
		int dpi = getDisplayMetrics().densityDpi;
		if (dpi >= DisplayMetrics.DENSITY_280) {
			iconPath = effect.getMediumIconPath();
		}
		return iconPath;
	}

	private void setFont(TextView text) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			text.setTypeface(FontUtil.getNormalFont(_context));
		}
	}
	

	@Override
	protected void startLoadMoreIfNecessary(int position) {
		// Fires only when the last element in the base class's list is bound. canLoadMore stops
		// loads past the category's end, and the listener from EffectsListView ignores calls while
		// a load is already running.
		if (_listener != null && position == (_elements.size() - 1) && _listener.canLoadMore()) {
			_listener.startLoadMore();
		}
	}

	/**
	 * Caches a cell's child views and the position it was built for; it is stored as the cell
	 * view's tag.
	 */
	static class ViewHolder {
		public int position;
		RelativeLayout layout;
		TextView text;
		IconView icon;
		ImageView animLbl;
		ImageView faceLbl;
		ImageView newLbl;
		ImageView favLbl;
		ImageView hdLbl;
		ImageView frame;
	}

}
