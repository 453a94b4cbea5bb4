/*
 * Shows effect rows built from a subclass's query and forwards taps to the host activity's
 * listener. onCreateView builds an empty adapter, registers an observer on effectFullInfo and
 * calls reload; every reload asks queryEffects for a cursor over PROJECTION and swaps the
 * adapter's list. onDestroyView unregisters the observer and nulls the adapter, which turns later
 * reloads into no-ops until a new view is created. Each bound row loads its icon through
 * PFImageLoader and checks the view's tag so a recycled row never shows another effect's icon.
 */
package com.dalnoro.android.activity.menu.fragments.effect_list;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.ListRecyclerAdapter;
import com.dalnoro.android.activity.common.OnItemClickListener;
import com.dalnoro.android.activity.common.PFImage;
import com.dalnoro.android.activity.common.PFImageView;
import com.dalnoro.android.data.ImageCache;
import com.dalnoro.android.data.db.PFDatabaseContract;
import com.dalnoro.android.data.imageloader.PFImageLoader;
import com.dalnoro.android.data.imageloader.PFImageLoaderRequest;
import com.dalnoro.android.data.imageloader.PFImageLoaderTarget;
import com.dalnoro.android.data.imageloader.PFImageViewPFImageLoaderTarget;
import com.dalnoro.android.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of effects from effectFullInfo; subclasses choose the rows. The list follows the
 * provider, and a tap goes to the hosting activity, which must implement the listener.
 */
public abstract class AbstractEffectListFragment extends Fragment {

    /**
     * Implemented by the hosting activity; receives the key and title of the tapped row.
     */
    public interface AbstractEffectListFragmentInteractionListener {
        void onEffectSelected(String effectKey, String effectTitle);
    }

    /**
     * Column order is fixed: reload reads key at 0, title at 1, icon path at 2 and labels at 3, so
     * reordering here breaks row building.
     */
    private static final String[] PROJECTION = new String[]{
            PFDatabaseContract.EffectFullInfo.COLUMN_KEY,
            PFDatabaseContract.EffectFullInfo.COLUMN_TITLE,
            PFDatabaseContract.EffectFullInfo.COLUMN_ICON_PATH,
            PFDatabaseContract.EffectFullInfo.COLUMN_LABELS
    };

    /**
     * Set in onAttach and cleared in onDetach; taps arriving while it is null are ignored.
     */
    private AbstractEffectListFragmentInteractionListener listener;
    /**
     * Non-null only between onCreateView and onDestroyView; reload uses this as its view-exists
     * check.
     */
    private EffectAdapter adapter;
    private ContentObserver effectObserver;

