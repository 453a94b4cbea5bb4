/*
 * Image view that every constructor sets up as a thin horizontal strip: a fixed background colour
 * and a minimum height of 2 dip, converted to pixels through the context's display metrics.
 */
package com.dalnoro.android.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalnoro.android.util.Util;

public class HorizontalDelimiter extends ImageView {
	
	
	public HorizontalDelimiter(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.parseColor("#efefef"));
		setMinimumHeight(Util.getPxFromDip(context.getResources().getDisplayMetrics(), 2));
	}

	public HorizontalDelimiter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);		
	}

	public HorizontalDelimiter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

}
