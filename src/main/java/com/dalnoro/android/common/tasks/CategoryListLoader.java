/*
 * Loads the category list off the UI flow through OnlineDAO and reports to a Callback. doActions
 * stores either the list or an error message plus a string resource id. onClose then passes one of
 * them to the callback unless the task was cancelled.
 */
package com.dalnoro.android.common.tasks;

import com.dalnoro.android.R;
import com.dalnoro.android.categorylist.obj.Category;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.util.AsyncHelper;

import java.util.ArrayList;

public class CategoryListLoader extends AsyncHelper {
	
	ArrayList<Category> _categoryList;
	
	Callback _callback;
	
	String _errorMessage;
	int _errorResId;
	
	public CategoryListLoader(PFActivity context, Callback callback) {
		super(context);
		_callback = callback;
	}

	@Override
	protected boolean doActions() {
		boolean res = true;	
		
		try {
			// A PFException is reported as a connection error carrying the exception's own
			// message.
			_categoryList = OnlineDAO.getInstance().loadCategoryList();
		} catch (PFException e) {
			_errorResId = R.string.error_connection;
			_errorMessage = e.getMessage();
			
			return false;
		}
		
		// A null or empty list also counts as failure: the title resource is the generic error,
		// while the message is the connection-error text.
		if(_categoryList == null || _categoryList.size() < 1) {
			_errorResId = R.string.error;
			_errorMessage = _context.getResources().getString(R.string.error_connection);				
			res = false;
		}
		
		return res;
	}
	
	@Override
	public void onClose(boolean isOkPressed) {
		// A cancelled task reports nothing to the callback.
		if(_cancelFlag) {
			return;
		}
		
		if(isOkPressed) {
			_callback.onLoadingComplete(_categoryList);
		} else {
			_callback.onLoadingError(_errorMessage, _errorResId);
		}
	}	
	
	public interface Callback {
		void onLoadingComplete(ArrayList<Category> categoryList);
		void onLoadingError(String errorMessage, int errorResId);	
	}

}
