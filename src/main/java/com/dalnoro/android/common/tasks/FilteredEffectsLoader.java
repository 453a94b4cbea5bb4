/*
 * Loads either the most recent or the popular effect list through OnlineDAO, chosen by FilterType.
 * The list or the caught exception is kept in fields. onClose hands it to a
 * FilteredEffectsLoadCallback unless the task was cancelled.
 */
package com.dalnoro.android.common.tasks;

import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.util.AsyncHelper;

import java.util.List;

public class FilteredEffectsLoader extends AsyncHelper {

	private FilterType _filterType;
	private FilteredEffectsLoadCallback _callback;
	
	List<Effect> _effectList;
	Exception _error;
	
	public FilteredEffectsLoader(PFActivity context, FilteredEffectsLoadCallback callback, FilterType type) {
		super(context);
		
		_callback = callback;
		_filterType = type;
	}

	@Override
	protected boolean doActions() {
		// isOK turns true only when the load returns without throwing; unlike CategoryListLoader,
		// a null or empty list still counts as success here.
		boolean isOK = false;
	
		try {
			switch(_filterType) {
			case MOST_RECENT:
				_effectList = OnlineDAO.getInstance().loadMostRecentEffectList();
				break;
			case POPULAR:
				_effectList = OnlineDAO.getInstance().loadPopularEffectList();
				break;
			}
			
			isOK = true;
		} catch (PFException e) {
			_error = e;
		} catch (PFNotFoundException e) {
			_error = e;			
		}
		
		return isOK;
	}
	
	@Override
	public void onClose(boolean isOkPressed) {
		// A cancelled task reports nothing to the callback.
		if(_cancelFlag) {
			return;
		}
		
		if(isOkPressed) {
			_callback.onLoadingComplete(_effectList);
		} else {
			// _error holds the PFException or PFNotFoundException caught in doActions, or null if
			// none was caught.
			_callback.onLoadingError(_error);
		}
	}	
	
	public enum FilterType {
		MOST_RECENT,
		POPULAR
	}
	
	public interface FilteredEffectsLoadCallback {
		void onLoadingComplete(List<Effect> list);
		void onLoadingError(Exception e);
	}
}
