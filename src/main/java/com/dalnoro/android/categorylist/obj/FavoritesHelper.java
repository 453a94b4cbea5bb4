/*
 * Keeps the favorite effects in memory and persists them to favorites.xml in the app's SD
 * directory through CategoryIO. loadEffectList replaces the in-memory list from the file, or with
 * an empty list when the file is missing, and sorts it by hit count. addToFavorites, removeEffect
 * and visit change the list and rewrite the whole file; add and remove also notify registered
 * OnChangeCountObservers with the current list, but visit does not. The list methods are
 * synchronized on the helper; observer registration is not.
 */
package com.dalnoro.android.categorylist.obj;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.CategoryIO;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.preview.obj.EffectFull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoritesHelper {

    private CategoryIO _categoryIO;
    /**
     * Starts empty; getEffectList returns this same list object, so holders see later additions
     * and removals.
     */
    private List<Effect> _effectList;
    private List<OnChangeCountObserver> observers = new ArrayList<OnChangeCountObserver>();


    public FavoritesHelper() {
        _effectList = new ArrayList<Effect>();
        _categoryIO = new CategoryIO();
    }


    public synchronized void addToFavorites(Effect effect) throws PFException {
        // No duplicate check happens here; duplicates are avoided only because getActionList
        // offers the add action when isFav is false.
        _effectList.add(effect);

        saveEffectList(_effectList);
        onChangeCount(_effectList);
    }

    public synchronized void loadEffectList() throws PFNotFoundException, PFException{
        FileInputStream fis;
        try {
            File ourFile = new File(PFApp.getApp().getOurSDDir(), "favorites.xml");
            fis = new FileInputStream(ourFile);
        }
        catch (FileNotFoundException e) {
            // A missing file means there are no favorites yet: the list becomes empty and no error
            // is raised.
            _effectList = new ArrayList<Effect>();
            return;
        }

        List<Effect> effectList = _categoryIO.loadEffectList(fis);
        // A null result from CategoryIO is treated as an empty list.
        if (effectList == null) {
            effectList = new ArrayList<Effect>();
        }
        _effectList = effectList;

        // most visited first
        Collections.sort(_effectList, new Comparator<Effect>() {
            @Override
            public int compare(Effect lhs, Effect rhs) {
                // Sorts by hits, highest first: for hits 3 and 7, compare returns 7 - 3 = 4, so
                // the effect with 7 comes first.
                return (rhs.getHits() - lhs.getHits());
            }
        });


    }

    public synchronized void saveEffectList(List<Effect> effectList) throws PFException {

        try {

            File ourFavs = new File(PFApp.getApp().getOurSDDir(), "favorites.xml" );
            // Rewrites the whole list, passing its size as the count. File and not-found errors
            // are rethrown as PFException with the favorites error message.
            _categoryIO.saveEffectList(effectList, effectList.size(), new FileOutputStream(ourFavs));

        } catch (FileNotFoundException e) {
            throw new PFException(PFApp.getApp().getContext().getString(R.string.error_saving_favorites),e);
        } catch (PFNotFoundException e) {
            throw new PFException(PFApp.getApp().getContext().getString(R.string.error_saving_favorites),e);
        }

    }

    public synchronized void visit(int id) throws PFException {
        // Every entry with the id gets one more hit. The file is saved only when something
        // matched; the list is not re-sorted and no observers are notified.
        boolean needSave = false;
        for (Effect listEffect:_effectList) {
            if (listEffect.getId() == id) {
                listEffect.setHits(listEffect.getHits() + 1);
                needSave = true;
            }
        }

        if (needSave) {
            saveEffectList(_effectList);
        }
    }

    public synchronized List<Effect> getEffectList(){
        return _effectList;
    }

    public synchronized void removeEffect(int effectId) throws PFException{
        Effect deleteEffect = null;
        // If several entries share the id, only the last one is removed. The file is saved and
        // observers are notified even when nothing matched.
        for (Effect listEffect:_effectList) {
            if (listEffect.getId() == effectId) {
                deleteEffect = listEffect;
            }
        }

        if (deleteEffect != null) {
            _effectList.remove(deleteEffect);
        }

        saveEffectList(_effectList);
        onChangeCount(_effectList);
    }

    public synchronized boolean isFav(Effect effect){
        for (Effect listEffect:_effectList) {
            if (listEffect.getId() == effect.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same id check as the Effect overload, applied to an EffectFull.
     */
    public synchronized boolean isFav(EffectFull effect){
        for (Effect listEffect:_effectList) {
            if (listEffect.getId() == effect.getId()) {
                return true;
            }
        }
        return false;
    }

    private void onChangeCount(List<Effect> list) {
        // Iterates over a copy, so an observer can unregister during its callback without a
        // ConcurrentModificationException.
        List<OnChangeCountObserver> oldList = new ArrayList<OnChangeCountObserver>(observers);
        for (OnChangeCountObserver obs:oldList) {
            obs.onChangeCount(list);
        }
    }

    public void registerOnChangeCountObserver(OnChangeCountObserver observer) {
        // Null is ignored, but the same observer can be added twice, and it is then notified
        // twice.
        if (observer != null) {
            observers.add(observer);
        }
    }

    public void unregisterOnChangeCountObserver(OnChangeCountObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    public interface OnChangeCountObserver{

        public void onChangeCount(List<Effect> list);

    }

}
