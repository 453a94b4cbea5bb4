/*
 * Exercises the social album and photo pickers for social types 1 and 2 against TestServer. Each
 * test adds a 25-photo album named Many to the server's photo folder and removes it afterwards.
 * openAlbums starts the album list; when the list asks for a login screen, it runs that screen and
 * feeds its result back. tapMany then returns the intent of the photo list for Many, which the
 * tests start themselves. The tests check paging to the last photo and the URL handed back up the
 * chain, the error dialog when the server is stopped, and the path from a picked photo through the
 * image prompt to the crop screen.
 */
package com.dalnoro.android.activity.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnoro.android.R;
import com.dalnoro.android.TestServer;
import com.dalnoro.android.activity.FlowHelper;
import com.dalnoro.android.activity.crop.CropActivity;
import com.dalnoro.android.activity.effect_info.EffectInfoActivity;
import com.dalnoro.android.activity.effect_info.EffectPromptsFragment;
import com.dalnoro.android.activity.social.core.SocialCoreFactory;
import com.dalnoro.android.activity.social.core.common.models.SocialAlbum;
import com.dalnoro.android.data.model.CroppedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The newer social screens against the replacement server, for Facebook (1) and VK (2): an album
 * "Many" of 25 photos is added to the server's photo folder for paging.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialPhotosTest {

	/**
	 * The extra album folder: setUp creates it and tearDown empties and removes it, so it does not
	 * outlive the test.
	 */
	private File many;

	@Before
	public void setUp() throws Exception {
		FlowHelper.setUp();
		// Placed next to the catalogue file under photos/Many, where the server lists it as a
		// third album.
		many = new File(TestServer.catalogue().getParentFile(), "photos/Many");
		many.mkdirs();
		// Makes 25 copies, named p01.jpg to p25.jpg. That is more than one batch, so the photo
		// list must load further pages. The %02d padding keeps name order equal to number order,
		// which puts p25 last.
		for (int i = 1; i <= 25; i++) {
			Files.copy(new File("stubs/server/data/photos/Garden/tree.jpg").toPath(), new File(many, String.format("p%02d.jpg", i)).toPath());
		}
		// Each test logs in again.
		SocialCoreFactory.getCore(1).logout();
		SocialCoreFactory.getCore(2).logout();
	}

	@After
	public void tearDown() {
		// listFiles relies on the folder that setUp made; the files go first because File.delete
		// cannot remove a folder that is not empty.
		for (File photo : many.listFiles()) {
			photo.delete();
		}
		many.delete();
	}

	/** Starts the album list as its intent does; a login screen it starts is run and answered. */
	private static SocialAlbumListActivity openAlbums(int socialType) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialAlbumListActivity.class);
		intent.putExtra(SocialAlbumListActivity.SOCIAL_TYPE, socialType);
		SocialAlbumListActivity albums = FlowHelper.start(intent);
		// null when the album list started no activity for result.
		ShadowActivity.IntentForResult login = shadowOf(albums).getNextStartedActivityForResult();
		if (login != null) {
			Activity screen = FlowHelper.start(login.intent);
			// The login screen is run for real, and its own result code and data are handed back
			// to the album list, as on a return from it. The idle then lets the list load.
			shadowOf(albums).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			FlowHelper.idle();
		}
		return albums;
	}

	private static RecyclerView list(Activity activity) {
		return (RecyclerView) activity.findViewById(R.id.recyclerView);
	}

	private static View row(Activity activity, int position) {
		RecyclerView list = list(activity);
		// Scrolling first makes the RecyclerView bind a holder for the position, and the idle lets
		// any loading this triggers settle. The paging loop below relies on binding the last row
		// to fetch the next batch.
		list.scrollToPosition(position);
		FlowHelper.idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Taps album "Many" (third by name) and returns the intent of the photo screen it starts. */
	private static Intent tapMany(SocialAlbumListActivity albums) {
		row(albums, 2).performClick();
		// The photo list is started for a result, so its intent comes from the for-result queue.
		return shadowOf(albums).getNextStartedActivityForResult().intent;
	}

	/** Picks the last photo of "Many" and returns what the album screen hands its caller. */
	private void picksTheLastPhotoAfterLoadingItInBatches(int socialType) throws Exception {
		SocialAlbumListActivity albums = openAlbums(socialType);
		// Three albums in all, Many among them.
		assertEquals(3, list(albums).getAdapter().getItemCount());
		View row = row(albums, 1);
		assertEquals("Holidays", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// Row 1 is Holidays, with 3 photos.
		assertEquals("3", ((TextView) row.findViewById(R.id.count)).getText().toString());
		SocialAlbum holidays = ((com.dalnoro.android.activity.social.core.common.adapters.SocialAlbumAdapter) list(albums).getAdapter()).getItem(1);
		HttpURLConnection cover = (HttpURLConnection) new URL(holidays.getIconPath()).openConnection();
		// The album's icon path is a server URL that serves a JPEG, checked through a real
		// connection's content type.
		assertEquals("image/jpeg", cover.getContentType());

		Intent open = tapMany(albums);
		SocialPhotoListActivity photos = FlowHelper.start(open);
		int shown = list(photos).getAdapter().getItemCount();
		// The first batch may hold 10 or 20 photos, so not all 25 are loaded yet.
		assertTrue(shown == 10 || shown == 20);
		// Each round binds the last row to load another batch until all 25 are shown. With batches
		// of 10 this goes 10 to 20 to 25, two rounds, so three rounds leave room.
		for (int i = 0; i < 3 && list(photos).getAdapter().getItemCount() < 25; i++) {
			row(photos, list(photos).getAdapter().getItemCount() - 1);
		}
		assertEquals(25, list(photos).getAdapter().getItemCount());

		row(photos, 24).performClick();
		// Tapping photo 24, which is p25, finishes the photo list with that photo's URL as its
		// result data.
		assertTrue(photos.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
		String url = shadowOf(photos).getResultIntent().getData().toString();
		assertEquals(TestServer.url("/files/photos/Many/p25.jpg"), url);
		shadowOf(albums).receiveResult(open, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
		// Once the photo result is fed to the album list, the album list finishes with the same
		// URL, the value its own caller receives.
		assertTrue(albums.isFinishing());
		assertEquals(url, shadowOf(albums).getResultIntent().getData().toString());
	}

	/** With the server stopped, the album screen shows the error and closes with it. */
	private void showsTheErrorWhenTheServerIsDown(int socialType) throws Exception {
		// Stopping the server before opening makes the album request fail; finally restarts it so
		// later tests have it.
		TestServer.stop();
		try {
			SocialAlbumListActivity albums = openAlbums(socialType);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(alert);
			assertTrue(alert.isShowing());
			// The test requires only a non-empty message and does not fix the text.
			assertFalse(shadowOf(alert).getMessage().toString().isEmpty());
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			FlowHelper.idle();
			assertTrue(albums.isFinishing());
		} finally {
			TestServer.start();
		}
	}

	@Test
	public void facebookListsAlbumsAndReturnsThePickedPhotosUrl() throws Exception {
		picksTheLastPhotoAfterLoadingItInBatches(1);
	}

	@Test
	public void vkListsAlbumsAndReturnsThePickedPhotosUrl() throws Exception {
		picksTheLastPhotoAfterLoadingItInBatches(2);
	}

	@Test
	public void facebookShowsTheErrorWhenTheServerIsDown() throws Exception {
		showsTheErrorWhenTheServerIsDown(1);
	}

	@Test
	public void vkShowsTheErrorWhenTheServerIsDown() throws Exception {
		showsTheErrorWhenTheServerIsDown(2);
	}

	@Test
	public void facebookShowsTheErrorWhenAPhotoPageFails() throws Exception {
		Intent open = tapMany(openAlbums(1));
		// The album list and the tap run with the server up. It is stopped just before the photo
		// list starts, so the failing request is the first photo page.
		TestServer.stop();
		try {
			SocialPhotoListActivity photos = FlowHelper.start(open);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(alert);
			assertTrue(alert.isShowing());
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			FlowHelper.idle();
			assertTrue(photos.isFinishing());
		} finally {
			TestServer.start();
		}
	}

	@Test
	public void thePickedPhotoIsDownloadedAndCroppedByTheImagePrompt() throws Exception {
		EffectInfoActivity effect = FlowHelper.openEffect("mono", "Black and white").get();
		EffectPromptsFragment prompts = (EffectPromptsFragment) effect.getSupportFragmentManager().findFragmentById(R.id.prompts_fragment);
		((ViewGroup) prompts.getView()).getChildAt(0).findViewById(R.id.btn_choose_photo).performClick();
		// Instead of picking from the chooser, the dialog is dismissed and the social result is
		// later passed to the fragment directly.
		FlowHelper.idle();
		ShadowDialog.getLatestDialog().dismiss();

		SocialPhotoListActivity photos = FlowHelper.start(tapMany(openAlbums(2)));
		row(photos, 0).performClick();
		// PFImgButtonView's request code for a photo from a social network.
		prompts.onActivityResult(3, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
		// The idle lets the prompt download the picked photo before it starts the crop screen.
		FlowHelper.idle();

		Intent crop = shadowOf(effect).getNextStartedActivityForResult().intent;
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		CroppedImage download = crop.getParcelableExtra("cropped_image");
		// The crop intent's CroppedImage points at the downloaded file, which must decode to a
		// bitmap 320 pixels wide.
		assertEquals(320, BitmapFactory.decodeFile(download.getSrcImgUri().getPath()).getWidth());
		CropActivity cropScreen = FlowHelper.start(crop);
		shadowOf(cropScreen).clickMenuItem(R.id.ok);
		// OK on the crop screen returns RESULT_OK with a CroppedImage whose image file is not
		// empty.
		assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
		CroppedImage cropped = shadowOf(cropScreen).getResultIntent().getParcelableExtra("cropped_image");
		assertTrue(new File(cropped.getImgUri().getPath()).length() > 0);
	}
}
