/*
 * Binds Category objects to cells built from the cat_list_item layout, on top of BaseListAdapter,
 * which supplies the data, column count, display metrics and fillIconView. getElementView inflates
 * a cell. fillElement attaches or rebuilds a ViewHolder in the view's tag and passes it to
 * fillCell, which writes the title, the counts and a click handler that opens ListActivity for
 * that category. refillElement later reloads the icon only while it is still invisible, so it
 * relies on fillElement having tagged the view first. Icon paths switch to the medium variant on
 * screens of 280 dpi and up.
 */
package com.dalnoro.android.categorylist.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoro.android.R;
import com.dalnoro.android.categorylist.obj.Category;
import com.dalnoro.android.common.adapter.BaseListAdapter;
import com.dalnoro.android.list.ListActivity;
import com.dalnoro.android.list.obj.IconView;
import com.dalnoro.android.util.GoogleAnalyticsHelper;

import java.util.List;

public class CategoryListAdapter extends BaseListAdapter<Category> {

    /**
     * Kept so the click handlers built in fillCell can start ListActivity and report to analytics.
     */
    private Context _context;
    private LayoutInflater _inflater;

    public CategoryListAdapter(Activity context, List<Category> data, int columns) {
        super(context, data, columns);

        _context = context;
        // Looked up once per adapter and reused by every getElementView call.
        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected int getIconId() {
        // Tells the base class which child holds the icon; fillElement uses the same id to find
        // the holder's icon.
        return R.id.list_item_icon;
    }

    @Override
    protected void startLoadMoreIfNecessary(int position) {
        // stub
    }

    @Override
    protected void refillElement(final Category item, final View view, final int pos, boolean scrollState) {
        // A null item leaves the cell exactly as it is.
        if (item == null) {
            return;
        }

        // The tag is cast without a null check, so fillElement must already have run for this
        // view. Work happens only while the icon is still INVISIBLE, the state fillElement gives a
        // newly built holder; the icon view is looked up again and its position refreshed before
        // the reload.
        if (((ViewHolder) view.getTag()).icon.getVisibility() == View.INVISIBLE) {
            final ViewHolder holder = ((ViewHolder) view.getTag());
            holder.icon = (IconView) view.findViewById(R.id.list_item_icon);
            holder.icon.setPosition(pos);
            fillIconView(holder.icon, getIconPath(item), false, pos);
        }
    }

    @Override
    public void fillElement(final Category category, final View view, final int pos, boolean scrollState) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // A holder built for another position is thrown away, so a recycled view gets fresh
        // lookups and a new tag. For example, a view tagged for position 3 and now bound at 7 gets
        // a new holder recording 7.
        if (holder != null && ((ViewHolder) view.getTag()).position != pos) {
            holder = null;
        }

        // create a new ViewHolder
        if (holder == null) {
            holder = new ViewHolder();

            holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
            holder.text = (TextView) view.findViewById(R.id.list_item_text);
            holder.textCount = (TextView) view.findViewById(R.id.list_item_text_count);
            holder.textNewCount = (TextView) view.findViewById(R.id.list_item_text_new_count);
            holder.rlNewCount = (RelativeLayout) view.findViewById(R.id.rl_new_count);
            holder.icon = (IconView) view.findViewById(getIconId());
            holder.newLbl = (ImageView) view.findViewById(R.id.list_item_new);
            holder.frame = (ImageView) view.findViewById(R.id.frame);
            // Recorded so the next fillElement call can tell whether this holder still matches the
            // position being bound.
            holder.position = pos;

            // store the holder with the view
            holder.icon.setVisibility(View.INVISIBLE);
            view.setTag(holder);
        }

        // Set on every bind, including when the holder is reused, so the icon view always carries
        // the current position.
        holder.icon.setPosition(pos);

        fillCell(holder, category, scrollState, pos);
    }

    @Override
    protected View getElementView() {
        // Inflated without a parent; the base class decides where the cell is attached.
        return _inflater.inflate(R.layout.cat_list_item, null);
    }

    private void fillCell(ViewHolder holder, final Category category, boolean scrollState, int pos) {
        // A null category hides the cell's content but keeps its space, because INVISIBLE is used
        // rather than GONE.
        if (category == null) {
            holder.layout.setVisibility(View.INVISIBLE);
        }
        else {
            holder.layout.setVisibility(View.VISIBLE);

            // On API 15 and later the new label gets its image and the frame is hidden; older
            // versions keep whatever the layout defines.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                holder.newLbl.setImageResource(R.drawable.new_icon_new);
                holder.frame.setVisibility(View.INVISIBLE);
            }
            holder.text.setText(category.getTitle());
            holder.textCount.setText(String.valueOf(category.getCount()));

            // A zero new count hides the badge and clears its text; otherwise the badge shows the
            // count with a plus sign, so 5 becomes "+5".
            if (category.getNewCount() == 0) {
                holder.rlNewCount.setVisibility(View.INVISIBLE);
                holder.textNewCount.setText(null);
            } else {
                holder.rlNewCount.setVisibility(View.VISIBLE);
                holder.textNewCount.setText("+"+String.valueOf(category.getNewCount()));
            }

            // The listener is replaced on every bind and captures the current category, so a
            // recycled cell opens the category it now shows.
            holder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(_context, ListActivity.class);
                    // The category travels as a Parcelable extra, so it passes through
                    // writeToParcel and its subclass CREATOR.
                    intent.putExtra(ListActivity.EXTRAS_CATEGORY, category);
                    _context.startActivity(intent);

                    GoogleAnalyticsHelper.getInstance(_context).trackSelectCategory(category.getTitle());
                }
            });

            // hide the new label
            holder.newLbl.setVisibility(View.GONE);

            fillIconView(holder.icon, getIconPath(category), false, pos);

        }
    }

    /**
     * Caches the child views of one cell; position records which adapter position built it, for
     * the check in fillElement.
     */
    static class ViewHolder {
        RelativeLayout layout;
        TextView text;
        TextView textCount;
        IconView icon;
        ImageView newLbl;
        ImageView frame;
        int position;
        public RelativeLayout rlNewCount;
        TextView textNewCount;
    }

    /**
     * The threshold is inclusive: a 320 dpi screen gets the medium icon path, and a 240 dpi screen
     * gets the regular one.
     */
    private String getIconPath(final Category category) {
        String path;
        // high-density screens get the medium icon
        if (getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_280) {
            path = category.getMediumIconPath();
        }
        else {
            path = category.getIconPath();
        }

        return path;
    }

}
