/*
 * Builds a vertical block of three centred text lines in code: the app version placed into a
 * format string, the current year placed into a second format string, and an underlined legal
 * label. Both constructors call createView. Lifting a finger from the label opens WebViewActivity
 * on a legal page URL built at that moment.
 */
package com.dalnoro.android.about;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.util.FontUtil;
import com.dalnoro.android.webview.WebViewActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AboutView extends LinearLayout 
{

	public AboutView(Context context) 
	{
		super(context);
		createView(context);
	}
	
	public AboutView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		createView(context);
	}
	
	private void createView(final Context ctx)
	{
		// The year comes from the device clock when the view is built, so it is fixed until the
		// view is recreated.
		GregorianCalendar mCal = new GregorianCalendar();
		mCal.setTimeInMillis(System.currentTimeMillis());
		int year = mCal.get(Calendar.YEAR);
		
		setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(ctx);
		tv.setGravity(Gravity.CENTER);
		tv.setText(String.format(getResources().getString(R.string.about_text),PFApp.getApp().getAppVersion() ));
		// Sizes are in sp, so they follow the user's font scale.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24); 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			tv.setTypeface(FontUtil.getNormalFont(getContext()));
		}
		tv.setTextColor(Color.BLACK);
		addView(tv);
		
		tv = new TextView(ctx);
		tv.setGravity(Gravity.CENTER);
		tv.setText(String.format(getResources().getString(R.string.about_text2), year));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			tv.setTypeface(FontUtil.getNormalFont(getContext()));
		}
		tv.setTextColor(Color.BLACK);
		addView(tv);
		
		tv = new TextView(ctx);
		tv.setGravity(Gravity.CENTER);
		SpannableString content = new SpannableString(getResources().getString(R.string.about_legal));
		// The underline spans the whole string, from 0 to its length.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		tv.setText(content);
		
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins in layout params are raw pixels, not dp.
		params.bottomMargin = 20;
		params.topMargin = 20;
		params.gravity = Gravity.CENTER;
		
		tv.setLayoutParams(params);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); 
		tv.setTextColor(Color.parseColor("#3399FF"));
		tv.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Only the finger lifting opens the page; the events before it are taken, so that
				// it arrives.
				if (event.getAction() != MotionEvent.ACTION_UP)
				{
					return true;
				}
				// The query carries a fixed app tag, the app version, the current time in
				// milliseconds, and the default locale's language code, for example "en". The time
				// part differs on every tap.
				StringBuilder sb = new StringBuilder();
				sb.append("http://m.service.example/legal?");
				sb.append("app=android");
				sb.append("&version=");
				sb.append(PFApp.getApp().getAppVersion());
				sb.append("&ts=");
				sb.append(System.currentTimeMillis());
				sb.append("&lang="+Locale.getDefault().getLanguage());
				String url = sb.toString();
				// An explicit intent for WebViewActivity with the URL as its data.
				Intent webViewIntent = new Intent(ctx, WebViewActivity.class);
				webViewIntent.setData(Uri.parse(url));
				ctx.startActivity(webViewIntent);
				return false;
			}

		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			tv.setTypeface(FontUtil.getNormalFont(getContext()));
		}
		addView(tv);
		
		
				
	}
	
}
