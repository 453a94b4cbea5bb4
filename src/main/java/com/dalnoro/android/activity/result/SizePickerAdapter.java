/*
 * Adapts the sorted result sizes for the spinner, showing each size's title and its "width x
 * height" dimensions in a collapsed layout and a drop-down layout. It also maps a size key back to
 * its list position, which the activity uses to restore a selection.
 */
package com.dalnoro.android.activity.result;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoro.android.R;
import com.dalnoro.android.data.model.json.EffectRequestResponseSizeJson;

import java.util.List;

public class SizePickerAdapter extends ArrayAdapter<EffectRequestResponseSizeJson> {
    public SizePickerAdapter(final Context context, final List<EffectRequestResponseSizeJson> sizes) {
        // Resource id 0 is passed because both views are inflated by the getView helper below and
        // not by ArrayAdapter.
        super(context, 0, sizes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(R.layout.size_picker_view, position, convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(R.layout.size_picker_item, position, convertView);
    }

    /**
     * Reuses convertView when one is given and inflates the layout otherwise; the arrow lookup may
     * return null, so it is checked before use.
     */
    protected View getView(int layoutId, final int position, final View convertView) {
        View v = convertView;
        if (v == null) {
            v = View.inflate(getContext(), layoutId, null);
        }
        final EffectRequestResponseSizeJson size = getItem(position);

        TextView size_size = (TextView) v.findViewById(R.id.size_size);
        TextView size_name = (TextView) v.findViewById(R.id.size_name);
        ImageView size_arrow = (ImageView) v.findViewById(R.id.size_arrow);

        size_name.setText(size.getTitle());
        // E.g. width 1024 and height 768 show as "1024 x 768".
        size_size.setText(size.getWidth() + " x " + size.getHeight());

        // With a single size the activity disables the spinner, so the arrow is hidden.
        if (size_arrow != null && getCount() == 1) {
            size_arrow.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    /**
     * Linear search by key, returning -1 when no size has that key.
     */
    public int getPosition(String sizeKey) {
        for (int i = 0; i < getCount(); i++) {
            if (sizeKey.equals(getItem(i).getKey())) {
                return i;
            }
        }
        return -1;
    }
}
