/*
 * Lets the user pick one photo from a Facebook album and hands its source URL back to the calling
 * activity. The album id and name come from the starting intent's extras. The id is parsed as a
 * long for the FbUtil request, and the name becomes the title on each resume. If the session is
 * open the photos load at once; otherwise a login starts, and this class's onChangeSessionState
 * does not begin a load itself. Tapping a cell returns RESULT_OK with the photo URL as the intent
 * data, while logout returns RESULT_LOGOUT.
 */
package com.dalnoro.android.social.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.facebook.FacebookRequestError;
import com.facebook.Session;
import com.facebook.SessionState;
import com.dalnoro.android.R;
import com.dalnoro.android.social.common.SocialPhoto;
import com.dalnoro.android.social.common.SocialPhotoGridAdapter;
import com.dalnoro.android.social.facebook.util.FbUtil;
import com.dalnoro.android.util.log.Logger;

import java.util.List;

import org.json.JSONException;

public class FbPhotosActivity extends FbActivity {
	
	public static final String EXTRAS_ALBUM_ID = "com.dalnoro.android.social.facebook.EXTRAS_ALBUM_ID";
	public static final String EXTRAS_ALBUM_NAME = "com.dalnoro.android.social.facebook.EXTRAS_ALBUM_NAME";
	
	private static final String EXTRAS_FACEBOOK_PHOTO_URL = "com.dalnoro.android.social.facebook.EXTRAS_FACEBOOK_PHOTO_URL";
	
	private String _albumId;
	private String _albumName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true, true);
		setContentViewWithAd(R.layout.social_photos_activity);
		prepareUIAccordingSdkVersion();
		setLoadingVisibility(View.VISIBLE);
		// The intent must carry extras, and EXTRAS_ALBUM_ID must hold a decimal number, because
		// loadPhotos passes it to Long.parseLong.
		_albumId = getIntent().getExtras().getString(EXTRAS_ALBUM_ID);
		_albumName = getIntent().getExtras().getString(EXTRAS_ALBUM_NAME);
		loginOrJustLoadPhotos(_albumId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The album name from the extras is the whole title; a missing name gives a null title
		// text.
		setTitleText(_albumName, null, false);
	}
	
	private void loginOrJustLoadPhotos(String albumId) {
		if (SessionState.OPENED.equals(getSessionSate()))
			loadPhotos(albumId);
		else
			login();
	}
	
	/**
	 * Left empty, so a session that opens after login() starts no photo load from this class.
	 */
	@Override
	void onChangeSessionState(Session session, SessionState state, Exception exception) {
		
	}
	
	private void loadPhotos(final String albumId) {
		// For example "123" becomes 123L. A null or non-numeric id throws NumberFormatException
		// before any request is made.
		FbUtil.getFacebookPhotos(Session.getActiveSession(), Long.parseLong(albumId), new FbUtil.OnGotPhotosListener() {
			@Override
			public void onGotPhotos(List<SocialPhoto> photos) {
				initPhotosGrid(photos);
			}
			
			@Override
			public void onError(FacebookRequestError error) {
				commonProcessFacebookError(error);
				Logger.error(getClass().getSimpleName(), error.toString() == null ? error.getErrorMessage() : error.toString());
			}
			
			@Override
			public void onError(JSONException e) {
				// FbUtil reports a bad entry here and then still calls onGotPhotos with the
				// entries that did parse, so this method only logs.
				Logger.error(getClass().getSimpleName(), e.getMessage(), e);
			}
		});
	}

	@Override
	protected void onRetryWhenNetworkUnreachable() {
		loginOrJustLoadPhotos(_albumId);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_LOGOUT:
			logout();
			// After a logout the caller receives RESULT_LOGOUT, not RESULT_OK or RESULT_CANCELED.
			setResult(RESULT_LOGOUT);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initPhotosGrid(List<SocialPhoto> photos) {
		// Hidden before the branch, so both an empty and a non-empty result clear the indicator.
		setLoadingVisibility(View.INVISIBLE);
		
		if (photos.isEmpty()) {
			findViewById(R.id.tvNoPhotos).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tvNoPhotos).setVisibility(View.INVISIBLE);
			GridView gridview = (GridView) findViewById(R.id.gridView);
			// The adapter holds the photo list, so each click looks up its photo by grid position.
			final SocialPhotoGridAdapter adapter = new SocialPhotoGridAdapter(this, null);
			adapter.setPhotoList(photos);
			adapter.configureForGridView(gridview);
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
					Intent intent = new Intent();
					// The result URL is the SocialPhoto source of the tapped cell, parsed into a
					// Uri and set as the intent data.
					intent.setData(Uri.parse(((SocialPhoto) adapter.getItem(position)).getSource()));
					// RESULT_OK carries the chosen photo; the intent has no extras besides its
					// data Uri.
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			// The adapter also handles the grid's scroll events.
			gridview.setOnScrollListener(adapter);
		}
	}

}
