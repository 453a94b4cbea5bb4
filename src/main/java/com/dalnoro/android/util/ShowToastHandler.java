/*
 * For each message it receives, posts a Runnable to the activity's UI thread through
 * runOnUiThread.
 */
package com.dalnoro.android.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class ShowToastHandler extends Handler {
	private Activity _context;
			
	public ShowToastHandler(Activity context) {
		_context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
}
