/*
 * Runs doActions on a new thread and passes its boolean result back through a Handler made in the
 * constructor, so end and the hooks run on the thread that created the helper, which needs a
 * Looper. end runs once, guarded by _endFlag: it unregisters from the activity, calls onClose
 * unless cancelled, then close. After cancel, a result that arrives later is still kept in
 * _result, and restore replays it once the activity is re-created.
 */
package com.dalnoro.android.util;

import android.os.Handler;
import android.os.Message;

import com.dalnoro.android.common.PFActivity;

public abstract class AsyncHelper implements Runnable {
	protected PFActivity _context;
	protected boolean _cancelFlag;
	private boolean _endFlag;
	private Boolean _result;
	private CancelHandler _handler;
	
	public AsyncHelper(PFActivity context) {
		_context = context;
		_handler = new CancelHandler();
	}
	
	public void start() {
		_context.addAsyncOperation(this);
		beforeStart();
		Thread thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Called by both cancel and the handler; whichever call comes second does nothing.
	 */
	private void end(boolean result) {
		if (!_endFlag) {
			_endFlag = true;
			_context.removeAsyncOperation(this);
			if (! isCanceled()) {
				onClose(result);
			}
			close();
		}
	}
	
	/**
	 * 
	 * Activity has been re-created, listener should be restored
	 */
	public void restore() {
		// A result is stored and the helper was cancelled, so onClose runs now with that result.
		if (_cancelFlag && _endFlag && _result != null) {
			_cancelFlag = false;
			_context.addAsyncOperation(this);
			onClose(_result);
			close();
			_context.removeAsyncOperation(this);
		} else if (_cancelFlag && _endFlag) {
			// Cancelled at a pause but still running: its result is taken when it arrives.
			_cancelFlag = false;
			_endFlag = false;
			_context.addAsyncOperation(this);
		}
	}
	
	@Override
	public void run() {
		try {
			// An IllegalStateException from doActions sends no message, so end is never reached
			// from this thread.
			boolean result = doActions();
			Message msg = _handler.obtainMessage(result ? CancelHandler.RESULT_OK : CancelHandler.RESULT_CANCEL);
		 	_handler.sendMessage(msg);
		} catch (IllegalStateException e) {
		}
	}
	
	protected void close() {
		;
	}
	
	protected void beforeStart() {
		;
	}
	
	/**
	 * 
	 * @param isOkPressed true - all was fine, false - error or cancel occured
	 */
	protected void onClose(boolean isOkPressed) {
		;
	}
	
	public void cancel() {
		_cancelFlag = true;
		onCancel();
	}
	
	protected void onCancel() {
		end(false);
	}
	
	protected boolean isCanceled() {
		return _cancelFlag;
	}
	
	protected abstract boolean doActions();
	
	/**
	 * Обработчик результата
	 *
	 */
	private class CancelHandler extends Handler {
		public static final int RESULT_CANCEL = 0;
		public static final int RESULT_OK = 1;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			_result = (msg.what == RESULT_OK);
			end(msg.what == RESULT_OK);
		}
	}
}
