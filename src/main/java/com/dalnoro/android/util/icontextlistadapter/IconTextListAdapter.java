/*
 * Supplies an AdapterView with rows built in code, each a horizontal LinearLayout holding an icon
 * and a text view. On first use getView creates the row and tags both children with ids; a
 * recycled row has them looked up by those ids. Both are then filled from the item at that
 * position. Rows without an icon get padding on the text instead.
 */
package com.dalnoro.android.util.icontextlistadapter;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoro.android.R;
import com.dalnoro.android.util.FontUtil;

import java.util.List;

public class IconTextListAdapter extends BaseAdapter {

    private List<IconTextListItem> _dataList;
    private Context _context;

    public IconTextListAdapter(Context context, List<IconTextListItem> dataList) {
        _context = context;
        _dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no positions are requested; getItem and getItemId have
        // no such guard.
        return _dataList != null ? _dataList.size() : 0;
    }

    @Override
    public IconTextListItem getItem(int i) {
        return _dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each item's own id, not from its position.
        return _dataList.get(i).getId();
    }

    /**
     * Возвращает view для текущей ячейки списка.
     * <p>Ячейка создаётся программно, без паттерна ViewHolder.</p>
     *
     * @return View текущей ячейки списка
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView icon;
        TextView textView;
        if (view == null) {
            LinearLayout linearLayout = new LinearLayout(_context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            icon = new ImageView(_context);
            icon.setId(R.id.list_item_icon);
            linearLayout.addView(icon);
            // Params are read after addView, which gives the child LinearLayout params; before
            // adding, getLayoutParams would return null and the cast would fail. The margins are
            // raw pixels.
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) icon.getLayoutParams();
            layoutParams1.gravity = Gravity.CENTER_VERTICAL;
            layoutParams1.leftMargin = 5;
            icon.setLayoutParams(layoutParams1);

            textView = new TextView(_context);
            textView.setId(R.id.list_item_text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            // The custom font is applied only on API 15 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                textView.setTypeface(FontUtil.getNormalFont(_context));
            }
            linearLayout.addView(textView);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams2.gravity = Gravity.CENTER_VERTICAL;
            layoutParams2.leftMargin = 15;
            textView.setLayoutParams(layoutParams2);

            view = linearLayout;
        } else {
            // A recycled view is assumed to be a row built above, so both ids resolve.
            icon = (ImageView) view.findViewById(R.id.list_item_icon);
            textView = (TextView) view.findViewById(R.id.list_item_text);
        }

        textView.setText(_dataList.get(i).getText());
        // The image and padding are set on every call, which clears whatever a recycled row showed
        // before.
        if (_dataList.get(i).getIconId() != null) {
            icon.setImageResource(_dataList.get(i).getIconId());
            textView.setPadding(0, 0, 0, 0);
        } else {
            icon.setImageDrawable(null);
            // Padding is given in dp and converted to pixels. For example, at density 2.0 the text
            // gets 30 px top and bottom and 10 px left and right.
            int paddingTopBottom = (int) (15 * _context.getResources().getDisplayMetrics().density);
            int paddingLeftRight = (int) (5 * _context.getResources().getDisplayMetrics().density);
            textView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        }

        return view;
    }

}
