/*
 * Shared base for the Facebook screens, holding the session plumbing and common UI setup. Every
 * session change from login reaches the abstract onChangeSessionState through one stored callback,
 * which subclasses implement to react. The menu offers about, FAQ and logout, and about and FAQ
 * are handled here. When a child photos screen started with REQUEST_PHOTOS returns a pick or a
 * logout, this screen passes the outcome on and closes, so the whole chain of screens unwinds.
 */
package com.dalnoro.android.social.facebook;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.Session;
import com.facebook.SessionState;
import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.social.common.SocialManager.SocialNetwork;
import com.dalnoro.android.util.FontUtil;
import com.dalnoro.android.util.Util;

import java.util.Arrays;

/**
 * Base of the Facebook screens: the Facebook session (login, logout, its state changes), the
 * menu with logout, and the photo picked on the photos screen handed on to the caller.
 */
public abstract class FbActivity extends PFActivity {

	/**
	 * Logout's menu id, kept apart from Menu.FIRST and Menu.FIRST + 1, which about and FAQ use.
	 */
	static final int MENU_LOGOUT = 6;
	public static final int REQUEST_PHOTOS = 111;
	/**
	 * Result code a photos screen returns on logout; its value differs from RESULT_OK and
	 * RESULT_CANCELED.
	 */
	static final int RESULT_LOGOUT = -13;

	private Session.StatusCallback _statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onChangeSessionState(session, state, exception);
		}
	};

	abstract void onChangeSessionState(Session session, SessionState state, Exception exception);

	protected void onRetryWhenNetworkUnreachable() {
	}

	protected void prepareUIAccordingSdkVersion() {
		if (PFApp.getApp().isNewUiEnabled()) {
			new PFActivity.ActionBarHelper(this).setDisplayHomeAsUpEnabled(true);
		} else {
			// The custom title takes effect only if FEATURE_CUSTOM_TITLE was requested before the
			// content view was set.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_topbar);// Custom  title
		}
		setFontAccordingSdkVersion((TextView) findViewById(R.id.tvNoPhotos));
		setFontAccordingSdkVersion((TextView) findViewById(R.id.tvNoAlbums));
	}

	protected void setFontAccordingSdkVersion(TextView view) {
		// A null view is skipped, since a screen may hold only one of the two text views.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && view != null) {
			view.setTypeface(FontUtil.getNormalFont(this));
		}
	}

	protected void setLoadingVisibility(int visibility) {
		findViewById(R.id.loading).setVisibility(visibility);
	}

	SessionState getSessionSate() {
		Session session = Session.getActiveSession();
		return session != null ? session.getState() : null;
	}

	void login() {
		// Passing true lets the SDK show its login UI; only user_photos is asked for, and each
		// state change lands in onChangeSessionState.
		Session.openActiveSession(this, true, Arrays.asList("user_photos"), _statusCallback);
	}

	void logout() {
		Session session = Session.getActiveSession();
		if (session != null) {
			// Also clears the stored token, so the next login must authorize again.
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Shows the error and closes the screen.
	 */
	void commonProcessFacebookError(FacebookRequestError error) {
		setLoadingVisibility(View.INVISIBLE);
		Util.showAlert(this, error.getErrorMessage(), R.string.error, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A pick is forwarded with its Intent, so the caller of this screen receives the photo
		// data.
		if (requestCode == REQUEST_PHOTOS && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		} else if (requestCode == REQUEST_PHOTOS && resultCode == RESULT_LOGOUT) {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getResources().getString(R.string.menu_about));
		item.setIcon(getResources().getDrawable(R.drawable.icon_about));
		item = menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, getResources().getString(R.string.menu_faq));
		item.setIcon(getResources().getDrawable(R.drawable.icon_help));
		item = menu.add(Menu.NONE, MENU_LOGOUT, Menu.NONE, getResources().getString(R.string.menu_logout));
		item.setIcon(getResources().getDrawable(SocialNetwork.FACEBOOK.getDrawableResource()));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			onMenuAboutSelected();
		} else if (item.getItemId() == Menu.FIRST + 1) {
			onMenuFAQSelected();
		}
		return super.onOptionsItemSelected(item);
	}
}
