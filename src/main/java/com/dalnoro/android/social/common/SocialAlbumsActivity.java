/*
 * Screen listing the albums of the chosen network. It shows the loading view, then loads albums at
 * once if the core's session is valid. Otherwise it starts login and registers a login listener
 * that loads the albums on success, or on failure shows an error alert that closes the screen.
 * Loaded albums go into a list backed by SocialAlbumListAdapter, or a no-albums label is shown
 * when the list is empty.
 */
package com.dalnoro.android.social.common;

import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalnoro.android.R;
import com.dalnoro.android.util.Util;

import java.util.List;

public class SocialAlbumsActivity extends SocialActivity {	
		
	private SocialCore.SocialLoginListener _loginListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentViewWithAd(R.layout.social_albums_activity);
		prepareUIAccordingSdkVersion();
				
		loginOrJustLoadAlbums();									
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setTitleText(getString(socialNetwork().getTitleResource()) + " " + getString(R.string.lbl_albums), null, false);		
	}		
	
	public void loginOrJustLoadAlbums() {
		setLoadingVisibility(View.VISIBLE);
		
		if (socialCore().isSessionValid()) {
			loadAlbums();
		} else {
			// The listener is added after login is started, so this relies on the core reporting
			// the outcome later rather than during login().
			socialCore().login(this);
			
			_loginListener = new SocialCore.SocialLoginListener() {				
				@Override
				public void userLoggedIn() {
					// Each listener removes itself on either outcome; SocialCore iterates a copy
					// of its list, so this is allowed during the callback.
					socialCore().removeLoginListener(this);
					loadAlbums();					
				}
				
				@Override
				public void userLoginError(final Error error) {
					socialCore().removeLoginListener(this);
					// Posting through a view runs the alert on the UI thread, whichever thread
					// delivered the error.
					findViewById(R.id.loading).post(new Runnable() {					  
						  @Override
						  public void run() {
						    Util.showAlert(SocialAlbumsActivity.this, error.getMessage(), R.string.error, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
						  }
					});					
				}
			};
			socialCore().addLoginListener(_loginListener);
		}		
	}	
	
	@Override
	protected void onDestroy() {
		// A login that never reported back (cancelled, or this screen recreated meanwhile) must not
		// keep this screen as a listener.
		socialCore().removeLoginListener(_loginListener);
		super.onDestroy();
	}
	
	private void loadAlbums()	{				
		// Offset 0 with Integer.MAX_VALUE as the count asks for every album in one call.
		socialCore().getAlbums(0, Integer.MAX_VALUE, new SocialCore.OnGotAlbumsListener() {
			@Override
			public void onGotAlbums(List<SocialAlbum> albumsList) {
				setLoadingVisibility(View.INVISIBLE);
				
				initAlbumsList(albumsList);
			}
			
			@Override
			public void onError(Error error) {				
				Util.showAlert(SocialAlbumsActivity.this, error.getMessage(), R.string.error, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}			
		});			
	}								

	private void initAlbumsList(List<SocialAlbum> albumsList) {
		if (albumsList.isEmpty()) {
			findViewById(R.id.tvNoAlbums).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tvNoAlbums).setVisibility(View.INVISIBLE);

			ListView listView = (ListView) findViewById(R.id.albumList);			
			// No load-more helper is given, since all albums were fetched at once.
			SocialAlbumListAdapter adapter = new SocialAlbumListAdapter(this, albumsList, Util.getColumnNumber(this), null);
			listView.setAdapter(adapter);
			// remove selection
			listView.setSelector(new StateListDrawable());
			listView.setOnScrollListener(adapter);
		}
	}
	
}
