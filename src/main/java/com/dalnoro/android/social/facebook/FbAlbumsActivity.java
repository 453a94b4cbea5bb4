/*
 * Shows the signed-in user's Facebook albums as a list. onCreate shows the loading indicator, then
 * loads the albums at once if the session is already open, or starts a login. If a login later
 * opens the session, onChangeSessionState starts the load. Two flags stop it from starting a
 * second request while one is running, or from reloading after a success. loadFbAlbums asks FbUtil
 * for the albums, and on success hides the indicator and fills the list through initAlbumsList.
 */
package com.dalnoro.android.social.facebook;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.facebook.FacebookRequestError;
import com.facebook.Session;
import com.facebook.SessionState;
import com.dalnoro.android.R;
import com.dalnoro.android.social.common.SocialAlbum;
import com.dalnoro.android.social.common.SocialAlbumListAdapter;
import com.dalnoro.android.social.facebook.util.FbUtil;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.log.Logger;

import java.util.List;

import org.json.JSONException;

public class FbAlbumsActivity extends FbActivity {
	
	/**
	 * Set only when a response has been turned into the list, and never cleared in this class, so
	 * later OPENED state changes do not reload.
	 */
	private boolean isAlbumLoaded;
	
	/**
	 * True while an album request is running. It is cleared on success and on both error paths, so
	 * a later state change can start a new request.
	 */
	private boolean isLoadingStarted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true, true);
		setContentViewWithAd(R.layout.social_albums_activity);
		prepareUIAccordingSdkVersion();
		setLoadingVisibility(View.VISIBLE);
		loginOrJustLoadAlbums();
        FbUtil.printToLogHashCodeOfCurrentKey(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTitleText(getString(R.string.facebook) + " " + getString(R.string.lbl_albums), null, false);
	}
	
	public void loginOrJustLoadAlbums() {
		if (SessionState.OPENED.equals(getSessionSate())) {
			loadFbAlbums();
		} else {
			login();
		}
	}
	
	/**
	 * Both flags must be false, so a session that reports OPENED again while a request is running,
	 * or after albums were shown, starts nothing.
	 */
	@Override
	void onChangeSessionState(Session session, SessionState state, Exception exception) {
		if (state.equals(SessionState.OPENED) && !isLoadingStarted && !isAlbumLoaded) {
			loadFbAlbums();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// MENU_LOGOUT logs out and closes the screen; the event still goes on to the superclass.
		case MENU_LOGOUT:
			logout();
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs the same open-session check as onCreate, without looking at the two flags.
	 */
	@Override
	protected void onRetryWhenNetworkUnreachable() {
		loginOrJustLoadAlbums();		
	}
	
	private void loadFbAlbums() {
		isLoadingStarted = true;
		FbUtil.getFacebookAlbums(Session.getActiveSession(), new FbUtil.OnGotAlbumsListener() {
			@Override
			public void onGotAlbums(List<SocialAlbum> albums) {
				// Of the three listener methods, only the success path hides the loading
				// indicator.
				setLoadingVisibility(View.INVISIBLE);
				isAlbumLoaded = true;
				isLoadingStarted = false;
				initAlbumsList(albums);
			}
			
			@Override
			public void onError(JSONException e) {
				Logger.error(getClass().getSimpleName(), e.getMessage(), e);
				isLoadingStarted = false;
			}
			
			@Override
			public void onError(FacebookRequestError error) {
				commonProcessFacebookError(error);
				Logger.error(getClass().getSimpleName(), error.toString());
				isLoadingStarted = false;
			}
		});
		
	}
	
	private void initAlbumsList(List<SocialAlbum> albums) {
		// An empty result only shows the no-albums label and leaves the list without an adapter.
		if (albums.isEmpty()) {
			findViewById(R.id.tvNoAlbums).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tvNoAlbums).setVisibility(View.INVISIBLE);
			ListView listView = (ListView) findViewById(R.id.albumList);
			// The column count comes from Util.getColumnNumber for this context.
			SocialAlbumListAdapter albumListAdapter = new SocialAlbumListAdapter(this, albums, Util.getColumnNumber(this), null);
			listView.setAdapter(albumListAdapter);
			// A StateListDrawable with no states draws nothing, so pressed rows get no selector
			// highlight.
			listView.setSelector(new StateListDrawable());
			// The same adapter object also receives the list's scroll events.
			listView.setOnScrollListener(albumListAdapter);
		}
	}

}
