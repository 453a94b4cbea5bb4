/*
 * Turns a list of icon-and-label items into rows built from the source_picker_item layout, each
 * showing the item's icon resource and its text.
 */
package com.dalnoro.android.activity.effect_info.sourcepicker.icontextlistadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoro.android.R;

import java.util.List;

public class IconTextListAdapter extends BaseAdapter {
	private Context _context;
	private List<IconTextListItem> _dataList;

	public IconTextListAdapter(Context _context, List<IconTextListItem> _dataList) {
		this._context = _context;
		this._dataList = _dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getItemId skip that check and need a position
		// inside the list.
		return _dataList != null ? _dataList.size() : 0;
	}

	@Override
	public IconTextListItem getItem(int i) {
		return _dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Returns the item's own id rather than its position, so a row can be mapped back to its
		// choice.
		return _dataList.get(i).getId();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		IconTextListItem item = getItem(i);

		// A fresh row is inflated on every call; the recycled view passed in is not reused.
		LayoutInflater inflater = LayoutInflater.from(_context);
		View rowView = inflater.inflate(R.layout.source_picker_item, viewGroup, false);
		TextView label = (TextView) rowView.findViewById(R.id.text);
		ImageView icon = (ImageView) rowView.findViewById(R.id.icon);

		icon.setImageResource(item.getIconId());
		label.setText(item.getText());

		return rowView;
	}
}
