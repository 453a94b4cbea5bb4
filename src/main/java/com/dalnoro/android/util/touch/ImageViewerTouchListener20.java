/*
 * Turns touch events into drag offsets or pinch scale factors on the callback, and a gesture
 * detector also sees every event. A state field picks the mode: a first down starts a move, a
 * second pointer down switches to zoom, and a pointer up stops both. Two-slot arrays hold the
 * previous and current positions of the first two pointers. Each move computes from them and then
 * copies current into previous, so every report is relative to the last event.
 */
package com.dalnoro.android.util.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ImageViewerTouchListener20 implements View.OnTouchListener {

	public final static int STATE_NONE=1;
	public final static int STATE_MOVE=2;
	public final static int STATE_ZOOM=3;
	
	private GestureDetector _gestureDetector;

	private ImageViewerTouchListenerCallBack _callBack;
	
	/**
	 * Slots are indexed by pointer index and are filled only for pointers whose id is below 2.
	 */
	private int[] _startTouchX;
	private int[] _startTouchY;
	
	private int[] _endTouchX;
	private int[] _endTouchY;
	
	private int _state;
	
	public ImageViewerTouchListener20(Context context,ImageViewerTouchListenerCallBack callBack) {
		_gestureDetector = new GestureDetector(context, new PHGestureListener(callBack));
		
		_callBack = callBack;
		
		_startTouchX = new int[2];
		_startTouchY = new int[2];
		
		_endTouchX = new int[2];
		_endTouchY = new int[2];
		
		_state = STATE_NONE;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		_gestureDetector.onTouchEvent(event);
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN : 
			_startTouchX[0] = (int) event.getX();
			_startTouchY[0] = (int) event.getY();
			
			_state = STATE_MOVE;
			
			break;
		// Both pointers become the new baseline, so zoom begins from their current distance.
		case MotionEvent.ACTION_POINTER_2_DOWN:
		{
			for(int i=0;i<event.getPointerCount();i++) {				
				int id = event.getPointerId(i);
				if(id < 2) {
					_startTouchX[i] = (int) event.getX(i);
					_startTouchY[i] = (int) event.getY(i);
				}
			}
			_state = STATE_ZOOM;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			// With no mode set, later moves report nothing until another down event.
			_state = STATE_NONE;
			break;
		case MotionEvent.ACTION_UP :
			if(_state == STATE_MOVE) {
				// Reports only the movement since the last move event.
				_callBack.updateOffset((int) event.getX() - _startTouchX[0], (int) event.getY() - _startTouchY[0]);
			}
			break;
		case MotionEvent.ACTION_MOVE :
		{
			// Prefilling with the old positions means a slot with no matching pointer in this
			// event adds no change.
			for(int i=0;i<2;i++) {
				_endTouchX[i] = _startTouchX[i];
				_endTouchY[i] = _startTouchY[i];
			}
			
			for(int i=0;i<event.getPointerCount();i++) {
				int id = event.getPointerId(i);
				
				if(id<2) {
					_endTouchX[i] = (int) event.getX(i);
					_endTouchY[i] = (int) event.getY(i);
				}
			}
			if(_state == STATE_ZOOM) {
				int dx = _endTouchX[0] - _endTouchX[1];
				int dy = _endTouchY[0] - _endTouchY[1];
				double stopRange = Math.sqrt((dx * dx) + (dy * dy));
				
				dx = _startTouchX[0] - _startTouchX[1];
				dy = _startTouchY[0] - _startTouchY[1];
				double startRange = Math.sqrt((dx * dx) + (dy * dy));
				
				// The ratio is relative to the previous event, e.g. fingers 100 apart before and
				// 150 apart now gives a scale of 1.5.
				_callBack.changeScale((float) (stopRange / startRange));
			} else {
				if(_state == STATE_MOVE) {
					_callBack.updateOffset((int) event.getX() - _startTouchX[0], (int) event.getY() - _startTouchY[0]);
				}
			}
			
			// Current positions become the baseline for the next move.
			for(int i=0;i<2;i++) {
				_startTouchX[i] = _endTouchX[i];
				_startTouchY[i] = _endTouchY[i];
			}
			
			break;	
		}
		
		}
		return true;
	}

}