    /**
     * Queries effectFullInfo with the given projection, or returns null for an empty list.
     */
    protected abstract Cursor queryEffects(ContentResolver resolver, String[] projection);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here with a ClassCastException at
        // attach time.
        listener = (AbstractEffectListFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.effect_list_fragment, container, false);
        RecyclerView effectList = (RecyclerView) view.findViewById(R.id.effect_list);
        effectList.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new EffectAdapter(new ArrayList<EffectItem>());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // NO_POSITION means the tapped holder no longer maps to an item; a null listener
                // means the fragment is detached.
                if (position == RecyclerView.NO_POSITION || listener == null) {
                    return;
                }
                EffectItem effect = adapter.getItem(position);
                listener.onEffectSelected(effect.key, effect.title);
            }
        });
        effectList.setAdapter(adapter);

        // Effect and user info changes (a sync, a favourite) are notified on effectFullInfo.
        effectObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                reload();
            }
        };
        getContext().getContentResolver().registerContentObserver(
                PFDatabaseContract.EffectFullInfo.CONTENT_URI, false, effectObserver);

        // Fills the empty adapter with the first query result before the view is returned.
        reload();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView; each new view registers a fresh observer.
        getContext().getContentResolver().unregisterContentObserver(effectObserver);
        adapter = null;
        super.onDestroyView();
    }

    /**
     * Queries again; does nothing until the view exists, which queries on creation.
     */
    protected void reload() {
        if (adapter == null) {
            return;
        }

        List<EffectItem> effects = new ArrayList<>();
        // A null cursor from the subclass produces an empty list, which still replaces whatever
        // was shown before.
        Cursor cursor = queryEffects(getContext().getContentResolver(), PROJECTION);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Labels arrive as one concatenated column and are split into a list for the flag
                // checks in onBindViewHolder.
                effects.add(new EffectItem(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), Util.splitConcatenatedString(cursor.getString(3))));
            }
            cursor.close();
        }
        adapter.setList(effects);
    }

    private static class EffectItem {
        final String key;
        final String title;
        final String iconPath;
        final List<String> labels;

        EffectItem(String key, String title, String iconPath, List<String> labels) {
            this.key = key;
            this.title = title;
            this.iconPath = iconPath;
            this.labels = labels;
        }
    }

    /**
     * Holds the icon, title and four flag images, looked up once per inflated row.
     */
    private static class EffectViewHolder extends RecyclerView.ViewHolder {
        final PFImageView icon;
        final TextView title;
        final ImageView flagHd;
        final ImageView flagFace;
        final ImageView flagVideo;
        final ImageView flagPrint;

        EffectViewHolder(View itemView) {
            super(itemView);
            icon = (PFImageView) itemView.findViewById(R.id.effect_icon);
            title = (TextView) itemView.findViewById(R.id.effect_title);
            flagHd = (ImageView) itemView.findViewById(R.id.effect_flag_hd);
            flagFace = (ImageView) itemView.findViewById(R.id.effect_flag_face);
            flagVideo = (ImageView) itemView.findViewById(R.id.effect_flag_video);
            flagPrint = (ImageView) itemView.findViewById(R.id.effect_flag_print);
        }
    }

    private static class EffectAdapter extends ListRecyclerAdapter<EffectViewHolder, EffectItem> {

        EffectAdapter(List<EffectItem> list) {
            super(list);
        }

        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.effect_list_item, parent, false);
            return new EffectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final EffectViewHolder holder, EffectItem item) {
            holder.title.setText(item.title);
            // The same label names as the effect screen's labels.
            showFlag(holder.flagHd, item.labels.contains("hd"));
            // A flag is hidden with GONE, not INVISIBLE, so absent flags take no space in the row.
            showFlag(holder.flagFace, item.labels.contains("facedetect"));
            showFlag(holder.flagVideo, item.labels.contains("animation"));
            showFlag(holder.flagPrint, item.labels.contains("print"));

            // Clearing first keeps a recycled row from showing the previous effect's icon while
            // the new one loads, or for good when the new effect has no icon.
            holder.icon.setImage(null);
            // Holders are recycled, so a late icon is shown only if the holder still shows its
            // effect.
            final String iconPath = item.iconPath;
            // The tag is written even when iconPath is null, so a pending load for an earlier
            // effect no longer matches and is dropped.
            holder.icon.setTag(iconPath);
            if (iconPath == null) {
                return;
            }
            final PFImageViewPFImageLoaderTarget iconTarget = new PFImageViewPFImageLoaderTarget(holder.icon);
            PFImageLoader.getInstance().executeRequest(new PFImageLoaderRequest.Builder(iconPath)
                    .addTarget(new PFImageLoaderTarget() {
                        @Override
                        public void onPFImageLoadingWillStart() {
                            iconTarget.onPFImageLoadingWillStart();
                        }

                        @Override
                        public void onPFImageLoadingFinished(PFImage image) {
                            // Example: a holder bound to effect A with path a is rebound to B with
                            // path b before A's icon arrives; a.equals(b) is false, so A's image
                            // is ignored.
                            if (iconPath.equals(holder.icon.getTag())) {
                                iconTarget.onPFImageLoadingFinished(image);
                            }
                        }

                        // A failed load leaves the row blank, as cleared above.
                        @Override
                        public void onPFImageLoadingFailed() {
                        }
                    })
                    .usingCacheType(ImageCache.Type.EFFECT_ICON)
                    .build());
        }

        private void showFlag(ImageView flag, boolean shown) {
            flag.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
