/*
 * Binds a list of photos to RecyclerView cells holding a single image, loading each photo's
 * preview URL with Picasso and showing a placeholder colour until it arrives.
 */
package com.dalnoro.android.activity.social.core.common.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.ListRecyclerAdapter;
import com.dalnoro.android.activity.social.core.common.models.SocialPhoto;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SocialPhotoAdapter extends ListRecyclerAdapter<SocialPhotoAdapter.ViewHolder, SocialPhoto> {

    private Context context;

    public SocialPhotoAdapter(Context context, @NonNull List<SocialPhoto> data) {
        super(data);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated without attaching, since the RecyclerView adds the cell to the parent itself.
        View cell = LayoutInflater.from(context).inflate(R.layout.social_photo_list_item, parent, false);
        return new ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, SocialPhoto data) {
        // Only the preview path is loaded here; the larger photo path is not used by this adapter.
        Picasso.with(context).load(data.getPreviewPath()).placeholder(R.color.image_placeholder).into(holder.icon);
    }



    static class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView icon;

        public ViewHolder(View cell) {
            super(cell);
            icon = (ImageView) cell.findViewById(R.id.icon);
        }
    }


}
