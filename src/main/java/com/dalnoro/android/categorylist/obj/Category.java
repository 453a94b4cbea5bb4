/*
 * Holds one category's display data (title, key, two icon paths, total and new counts, update
 * date) plus the effects loaded so far, and makes it Parcelable so it can travel in an Intent. The
 * base loading and action methods are placeholders that throw UnsupportedOperationException,
 * return null or do nothing; subclasses override them for online and favorites sources. The Parcel
 * constructor and writeToParcel must read and write the fields in the same order, and each
 * subclass reuses both through super.
 */
package com.dalnoro.android.categorylist.obj;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.list.EffectListAdapter;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.imageload.ImageLoader;
import com.dalnoro.android.util.imageload.ImageLoaderThread;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Category implements Parcelable {

    /**
     * Null until setEffectList or addEffects runs; isFullyLoaded treats null as not loaded.
     */
    private List<Effect> _effectList;

    private String _title;
    private String _key;
    private String _iconPath;
    private String _mediumIconPath;
    private int _count;
    private int _newCount;

    private Date _dUpdate;

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }

    public String getIconPath() {
        return _iconPath;
    }

    public void setIconPath(String iconPath) {
        _iconPath = iconPath;
    }

    public int getCount() {
        return _count;
    }

    public void setCount(int count) {
        _count = count;
    }

    public int getNewCount() {
        return _newCount;
    }

    public void setNewCount(int newCount) {
        _newCount = newCount;
    }

    public Date getDUpdate() {
        return _dUpdate;
    }

    public void setDUpdate(Date dUpdate) {
        _dUpdate = dUpdate;
    }

    public boolean isNew() {
        // A category with no update date is never new. Otherwise it is new while
        // Util.getDaysBetween reports fewer than 4 days: 2 days gives true, 4 gives false.
        if (_dUpdate == null) {
            return false;
        }

        // updated within the last four days
        return Util.getDaysBetween(_dUpdate.getTime(), System.currentTimeMillis()) < 4.0;
    }

    public boolean isFullyLoaded() {
        // True once the loaded list reaches the total count. With a count of 30, 30 loaded effects
        // gives true and 20 gives false.
        return getEffectList()!=null && getCount() <= getEffectList().size();
    }

    public void addEffects(List<Effect> list) {
        // Creates the list on first use, so later calls append each page to the effects already
        // loaded.
        if (getEffectList() == null) {
            setEffectList(new ArrayList<Effect>());
        }
        getEffectList().addAll(list);
    }

    public List<Effect> getEffectList() {
        return _effectList;
    }

    public void setEffectList(List<Effect> effectList) {
        this._effectList = effectList;
    }

    public Category() {
    }

    //PARCELABLE STUFF BELOW

    public Category(Parcel source) {
        // The read order must match the write order in writeToParcel exactly, or every later field
        // is read from the wrong slot.
        _title = source.readString();
        _key = source.readString();
        _iconPath = source.readString();
        _mediumIconPath = source.readString();
        _count = source.readInt();
        _newCount = source.readInt();
        // The date is rebuilt from epoch milliseconds, so an unparceled category always has a
        // non-null date.
        _dUpdate = new Date(source.readLong());

        // After unparceling, the effect list is never null, even when no effects were written.
        _effectList = new ArrayList<Effect>();
        source.readTypedList(_effectList, Effect.CREATOR);
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_title);
        dest.writeString(_key);
        dest.writeString(_iconPath);
        dest.writeString(_mediumIconPath);
        dest.writeInt(_count);
        dest.writeInt(_newCount);
        // The date is written as epoch milliseconds, which the Parcel constructor reads back with
        // readLong.
        dest.writeLong(_dUpdate.getTime());
        dest.writeTypedList(_effectList);
    }

    /**
     * Builds a plain Category; each subclass declares its own CREATOR so that its own type is
     * rebuilt.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * The base loaders always throw, so only a subclass that overrides them can load effects.
     */
    public List<Effect> loadEffectList() throws PFException, PFNotFoundException {
        throw new UnsupportedOperationException();
    }

    public void loadEffectListMore() throws PFException, PFNotFoundException {
        throw new UnsupportedOperationException();
    }

    public ImageLoaderThread loadCategoryIcon(ImageLoader imageLoader, ImageView holder) {
        throw new UnsupportedOperationException();
    }

    public List<EffectAction> getActionList(int pos) {
        // The base class returns null rather than an empty list, so callers must accept null as
        // "no actions".
        return null;
    }

    public void execAction(Context context, int action, int pos, EffectListAdapter adapter) {
    }

    /**
     * Pairs an action id, passed back to execAction, with a string resource for its title. It is
     * an inner class, so each instance needs an enclosing Category.
     */
    public class EffectAction {

        public EffectAction(int id, int title) {
            this.id = id;
            this.title = title;
        }

        public int id;
        public int title;
    }

    public String getMediumIconPath() {
        return _mediumIconPath;
    }

    public void setMediumIconPath(String mediumIconPath) {
        this._mediumIconPath = mediumIconPath;
    }
}
