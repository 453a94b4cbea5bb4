/*
 * Category variant whose only per-effect action is adding an effect to favorites through the app's
 * FavoritesHelper. getActionList offers that action only when the effect at the position is not
 * already a favorite, and execAction performs it and reports success or failure with a toast.
 * Parceling reuses Category's fields unchanged.
 */
package com.dalnoro.android.categorylist.obj;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.list.EffectListAdapter;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CommonCategory extends Category implements Parcelable {

    public CommonCategory() {

    }

    //PARCELABLE STUFF BELOW

    public CommonCategory(Parcel source) {
        super(source);
    }

    /**
     * Needed so that unparceling yields a CommonCategory rather than a plain Category.
     */
    public static final Parcelable.Creator<CommonCategory> CREATOR = new Parcelable.Creator<CommonCategory>() {
        @Override
        public CommonCategory createFromParcel(Parcel source) {
            return new CommonCategory(source);
        }

        @Override
        public CommonCategory[] newArray(int size) {
            return new CommonCategory[size];
        }
    };

    /**
     * The id placed in EffectAction by getActionList; execAction ignores any other action value.
     */
    private static final int ACTION_ADD_FAV = 1;

    @Override
    public void execAction(Context context, int action, int pos, EffectListAdapter adapter) {
        if (action == ACTION_ADD_FAV) {
            FavoritesHelper favHelper = PFApp.getApp().getFavHelper();
            try {
                // pos indexes the loaded effect list. addToFavorites saves the file and notifies
                // observers; a PFException shows the error toast instead.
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
        // isFav matches by effect id, so the same effect loaded as a different object still counts
        // as a favorite.
        if (!PFApp.getApp().getFavHelper().isFav(getEffectList().get(pos))) {
            list.add(new EffectAction(ACTION_ADD_FAV, R.string.menu_add_favorites));
        }
        return list;
    }

}
