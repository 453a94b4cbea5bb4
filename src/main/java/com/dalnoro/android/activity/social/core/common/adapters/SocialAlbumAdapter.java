/*
 * Binds a list of albums to RecyclerView cells, each showing the album name, its photo count and a
 * cover icon loaded with Picasso. The list goes to the base ListRecyclerAdapter, and the two
 * overrides here inflate a cell and fill it for one album.
 */
package com.dalnoro.android.activity.social.core.common.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.ListRecyclerAdapter;
import com.dalnoro.android.activity.social.core.common.models.SocialAlbum;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SocialAlbumAdapter extends ListRecyclerAdapter<SocialAlbumAdapter.ViewHolder, SocialAlbum> {

    private Context context;

    public SocialAlbumAdapter(Context context, @NonNull List<SocialAlbum> dataList)
    {
        super(dataList);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the cell to the parent itself.
        View cell = LayoutInflater.from(context).inflate(R.layout.social_album_list_item, parent, false);
        return new ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, SocialAlbum data) {
        holder.title.setText(data.getName());

        // The count is turned into text first, because passing an int straight to setText would be
        // read as a string resource id.
        holder.count.setText(Integer.toString(data.getCount()));

        // Clears the image a recycled cell may still show from another album before Picasso's
        // placeholder and load take over.
        holder.icon.setImageBitmap(null);
        Picasso.with(context).load(data.getIconPath()).placeholder(R.color.image_placeholder).into(holder.icon);
    }




    static class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView icon;
        TextView title;
        TextView count;

        public ViewHolder(View cell) {
            super(cell);

            icon = (ImageView) cell.findViewById(R.id.icon);
            title = (TextView) cell.findViewById(R.id.title);
            count = (TextView) cell.findViewById(R.id.count);
        }
    }
}
