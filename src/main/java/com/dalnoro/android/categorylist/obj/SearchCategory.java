/*
 * Represents a category of search results that offers one action on an effect: adding it to
 * favorites. getActionList offers that action only when the app-wide favorites helper says the
 * effect at pos is not already a favorite. execAction then adds it with a new FavoritesHelper and
 * shows a success or error toast. Parcel handling is inherited from Category.
 */
package com.dalnoro.android.categorylist.obj;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.list.EffectListAdapter;
import com.dalnoro.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SearchCategory extends Category implements Parcelable{
    /**
     * The same id is offered by getActionList and checked by execAction, so both must keep using
     * it.
     */
    private static final int ACTION_ADD_FAV = 1;

    /**
     * The CREATOR builds a SearchCategory, so the subclass type is kept when the object is read
     * back from a Parcel.
     */
    public static final Parcelable.Creator<SearchCategory> CREATOR = new Creator<SearchCategory>() {
        @Override
        public SearchCategory createFromParcel(Parcel in) {
            return new SearchCategory(in);
        }

        @Override
        public SearchCategory[] newArray(int size) {
            return new SearchCategory[size];
        }
    };

    public SearchCategory(){
        super();
    }

    public SearchCategory(Parcel in){
        super(in);
    }

    @Override
    public void execAction(Context context, int action, int pos, EffectListAdapter effectListAdapter){
        // Any other action value does nothing.
        if(action == ACTION_ADD_FAV){
            FavoritesHelper favHelper = new FavoritesHelper();
            try {
                // pos is used as an index into getEffectList(), not as the effect's own id.
                favHelper.addToFavorites(getEffectList().get(pos));
                Util.showToast(context, R.string.effect_added_favorites);
            } catch (PFException e) {
                // A PFException from saving shows the error toast, and the effect list is left
                // unchanged.
                Util.showToast(context, R.string.error_saving_favorites);
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<EffectAction> getActionList(int pos){
        List<EffectAction> actionList = new ArrayList<EffectAction>();
        if(!PFApp.getApp().getFavHelper().isFav(getEffectList().get(pos))) {
            actionList.add(new EffectAction(ACTION_ADD_FAV, R.string.menu_add_favorites));
        }

        return actionList;
    }
}
