/*
 * Picks a touch listener by checking through reflection whether MotionEvent declares
 * ACTION_POINTER_DOWN. If it does, the two-pointer listener with pinch zoom is returned, otherwise
 * the single-pointer drag listener.
 */
package com.dalnoro.android.util.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class ImageViewerTouchListenerFactory {
	
	public static View.OnTouchListener getListener(Context context,ImageViewerTouchListenerCallBack callBack) {
		try {
			MotionEvent.class.getField("ACTION_POINTER_DOWN");
			
			return new ImageViewerTouchListener20(context, callBack);
		} catch (NoSuchFieldException e) {
			// No multi-touch support: fall back to the single-pointer listener
		}
		
		return new ImageViewerTouchListener16(context, callBack);
	}

}
