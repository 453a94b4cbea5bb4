package com.dalnoro.android.list.obj;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The icon of a list cell; remembers the position it serves, so a late icon for a recycled cell
 * is dropped.
 */
public class IconView extends ImageView {

	private int _position;

	public IconView(Context context) {
		super(context);
	}

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getPosition() {
		return _position;
	}

	public void setPosition(int position) {
		_position = position;
	}
}
