/*
 * Turns single-pointer drags into incremental offset updates on the callback, while a gesture
 * detector built around the same callback also receives every event. A down event records the
 * anchor point, each move reports the delta since the previous event and then moves the anchor,
 * and up reports the last delta.
 */
package com.dalnoro.android.util.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ImageViewerTouchListener16 implements View.OnTouchListener {
	
	private GestureDetector _gestureDetector;

	private ImageViewerTouchListenerCallBack _callBack;
	
	private int _startTouchX;
	private int _startTouchY;
	
	public ImageViewerTouchListener16(Context context,ImageViewerTouchListenerCallBack callBack) {
		_callBack = callBack;
		_gestureDetector = new GestureDetector(context, new PHGestureListener(callBack));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		_gestureDetector.onTouchEvent(event);
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN :
			_startTouchX = (int) event.getX();
			_startTouchY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE :
			// Delta from the last seen position, e.g. an anchor at (100,50) and a move to (110,47)
			// reports (10,-3).
			_callBack.updateOffset((int) event.getX() - _startTouchX, (int) event.getY() - _startTouchY);
			
			_startTouchX = (int) event.getX();
			_startTouchY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP :
			_callBack.updateOffset((int) event.getX() - _startTouchX, (int) event.getY() - _startTouchY);
			break;
		}
		
		// Returning true consumes the event, so this view keeps receiving the rest of the gesture.
		return true;
	}

}
