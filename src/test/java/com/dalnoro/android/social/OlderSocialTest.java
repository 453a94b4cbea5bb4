/*
 * Robolectric tests that walk the older social photo picker from the network list to an album's
 * photos and back, for each network in SocialNetwork. Each screen is started by FlowHelper.start
 * from the intent the previous screen recorded with startActivityForResult. Each result is carried
 * back up by hand with receiveResult, since nothing here chains the screens. setUp logs every
 * network out and adds a 25-photo album, and tearDown removes that album. The static albumsIntent
 * ties a tile tap to the later result sent back to the list.
 */
package com.dalnoro.android.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnoro.android.R;
import com.dalnoro.android.TestServer;
import com.dalnoro.android.activity.FlowHelper;
import com.dalnoro.android.social.common.SocialAlbumsActivity;
import com.dalnoro.android.social.common.SocialLoginActivity;
import com.dalnoro.android.social.common.SocialManager;
import com.dalnoro.android.social.common.SocialManager.SocialNetwork;
import com.dalnoro.android.social.common.SocialPhotosActivity;
import com.dalnoro.android.social.facebook.FbAlbumsActivity;
import com.dalnoro.android.social.facebook.FbPhotosActivity;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older social screens as util.visual.PFImgButtonView starts them (SocialListActivity, no
 * extras), against the replacement server, with an album "Many" of 25 photos for paging.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderSocialTest {

	/**
	 * The redirect the OK and Mail.ru login pages would give, for the login screen's WebView client
	 * (Facebook and VK log in without it; Flickr's page is the replacement server's).
	 */
	private static final String[] REDIRECTS = {null, null, null,
			"okauth://okYOUR_APP_ID?code=code1",
			"http://connect.mail.ru/oauth/success.html#access_token=token1&token_type=bearer&refresh_token=refresh1&expires_in=86400&x_mailru_vid=42&state="};

	/**
	 * The "Many" album folder: setUp fills it with 25 photos and tearDown empties and deletes it.
	 */
	private File many;
	/** What the last tapped tile started. */
	private static Intent albumsIntent;

	/**
	 * Each test starts logged out of every network, so any login screen a test expects is actually
	 * started.
	 */
	@Before
	public void setUp() throws Exception {
		FlowHelper.setUp();
		// FbAlbumsActivity logs the app's signing key hash; an installed app is signed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.dalnoro.android").signatures = new Signature[] {new Signature("0102")};
		// The folder sits in photos/ beside the test server's catalogue, where the tests expect
		// the server to list it as the album "Many".
		many = new File(TestServer.catalogue().getParentFile(), "photos/Many");
		many.mkdirs();
		for (int i = 1; i <= 25; i++) {
			// Files are p01.jpg to p25.jpg, so zero-padded name order equals number order and p25
			// is the last photo. Files.copy fails if a file is already there, so files left over
			// from an aborted run would break setUp.
			Files.copy(new File("stubs/server/data/photos/Garden/tree.jpg").toPath(), new File(many, String.format("p%02d.jpg", i)).toPath());
		}
		// Facebook is skipped here because its session is closed through Session just below.
		for (SocialNetwork network : SocialNetwork.values()) {
			if (network != SocialNetwork.FACEBOOK) {
				SocialManager.getSocialCore(network).logout(RuntimeEnvironment.getApplication());
			}
		}
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
	}

	@After
	public void tearDown() {
		// Only files directly in the folder are removed; the folder itself can be deleted only
		// once it is empty.
		for (File photo : many.listFiles()) {
			photo.delete();
		}
		many.delete();
	}

	private static SocialListActivity openList() throws Exception {
		return FlowHelper.start(new Intent(RuntimeEnvironment.getApplication(), SocialListActivity.class));
	}

	/** Taps the network's tile and returns the albums screen it starts, started. */
	private static Activity tapNetwork(SocialListActivity list, SocialNetwork network) throws Exception {
		// Tile position is taken as the network's ordinal; the list test checks that position 3
		// reads Odnoklassniki.
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		grid.getAdapter().getView(network.ordinal(), null, grid).findViewById(R.id.layout).performClick();
		// getNextStartedActivityForResult consumes the recorded start, and the intent is kept so
		// the albums result can later be delivered to the list against it.
		albumsIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		return FlowHelper.start(albumsIntent);
	}

	/** Answers the login screen the albums screen started, if any; returns whether there was one. */
	private static boolean logIn(Activity albums, SocialNetwork network) throws Exception {
		// A null here means the albums screen started no login screen, as for Facebook.
		ShadowActivity.IntentForResult login = shadowOf(albums).getNextStartedActivityForResult();
		if (login == null) {
			return false;
		}
		// Only SocialLoginActivity gets a redirect fed in; any other login screen must already be
		// finishing once started, which the check below also enforces.
		Activity screen = FlowHelper.start(login.intent);
		if (screen instanceof SocialLoginActivity) {
			WebView web = (WebView) screen.findViewById(R.id.webView);
			assertEquals(login.intent.getStringExtra(SocialLoginActivity.EXTRA_REQUEST_URL), shadowOf(web).getLastLoadedUrl());
			// For OK and Mail.ru this is the canned redirect; Flickr's null is replaced with the
			// Location the server answers.
			String redirect = REDIRECTS[network.ordinal()];
			if (network == SocialNetwork.FLICKR) {
				// The stand-in's login page is the replacement server's, which redirects at once.
				HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
				// The 302 is read rather than followed, so its Location header can be handed to
				// the WebView client as the redirect.
				page.setInstanceFollowRedirects(false);
				assertEquals(302, page.getResponseCode());
				redirect = page.getHeaderField("Location");
			}
			// True means the client took the redirect itself instead of letting the WebView load
			// it.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
			FlowHelper.idle();
		}
		// The class name is the failure message, telling which login screen did not finish.
		assertTrue(screen.getClass().getName(), screen.isFinishing());
		shadowOf(albums).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		FlowHelper.idle();
		return true;
	}

	/** The album cell whose name is the given one, found in the list's rows. */
	private static View albumCell(Activity albums, String name) {
		// Each row is built fresh with no recycled view, and a row may hold several album cells;
		// null if no cell has the name.
		ListView list = (ListView) albums.findViewById(R.id.albumList);
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			View cell = find((ViewGroup) list.getAdapter().getView(row, null, list), name);
			if (cell != null) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * Depth-first search for a child with id R.id.layout whose list_item_text matches the name; a
	 * match inside a nested group is returned from a second identical search.
	 */
	private static View find(ViewGroup group, String name) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Assumes every R.id.layout view contains a TextView with id list_item_text; otherwise
			// the cast or the call throws.
			if (child.getId() == R.id.layout && ((TextView) child.findViewById(R.id.list_item_text)).getText().toString().equals(name)) {
				return child;
			}
			if (child instanceof ViewGroup && find((ViewGroup) child, name) != null) {
				return find((ViewGroup) child, name);
			}
		}
		return null;
	}

	/** Picks the last photo of "Many" through the network and checks what reaches the image prompt. */
	private void picksTheLastPhotoOfAnAlbum(SocialNetwork network, int firstPage) throws Exception {
		SocialListActivity list = openList();
		Activity albums = tapNetwork(list, network);
		// Only Facebook is expected to show no login screen, even with its session closed in
		// setUp.
		assertEquals(network != SocialNetwork.FACEBOOK, logIn(albums, network));

		View cell = albumCell(albums, "Many");
		assertEquals("25", ((TextView) cell.findViewById(R.id.list_item_text_count)).getText().toString());
		// A second album from the server's catalogue, so the list is not just the added one.
		assertNotNull(albumCell(albums, "Holidays"));
		cell.performClick();
		ShadowActivity.IntentForResult open = shadowOf(albums).getNextStartedActivityForResult();
		Activity photos = FlowHelper.start(open.intent);
		GridView grid = (GridView) photos.findViewById(R.id.gridView);
		assertEquals(firstPage, grid.getAdapter().getCount());
		// Asking for the last loaded cell makes the adapter fetch the next page, and idling lets
		// it arrive. E.g. 20 cells → getView(19) → 25, and the loop ends. The growth check stops a
		// page that adds nothing from looping forever.
		while (grid.getAdapter().getCount() < 25) {
			int before = grid.getAdapter().getCount();
			grid.getAdapter().getView(before - 1, null, grid);
			FlowHelper.idle();
			assertTrue(grid.getAdapter().getCount() > before);
		}
		assertEquals(25, grid.getAdapter().getCount());

		// Position 24 is the 25th photo, p25.jpg.
		grid.performItemClick(null, 24, 0);
		assertTrue(photos.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
		String url = shadowOf(photos).getResultIntent().getData().toString();
		assertTrue(url, url.startsWith(TestServer.url("/")) && url.endsWith("/Many/p25.jpg"));
		// The URL is fetched to confirm the server really serves it as a JPEG.
		HttpURLConnection photo = (HttpURLConnection) new URL(url).openConnection();
		assertEquals("image/jpeg", photo.getContentType());

		// The photo result is passed up: photos to albums, then albums to list. Each level must
		// finish with the same URL.
		shadowOf(albums).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
		assertTrue(albums.isFinishing());
		shadowOf(list).receiveResult(albumsIntent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(url, shadowOf(list).getResultIntent().getData().toString());
	}

	@Test
	public void theListShowsTheFiveNetworksAndATapOpensThatNetworksAlbums() throws Exception {
		SocialListActivity list = openList();
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("Odnoklassniki", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.list_item_text)).getText().toString());
		tapNetwork(list, SocialNetwork.FACEBOOK);
		assertEquals(FbAlbumsActivity.class.getName(), albumsIntent.getComponent().getClassName());
		tapNetwork(list, SocialNetwork.MAILRU);
		Intent mailRu = albumsIntent;
		assertEquals(SocialAlbumsActivity.class.getName(), mailRu.getComponent().getClassName());
		assertEquals(SocialNetwork.MAILRU.ordinal(), mailRu.getIntExtra("EXTRA_SOCIAL_NETWORK", -1));
	}

	@Test
	public void facebookReturnsThePickedPhoto() throws Exception {
		picksTheLastPhotoOfAnAlbum(SocialNetwork.FACEBOOK, 25);
	}

	@Test
	public void vkReturnsThePickedPhotoAfterPaging() throws Exception {
		picksTheLastPhotoOfAnAlbum(SocialNetwork.VKONTAKTE, 20);
	}

	@Test
	public void flickrReturnsThePickedPhotoAfterPaging() throws Exception {
		picksTheLastPhotoOfAnAlbum(SocialNetwork.FLICKR, 20);
	}

	@Test
	public void odnoklassnikiReturnsThePickedPhotoAfterPaging() throws Exception {
		picksTheLastPhotoOfAnAlbum(SocialNetwork.ODNOKLASSNIKI, 20);
	}

	@Test
	public void mailRuReturnsThePickedPhoto() throws Exception {
		picksTheLastPhotoOfAnAlbum(SocialNetwork.MAILRU, 25);
	}

	@Test
	public void odnoklassnikisLoginPageIsAskedForOverHttps() throws Exception {
		Activity albums = tapNetwork(openList(), SocialNetwork.ODNOKLASSNIKI);
		String url = shadowOf(albums).getNextStartedActivityForResult().intent.getStringExtra(SocialLoginActivity.EXTRA_REQUEST_URL);
		assertTrue(url, url.startsWith("https://"));
	}

	@Test
	public void mailRuAcceptsARedirectThatEndsWithAToken() throws Exception {
		String[] redirects = {"http://connect.mail.ru/oauth/success.html#refresh_token=refresh1&expires_in=86400&x_mailru_vid=42&access_token=token1",
				"http://connect.mail.ru/oauth/success.html#access_token=token1&expires_in=86400&x_mailru_vid=42&refresh_token=refresh1"};
		for (String redirect : redirects) {
			// Logging out on each pass makes the albums screen ask for login again.
			SocialManager.getSocialCore(SocialNetwork.MAILRU).logout(RuntimeEnvironment.getApplication());
			Activity albums = tapNetwork(openList(), SocialNetwork.MAILRU);
			ShadowActivity.IntentForResult login = shadowOf(albums).getNextStartedActivityForResult();
			Activity screen = FlowHelper.start(login.intent);
			WebView web = (WebView) screen.findViewById(R.id.webView);
			assertTrue(redirect, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
			FlowHelper.idle();
			shadowOf(albums).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			FlowHelper.idle();
			assertNotNull(redirect, albumCell(albums, "Many"));
		}
	}

	@Test
	public void logoutClearsTheSessionAndTheNextVisitAsksToLogInAgain() throws Exception {
		for (SocialNetwork network : SocialNetwork.values()) {
			SocialListActivity list = openList();
			Activity albums = tapNetwork(list, network);
			logIn(albums, network);
			assertNotNull(network.name(), albumCell(albums, "Many"));
			shadowOf(albums).clickMenuItem(network == SocialNetwork.FACEBOOK ? 6 : 3);
			assertTrue(albums.isFinishing());
			if (network == SocialNetwork.FACEBOOK) {
				assertNull(Session.getActiveSession());
			} else {
				assertFalse(network.name(), SocialManager.getSocialCore(network).isSessionValid());
				assertTrue(network.name(), logIn(tapNetwork(list, network), network));
			}
		}
	}

	@Test
	public void aFailingCallShowsTheNetworksErrorInsteadOfAList() throws Exception {
		for (SocialNetwork network : SocialNetwork.values()) {
			logIn(tapNetwork(openList(), network), network);
			TestServer.stop();
			try {
				Activity albums = tapNetwork(openList(), network);
				AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
				assertTrue(network.name(), alert.isShowing());
				assertFalse(shadowOf(alert).getMessage().toString().isEmpty());
				// No adapter means no album list was shown at all.
				assertNull(((ListView) albums.findViewById(R.id.albumList)).getAdapter());
				alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				FlowHelper.idle();
				assertTrue(albums.isFinishing());
			} finally {
				TestServer.start();
			}
		}
	}
}
