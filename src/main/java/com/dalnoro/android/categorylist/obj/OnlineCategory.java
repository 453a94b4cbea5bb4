/*
 * Category backed by OnlineDAO: loadEffectList and loadEffectListMore pass this category to the
 * DAO singleton, and loadCategoryIcon picks an icon path that suits the screen density and hands
 * it to an ImageLoader. Its per-effect action matches CommonCategory's, adding an effect to
 * favorites when it is not already one. Parceling reuses Category's fields.
 */
package com.dalnoro.android.categorylist.obj;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.list.EffectListAdapter;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.imageload.ImageLoader;
import com.dalnoro.android.util.imageload.ImageLoaderThread;

import java.util.ArrayList;
import java.util.List;

public class OnlineCategory extends Category implements Parcelable {

    public OnlineCategory() {
    }

    public List<Effect> loadEffectList() throws PFException, PFNotFoundException {
        // Returns the DAO's result directly; PFException and PFNotFoundException pass through to
        // the caller.
        return OnlineDAO.getInstance().loadEffectList(this);
    }


    public void loadEffectListMore() throws PFException, PFNotFoundException {
        // Nothing is returned, so the only effect of loading more is whatever OnlineDAO does with
        // this category.
        OnlineDAO.getInstance().loadMoreEffectsList(this);
    }

    public ImageLoaderThread loadCategoryIcon(ImageLoader imageLoader, ImageView holder) {
        // Uses the metrics of the target view's context, with the same inclusive 280 dpi rule as
        // the list adapter: a 480 dpi screen gets the medium path, and a 160 dpi screen gets the
        // regular one.
        final DisplayMetrics dm = holder.getContext().getResources().getDisplayMetrics();

        String path;
        // high-density screens get the medium icon
        if (dm.densityDpi >= DisplayMetrics.DENSITY_280) {
            path = getMediumIconPath();
        }
        else {
            path = getIconPath();
        }

        // Returns whatever thread the loader starts for this view.
        return imageLoader.loadImage(holder,  path);
    }

    //PARCELABLE STUFF BELOW

    public OnlineCategory(Parcel source) {
        super(source);
    }

    /**
     * Needed so that unparceling yields an OnlineCategory, which can still load effects from
     * OnlineDAO.
     */
    public static final Parcelable.Creator<OnlineCategory> CREATOR = new Parcelable.Creator<OnlineCategory>() {
        @Override
        public OnlineCategory createFromParcel(Parcel source) {
            return new OnlineCategory(source);
        }

        @Override
        public OnlineCategory[] newArray(int size) {
            return new OnlineCategory[size];
        }
    };

    /**
     * The id placed in EffectAction by getActionList; execAction ignores any other value.
     */
    private static final int ACTION_ADD_FAV = 1;


    @Override
    public void execAction(Context context, int action, int pos, EffectListAdapter adapter) {
        if (action == ACTION_ADD_FAV) {
            FavoritesHelper favHelper = PFApp.getApp().getFavHelper();
            try {
                // pos indexes the loaded effect list; on failure the error toast is shown instead
                // of the success toast.
                favHelper.addToFavorites(getEffectList().get(pos));
                Util.showToast(context, R.string.effect_added_favorites);
            } catch (PFException e) {
                Util.showToast(context, R.string.error_saving_favorites);
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<EffectAction> getActionList(int pos) {
        List<EffectAction> list = new ArrayList<EffectAction>();
        // Adding is offered only when no favorite has this effect's id.
        if (!PFApp.getApp().getFavHelper().isFav(getEffectList().get(pos))) {
            list.add(new EffectAction(ACTION_ADD_FAV, R.string.menu_add_favorites));
        }
        return list;
    }

}
