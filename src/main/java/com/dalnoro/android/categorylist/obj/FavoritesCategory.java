/*
 * Category that mirrors the app's favorites in FavoritesHelper instead of keeping its own effects:
 * getEffectList, loadEffectList and getCount all read the helper's list. It has a fixed title from
 * resources, a date of epoch zero so that isNew is false, a bundled drawable as its icon, and a
 * single action that removes the effect at a position from favorites.
 */
package com.dalnoro.android.categorylist.obj;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.list.EffectListAdapter;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.imageload.ImageLoader;
import com.dalnoro.android.util.imageload.ImageLoaderThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavoritesCategory extends Category implements Parcelable {


    public static final Parcelable.Creator<FavoritesCategory> CREATOR = new Parcelable.Creator<FavoritesCategory>() {
        @Override
        public FavoritesCategory createFromParcel(Parcel source) {
            return new FavoritesCategory(source);
        }

        @Override
        public FavoritesCategory[] newArray(int size) {
            return new FavoritesCategory[size];
        }
    };

    private static final int ACTION_DELETE = 1;

    public FavoritesCategory() {

        try {
            // Takes the helper's current list; a PFException is ignored, which leaves the base
            // list unset.
            setEffectList(loadEffectList());
        } catch (PFException e) {
        }

        setTitle(PFApp.getApp().getContext().getString(R.string.favorites));

        // Epoch zero gives writeToParcel a non-null date and keeps isNew false.
        setDUpdate(new Date(0));
    }


    @Override
    public int getCount() {
        // Read live from the helper, so it equals the list size and isFullyLoaded is true whenever
        // the list exists.
        return PFApp.getApp().getFavHelper().getEffectList().size();
    }

    public List<Effect> getEffectList() {
        // Returns null while the app or its helper is not yet available; the base field set by
        // setEffectList is never returned.
        if (PFApp.getApp() != null && PFApp.getApp().getFavHelper() != null) {
            return PFApp.getApp().getFavHelper().getEffectList();
        }

        return null;
    }

    @Override
    public List<Effect> loadEffectList() throws PFException {
        if (PFApp.getApp() != null && PFApp.getApp().getFavHelper() != null) {
            return PFApp.getApp().getFavHelper().getEffectList();
        }
        return null;
    }

    @Override
    public void loadEffectListMore() {
        // Always throws, because the whole favorites list is already in memory.
        throw new UnsupportedOperationException();
    }

    @Override
    public ImageLoaderThread loadCategoryIcon(ImageLoader imageLoader, ImageView holder) {
        // Shows a bundled drawable and returns null, because no loader thread is started.
        holder.setImageResource(R.drawable.thmb_fav);

        return null;
    }

    @Override
    public void execAction(Context context, int action, int pos, EffectListAdapter adapter) {
        if (action == ACTION_DELETE) {
            try {
                // Removal goes by effect id; the helper saves the file and notifies its observers.
                PFApp.getApp().getFavHelper().removeEffect(getEffectList().get(pos).getId());
                // These update the base fields, although getEffectList and getCount here read the
                // helper directly.
                setEffectList(PFApp.getApp().getFavHelper().getEffectList());
                setCount(PFApp.getApp().getFavHelper().getEffectList().size());
                Util.showToast(context, R.string.effect_deleted_favorites);
            } catch (PFException e) {
                Util.showToast(context, R.string.error_saving_favorites);
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<EffectAction> getActionList(int pos) {
        List<EffectAction> list = new ArrayList<EffectAction>();
        // Delete is offered for every position, because every effect shown here is a favorite.
        list.add(new EffectAction(ACTION_DELETE, R.string.menu_delete_favorites));
        return list;
    }

    //PARCELABLE STUFF BELOW

    public FavoritesCategory(Parcel source) {
        super(source);
    }
}
