/*
 * Image view that every constructor sets up as a thin vertical strip: a fixed background colour
 * and a minimum width of 2 dip, converted to pixels through the context's display metrics.
 */
package com.dalnoro.android.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalnoro.android.util.Util;

public class VerticalDelimiter extends ImageView {
	
	
	public VerticalDelimiter(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.parseColor("#efefef"));
		setMinimumWidth(Util.getPxFromDip(context.getResources().getDisplayMetrics(), 2));
	}

	public VerticalDelimiter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);		
	}

	public VerticalDelimiter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

}
