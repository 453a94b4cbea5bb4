/*
 * Builds the About screen as a list of five fixed rows (version, privacy policy, terms of use,
 * legal info, contact) under a header that cannot be selected. Each Item takes its title,
 * description or URL from its Type in its constructor. ItemAdapter renders each Item by showing
 * one of two areas in a shared row layout. onCreate sets the content view before
 * uiPreparationAccordingSdkVersion looks up the list, attaches the adapter and the click listener.
 * Tapping a row that has a URL passes it to openLink; tapping the version row does nothing.
 */
package com.dalnoro.android.about;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.util.FontUtil;

import java.util.Arrays;
import java.util.List;

public class AboutActivity extends PFActivity 
{
	/**
	 * Row views found once when a row is inflated, then stored as the row's tag so a recycled row
	 * can reuse them.
	 */
	static class ViewHolder
	{
		public TextView title;
		public TextView singleTitle;
		public TextView description;
	}	

	/**
	 * Binds Items to rows of one layout that holds two alternative areas: a title with a
	 * description, or a lone title.
	 */
	private static class ItemAdapter extends ArrayAdapter<Item> 
	{
		private final Activity mContext;
		private final List<Item> mItems;
		/**
		 * Resource passed in as textViewResourceId and used as the whole row layout, inflated for
		 * each new row.
		 */
		private final int rowLayout;

		public ItemAdapter(Activity context, int textViewResourceId, List<Item> objects) 
		{

			super(context, textViewResourceId, objects);
			mContext = context;
			mItems = objects;
			rowLayout = textViewResourceId;

		}
		
 	    /* (non-Javadoc)
	     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
		{
	    
	    	// convertView is a row being recycled, or null; only a null one is inflated and
	    	// tagged, so every row reaching the getTag call has a ViewHolder.
	    	View rowView = convertView;

			if (rowView == null) 
			{
				LayoutInflater inflater = mContext.getLayoutInflater();
				rowView = inflater.inflate(rowLayout, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.title = (TextView) rowView.findViewById(R.id.tvTitle);
				viewHolder.singleTitle = (TextView) rowView.findViewById(R.id.tvTitleSingle);
				viewHolder.description = (TextView) rowView.findViewById(R.id.tvDescription);
				rowView.setTag(viewHolder);
			}
			// The normal font is applied only on API 15 and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				((TextView) rowView.findViewById(R.id.tvTitle)).setTypeface(FontUtil.getNormalFont(mContext));
				((TextView) rowView.findViewById(R.id.tvDescription)).setTypeface(FontUtil.getNormalFont(mContext));
			}
			ViewHolder holder = (ViewHolder) rowView.getTag();
			Item item = mItems.get(position);
			// The version row has a description, so its two-line area shows; the other four rows
			// have none and show the single-title area. INVISIBLE hides an area but keeps its
			// layout space.
			if (item.getDescription() != null)
			{
				rowView.findViewById(R.id.rlSingle).setVisibility(View.INVISIBLE);
				rowView.findViewById(R.id.rlTwice).setVisibility(View.VISIBLE);
				holder.description.setText(item.getDescription());
			}
			else
			{
				rowView.findViewById(R.id.rlSingle).setVisibility(View.VISIBLE);
				rowView.findViewById(R.id.rlTwice).setVisibility(View.INVISIBLE);
			}
			// The title goes to the two-line title view only when a description exists, otherwise
			// to the single-title view, matching the area made visible above.
			if (item.getTitle() != null && item.getDescription() != null)
			{
				holder.title.setText(item.getTitle());
			}
			else
			{
				if (item.getTitle() != null)
					holder.singleTitle.setText(item.getTitle());
			}
	
	    	return rowView;
	    	
	    }
    }

	
	/**
	 * One list entry; every field is set once in the constructor from the type.
	 */
	private static class Item
	{
		enum Type
		{
			VERSION,
			LEGAL_INFO,
			PRIVACY_POL,
			TERM_OF_USE,
			CONTACT_US
		}
		
		Type type;
		
		String title;
		String description;
		String url;

		/**
		 * VERSION takes the app version as its description and has no URL; each of the other four
		 * types gets a URL made of a fixed base plus the app's query parameters and has no
		 * description.
		 */
		Item(Type type, Context context)
		{
			this.type = type;
			String urlParams = PFApp.getApp().getUrlParameters();
			switch (type)
			{
			case VERSION:
				title = context.getString(R.string.version);
				description = PFApp.getApp().getAppVersion();
				break;
			case TERM_OF_USE:
				title = context.getString(R.string.term_of_use);
				url = "http://m.service.example/terms?" + urlParams;
				break;
			case LEGAL_INFO:
				title = context.getString(R.string.about_legal);
				url = "http://m.service.example/legal?" + urlParams;
				break;
			case PRIVACY_POL:
				title = context.getString(R.string.privacy_policy);
				url = "http://m.service.example/privacy?" + urlParams;
				break;
			case CONTACT_US:
				title = context.getString(R.string.contact_us);
				url = "http://m.service.example/contact?" + urlParams;
				break;
			}
		}
		
		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getUrl() {
			return url;
		}

		public Type getType() {
			return type;
		}
	}
	
	/**
	 * Order matters: action bar setup first, then the content view, then the list setup that looks
	 * views up in that content.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, true, true);
		if (PFApp.getApp().isNewUiEnabled())
		{
			initActionBar();
		}
		setContentView(R.layout.about_activity);
		uiPreparationAccordingSdkVersion();
	}

	
	private void uiPreparationAccordingSdkVersion()
	{
		if (PFApp.getApp().isNewUiEnabled())
		{
			ActionBarHelper mActionBarHelper = new ActionBarHelper(this);			
			mActionBarHelper.setDisplayHomeAsUpEnabled(true);
		}
		else
		{
			// Without the new UI, the window's custom title area is filled with the top-bar
			// layout.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_topbar);
		}
		
		
		ListView lvItems = (ListView) findViewById(R.id.lvItems);

		View header = getLayoutInflater().inflate(R.layout.about_list_header, null);

		// Passing false makes the header unselectable and moves every item down by one position,
		// so the item at list position 1 is the version row.
		lvItems.addHeaderView(header, null, false);

		// Display order of the rows.
		List<Item> items = Arrays.asList(
				new Item(Item.Type.VERSION, this), 
				new Item(Item.Type.PRIVACY_POL, this),
				new Item(Item.Type.TERM_OF_USE, this),
				new Item(Item.Type.LEGAL_INFO, this),
				new Item(Item.Type.CONTACT_US, this));
		ItemAdapter mItemAdapter = new ItemAdapter(this, R.layout.about_item_list, items);
		lvItems.setAdapter(mItemAdapter);
		
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// getItemAtPosition accounts for the header offset, so the position maps straight
				// to its Item.
				Item item = (Item) adapter.getItemAtPosition(position);
				switch(item.getType())
				{
				case TERM_OF_USE:
				case LEGAL_INFO:
				case PRIVACY_POL:
				case CONTACT_US:
					openLink(item.getUrl());
					break;
				}
			}
		});
		
	}							
	
	/**
	 * Sets the action bar icon and enables its up navigation.
	 */
	private void initActionBar()
	{
		PFActivity.ActionBarHelper mActionBarHelper = new PFActivity.ActionBarHelper(this);
	
		mActionBarHelper.setIcon(R.drawable.actionbar_icon);
		
		mActionBarHelper.setDisplayHomeAsUpEnabled(true);
	}	


	@Override
	protected void onResume() 
	{
		super.onResume();
		// The title is set again on each resume.
		setTitleText(getString(R.string.about_title), null, false);
	}
}
