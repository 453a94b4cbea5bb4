/*
 * Shows a cancelable spinner with the given text from beforeStart, which start calls on its own
 * thread before the work begins, and dismisses it in close. Cancelling the dialog calls cancel,
 * which ends the helper with false and so dismisses the dialog.
 */
package com.dalnoro.android.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dalnoro.android.common.PFActivity;

public abstract class DialogAsyncHelper extends AsyncHelper 
		implements DialogInterface.OnCancelListener {
	private ProgressDialog _dlg;
	private String _text;
	
	public DialogAsyncHelper(PFActivity context,
			String text) {
		super(context);
		_text = text;
	}
	
	@Override
	protected void beforeStart() {
		_dlg = new ProgressDialog(_context);
		_dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_dlg.setMessage(_text);
		_dlg.setIndeterminate(true);
		_dlg.setCancelable(true);
		_dlg.setOnCancelListener(this);
		_dlg.show();
	}
	
	@Override
	protected void close() {
		_dlg.dismiss();
	}
	
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		cancel();
	}
	
	@Override
	protected abstract boolean doActions();
}
