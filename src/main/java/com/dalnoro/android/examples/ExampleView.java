/*
 * Shows the example_page layout inside a RelativeLayout that can be built from code or XML. Each
 * of the three constructors hands off to init, which inflates the layout once and adds it as a
 * child that fills this view and is centred in it.
 */
package com.dalnoro.android.examples;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnoro.android.R;

/**
 * A view that will let users to see examples.
 * 
 * 
 */
public class ExampleView extends RelativeLayout {

	// XMLs inflater
	private LayoutInflater inflater;

	public ExampleView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT,
        		RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT , RelativeLayout.TRUE);
		// Inflating with a null root drops the layout params declared on the XML root, so params
		// are set explicitly on the next line.
		View v = inflater.inflate(R.layout.example_page, null);
		v.setLayoutParams(lp);
		addView(v);
	}

	public ExampleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExampleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
}
