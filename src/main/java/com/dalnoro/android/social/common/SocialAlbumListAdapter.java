/*
 * Binds SocialAlbum items to list cells, each showing the album name, its photo count and an icon
 * loaded from the album's icon path. fillElement keeps a ViewHolder in the view's tag and rebuilds
 * it when the stored position differs, starting the icon hidden; refillElement later reloads only
 * icons that are still hidden. A click opens the album's photos: FbPhotosActivity when the context
 * is an FbActivity, otherwise SocialPhotosActivity with the network ordinal, both started for a
 * result. Reaching the last element asks the optional load-more helper for more items.
 */
package com.dalnoro.android.social.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoro.android.R;
import com.dalnoro.android.common.adapter.BaseListAdapter;
import com.dalnoro.android.list.EffectListAdapter;
import com.dalnoro.android.list.obj.IconView;
import com.dalnoro.android.social.facebook.FbActivity;
import com.dalnoro.android.social.facebook.FbPhotosActivity;
import com.dalnoro.android.util.FontUtil;

import java.util.List;

public class SocialAlbumListAdapter extends BaseListAdapter<SocialAlbum> {	
	/**
	 * Also used to start the photos screens, so it must be an Activity rather than a plain
	 * Context.
	 */
	private Activity _context;	
	/**
	 * May be null, as SocialAlbumsActivity passes it; then no further loading is ever requested.
	 */
	private EffectListAdapter.OnLoadMoreHelper _onLoadMoreItemsListener;		
		
	public SocialAlbumListAdapter(Activity context, List<SocialAlbum> elements, int column_number, EffectListAdapter.OnLoadMoreHelper onLoadMoreItemsListener) {
		super(context, elements, column_number);
		_context = context;											
		_onLoadMoreItemsListener = onLoadMoreItemsListener;		
	}

	@Override
	protected int getIconId() {
		return R.id.list_item_icon;
	}
	
	@Override
	protected void refillElement(final SocialAlbum socialAlbum, View view,
			int position, boolean recreate) {
		// only icons that are still hidden get refilled
		if (socialAlbum != null && ((ViewHolder) view.getTag()).icon.getVisibility() == View.INVISIBLE) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();			
			viewHolder.icon = (IconView) view.findViewById(R.id.list_item_icon);
			
			viewHolder.icon.setPosition(position);				

			String path = socialAlbum.getIconPath();
			fillIconView(viewHolder.icon, path, true, position);							
		}
	}

	@Override
	protected void startLoadMoreIfNecessary(int position) {
		// Fires only for the final element: with 10 albums, binding position 9 starts a load when
		// the helper says more are available.
		if (_onLoadMoreItemsListener != null && position == _elements.size() - 1 && _onLoadMoreItemsListener.canLoadMore()) {
			_onLoadMoreItemsListener.startLoadMore();			
		}		
	}
	
	public void onItemClick(SocialAlbum album) {
		if (_context != null && _context instanceof FbActivity) {
			Intent intent = new Intent(_context, FbPhotosActivity.class);
			intent.putExtra(FbPhotosActivity.EXTRAS_ALBUM_ID, album.getId());
			intent.putExtra(FbPhotosActivity.EXTRAS_ALBUM_NAME, album.getName());	
			_context.startActivityForResult(intent, FbActivity.REQUEST_PHOTOS);			
		} else {
			Intent intent = new Intent(_context, SocialPhotosActivity.class);
			intent.putExtra(SocialPhotosActivity.EXTRAS_ALBUM_ID, album.getId());
			intent.putExtra(SocialPhotosActivity.EXTRAS_ALBUM_NAME, album.getName());			
			intent.putExtra(SocialPhotosActivity.EXTRAS_ALBUM_PHOTOS_COUNT, album.getCount());			
			// This branch casts the context to SocialAlbumsActivity to read its network, so any
			// other non-Facebook context throws ClassCastException; SocialActivity.onCreate
			// decodes the ordinal again.
			intent.putExtra(SocialActivity.EXTRA_SOCIAL_NETWORK, ((SocialAlbumsActivity)_context).socialNetwork().ordinal());
			// Using REQUEST_RESULT_PHOTOS lets SocialActivity.onActivityResult forward a chosen
			// photo or close on logout.
			_context.startActivityForResult(intent, SocialActivity.REQUEST_RESULT_PHOTOS);
		}
	}

	@Override
	protected void fillElement(final SocialAlbum socialAlbum, View view, int position, boolean recreate) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// A holder made for another position is dropped, so the cell gets fresh view lookups and a
		// hidden icon instead of reusing state from a recycled cell.
		if (viewHolder != null && ((ViewHolder) view.getTag()).position != position) {
			viewHolder = null;
		}
		
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) view.findViewById(R.id.list_item_text);
			viewHolder.textCount = (TextView) view.findViewById(R.id.list_item_text_count);
			viewHolder.icon = (IconView) view.findViewById(getIconId());
			viewHolder.frame = (ImageView) view.findViewById(R.id.frame);
			viewHolder.layout = (RelativeLayout) view.findViewById(R.id.layout);						
									
			viewHolder.position = position;			
				
			// Starts hidden so that refillElement treats this icon as still needing its image.
			viewHolder.icon.setVisibility(View.INVISIBLE);
						
			view.setTag(viewHolder);						
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		viewHolder.icon.setPosition(position);
		
		fillCell(socialAlbum, viewHolder, recreate, position);
	}

	private void fillCell(final SocialAlbum socialAlbum, ViewHolder viewHolder, boolean recreate, int position) {
		// A null element leaves the cell in place but invisible.
		if (socialAlbum == null) {
			viewHolder.layout.setVisibility(View.INVISIBLE);
		} else {									
			viewHolder.layout.setVisibility(View.VISIBLE);
			
			viewHolder.text.setText(socialAlbum.getName());
			// Concatenating with an empty string turns the int count into text, because passing
			// the int alone would be read as a resource id.
			viewHolder.textCount.setText(socialAlbum.getCount() + "");

			// From ICE_CREAM_SANDWICH_MR1 on, the frame image is hidden and the custom fonts are
			// applied; older versions keep the frame and the default fonts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {	
				viewHolder.frame.setVisibility(View.INVISIBLE);			
				viewHolder.text.setTypeface(FontUtil.getBoldFont(_context));
				viewHolder.textCount.setTypeface(FontUtil.getNormalFont(_context));
			}
							
			// A new listener is set on each bind, so a recycled cell opens the album it currently
			// shows.
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(socialAlbum);
				}
			});		
			
			String path = socialAlbum.getIconPath();
			fillIconView(viewHolder.icon, path, true, position);						
		}
	}
	
	@Override
	protected View getElementView() {
		return View.inflate(_context, R.layout.social_album_list_item, null);
	}

    /**
     * Per-cell cache of child views; position records which element the holder was built for.
     */
    static class ViewHolder {    	
    	IconView icon;
    	TextView text;
    	TextView textCount;
    	ImageView frame;
    	RelativeLayout layout;
    	public int position;
    }

}
