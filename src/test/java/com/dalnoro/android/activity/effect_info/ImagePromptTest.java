/*
 * Follows the effect screen's photo prompt from choosing a source to a cropped thumbnail. It
 * covers the gallery path with its storage permission, the camera path with its file-provider
 * output, separate storage for each camera shot, and the crop screen's error dialog for an
 * unreadable image. Helpers open the prompt's picker, click a list entry, and drive CropActivity
 * through a rotate and OK. Outside results and permission answers are fed back by hand through
 * Robolectric shadows, with FlowHelper.idle after each so the activity handles them before the
 * next check.
 */
package com.dalnoro.android.activity.effect_info;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalnoro.android.R;
import com.dalnoro.android.activity.FlowHelper;
import com.dalnoro.android.activity.crop.CropActivity;
import com.dalnoro.android.activity.effect_info.prompts.PFPromptControl;
import com.dalnoro.android.data.model.CroppedImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePromptTest {

	/**
	 * Read from the stubs folder itself, not from the server's editable copy, so byte comparisons
	 * use the untouched file.
	 */
	private static final File PHOTO = new File("stubs/server/data/photos/Garden/tree.jpg");

	private Application app;

	@Before
	public void setUp() throws Exception {
		FlowHelper.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	private static PFPromptControl photoPrompt(EffectInfoActivity activity) {
		EffectPromptsFragment prompts = (EffectPromptsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.prompts_fragment);
		// The photo prompt is taken to be the first view in the prompts fragment.
		return (PFPromptControl) ((ViewGroup) prompts.getView()).getChildAt(0);
	}

	/** Opens the source picker of the photo prompt and returns its list. */
	private static ListView openPicker(EffectInfoActivity activity) {
		photoPrompt(activity).findViewById(R.id.btn_choose_photo).performClick();
		FlowHelper.idle();
		// The picker is an AppCompat dialog, so the latest dialog is cast to that class to get its
		// list.
		return ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	private static void pick(ListView list, int position) {
		// performItemClick needs the row view, position and id; the row is built from the adapter
		// as the list itself would build it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		FlowHelper.idle();
	}

	/** Crops as the user does: turns the photo once, then OK; returns the crop screen's result. */
	private static Intent rotateAndCrop(Intent cropIntent) throws Exception {
		CropActivity crop = FlowHelper.start(cropIntent);
		shadowOf(crop).clickMenuItem(R.id.rotate);
		FlowHelper.idle();
		shadowOf(crop).clickMenuItem(R.id.ok);
		// OK must close the crop screen with RESULT_OK; its result intent carries the cropped
		// image back.
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		return shadowOf(crop).getResultIntent();
	}

	private static void assertThumbnailShown(EffectInfoActivity activity) {
		ImageView preview = (ImageView) photoPrompt(activity).findViewById(R.id.btn_preview);
		assertTrue(preview.getDrawable() instanceof BitmapDrawable);
		assertEquals("Change photo", ((Button) photoPrompt(activity).findViewById(R.id.btn_choose_photo)).getText().toString());
	}

	@Test
	public void aGalleryPickIsCopiedCroppedAndShownOnceStorageIsAllowed() throws Exception {
		EffectInfoActivity activity = FlowHelper.openEffect("mono", "Black and white").get();
		ListView sources = openPicker(activity);
		// Without the camera feature only one source is listed, so position 0 is the gallery.
		assertEquals(1, sources.getAdapter().getCount());
		pick(sources, 0);
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

		// The gallery's photo can't be read until storage access is granted; the pick is kept.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Feeding the result back by hand stands in for the gallery app; the data URI is what the
		// activity must read later.
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		FlowHelper.idle();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		// The stream is registered before the grant is delivered, because the grant is what lets
		// the activity read the picked URI and copy it.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(PHOTO));
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// The request code and permission names are echoed from the request, so the activity can
		// match the answer to its pending pick.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		FlowHelper.idle();

		ShadowActivity.IntentForResult cropRequest = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
		CroppedImage copy = cropRequest.intent.getParcelableExtra("cropped_image");
		assertEquals("file", copy.getSrcImgUri().getScheme());
		// The source handed to the crop is a local file copy; a length equal to the stub photo's
		// shows the whole file was copied.
		assertEquals(PHOTO.length(), new File(copy.getSrcImgUri().getPath()).length());

		Intent cropped = rotateAndCrop(cropRequest.intent);
		CroppedImage result = cropped.getParcelableExtra("cropped_image");
		// The single turn on the crop screen shows up as a 90 degree angle.
		assertEquals(90, result.getRotateAngle());
		// The frame keeps the prompt's ratio, 4:3.
		Bitmap bitmap = BitmapFactory.decodeFile(result.getImgUri().getPath());
		// 4:3 is 1.333, and the 0.02 tolerance allows for pixel rounding of the frame; for
		// example, 400 by 300 passes.
		assertEquals(1.333, (double) bitmap.getWidth() / bitmap.getHeight(), 0.02);

		shadowOf(activity).receiveResult(cropRequest.intent, Activity.RESULT_OK, cropped);
		FlowHelper.idle();
		assertThumbnailShown(activity);
	}

	@Test
	public void theCameraIsOfferedWhereThereIsOneAndItsPhotoIsCroppedTheSameWay() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		EffectInfoActivity activity = FlowHelper.openEffect("mono", "Black and white").get();
		ListView sources = openPicker(activity);
		// With the camera feature set there are two sources, and position 0 is the camera, as the
		// CAMERA request below shows.
		assertEquals(2, sources.getAdapter().getCount());
		pick(sources, 0);

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		FlowHelper.idle();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The output extra is where the camera app must write; its authority shows the address is
		// served through the app's FileProvider.
		Uri output = camera.intent.getParcelableExtra("output");
		assertEquals("com.dalnoro.android.fileprovider", output.getAuthority());

		// The camera app writes the photo where it was told to.
		Files.copy(PHOTO.toPath(), new File(app.getCacheDir(), "camera/temp_camera.tmp").toPath());
		// Null data mimics a camera app that only writes to the given output.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		FlowHelper.idle();
		ShadowActivity.IntentForResult cropRequest = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(cropRequest.intent, Activity.RESULT_OK, rotateAndCrop(cropRequest.intent));
		FlowHelper.idle();
		assertThumbnailShown(activity);
	}

	/** Takes a photo: the camera app writes photo (if any) where it was told and returns data; gives the photo sent to the crop. */
	private CroppedImage shoot(EffectInfoActivity activity, File photo, Intent data) throws Exception {
		pick(openPicker(activity), 0);
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		if (photo != null) {
			// REPLACE_EXISTING is needed because every shot writes the same temp file; with a null
			// photo, the previous shot's file stays in place.
			Files.copy(photo.toPath(), new File(app.getCacheDir(), "camera/temp_camera.tmp").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, data);
		FlowHelper.idle();
		// Each getNextStartedActivityForResult call takes the next queued start, so this one is
		// the crop request that followed the camera.
		return shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("cropped_image");
	}

	@Test
	public void eachCameraShotKeepsItsOwnPhotoAndAReturnedAddressIsUsed() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Granting CAMERA up front means no permission request comes between the pick and the
		// camera start inside shoot.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		EffectInfoActivity activity = FlowHelper.openEffect("mono", "Black and white").get();
		CroppedImage first = shoot(activity, PHOTO, null);
		File flowers = new File("stubs/server/data/photos/Garden/flowers.jpg");
		CroppedImage second = shoot(activity, flowers, null);
		// The first shot's source, kept for a re-crop, is still the first photo.
		assertArrayEquals(Files.readAllBytes(PHOTO.toPath()), Files.readAllBytes(new File(first.getSrcImgUri().getPath()).toPath()));
		assertArrayEquals(Files.readAllBytes(flowers.toPath()), Files.readAllBytes(new File(second.getSrcImgUri().getPath()).toPath()));

		// A camera app that only returns its photo's address is not masked by an earlier shot.
		Uri returned = Uri.parse("content://media/external/images/media/8");
		// The temp file still holds the flowers photo from the second shot, yet the returned
		// content URI must become the crop source.
		assertEquals(returned, shoot(activity, null, new Intent().setData(returned)).getSrcImgUri());
	}

	@Test
	public void aPhotoThatCantBeReadShowsItsErrorUntilClosed() throws Exception {
		Intent intent = new Intent(app, CropActivity.class);
		// The file is never created, so the crop screen cannot load its source.
		intent.putExtra("cropped_image", new CroppedImage(Uri.fromFile(new File(app.getCacheDir(), "gone.jpg")), 0));
		intent.putExtra("initialRatio", 1.0f);
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertEquals("Something went wrong. Please try again.", shadowOf(alert).getMessage().toString());
		// It stayed open long enough to be read (it was closed at once before, M7).
		assertFalse(crop.isFinishing());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		FlowHelper.idle();
		// The positive button is what closes the screen, so finishing flips from false to true
		// here.
		assertTrue(crop.isFinishing());
	}
}
