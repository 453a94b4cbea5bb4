/*
 * Robolectric tests of the effect flow. They cover the preview screen's controls and favourites
 * star, the photo prompt's gallery, camera and social sources through the crop screen, and
 * processing to a result. They also cover saving, sharing and printing a result, the examples
 * pager and the camera screen. FlowHelper.setUp and a freshly initialised PFApp prepare every
 * test. Screens are built from intents carrying Effect, Request or CroppedImage parcelables, and
 * answers from other screens are fed back with receiveResult. await idles the main looper and
 * sleeps until a Check holds, since loading, uploads and downloads finish off the main thread;
 * dialog and started are built on it.
 */
package com.dalnoro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnoro.android.activity.FlowHelper;
import com.dalnoro.android.camera.CameraActivity;
import com.dalnoro.android.camera.CameraPreviewView;
import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.crop.CropActivity;
import com.dalnoro.android.crop.CropView;
import com.dalnoro.android.examples.ExamplesActivity;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.obj.Response;
import com.dalnoro.android.preview.PreviewActivity;
import com.dalnoro.android.social.SocialListActivity;
import com.dalnoro.android.preview.obj.CroppedImage;
import com.dalnoro.android.preview.obj.Prompt;
import com.dalnoro.android.preview.obj.Request;
import com.dalnoro.android.preview.obj.RequestParam;
import com.dalnoro.android.process.ProcessActivity;
import com.dalnoro.android.result.ResultActivity;
import com.dalnoro.android.util.visual.PFCheckBox;
import com.dalnoro.android.util.visual.PFCombobox;
import com.dalnoro.android.util.visual.PFImageList;
import com.dalnoro.android.util.visual.PFImageRadioButton;
import com.dalnoro.android.util.visual.PFImgButtonView;
import com.dalnoro.android.util.visual.PFLoadingImageView;
import com.dalnoro.android.util.visual.PFRadioGroup;
import com.dalnoro.android.util.visual.PFTextBox;
import com.dalnoro.android.util.visual.StaticImageView;
import com.dalnoro.android.util.visual.ZoomPossibilityChangeListener;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older generation's effect flow (preview, crop, processing, result, examples, camera), each
 * screen started by its intent, against the replacement server's XML API.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderEffectFlowTest {

	/**
	 * Resolved against the working directory when the class loads, so the tests expect to run from
	 * the project root.
	 */
	private static final File TREE = new File("stubs/server/data/photos/Garden/tree.jpg").getAbsoluteFile();

	private Application app;

	@Before
	public void setUp() throws Exception {
		FlowHelper.setUp();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PFApp.createAppContext(app);
		PFApp.getApp().init(app);
	}

	/** The effect as the older lists hand it to the preview. */
	private static Effect effect(String key) throws Exception {
		// Looks the effect up in the server's popular list, the way the older lists obtain it; an
		// unknown key fails the test.
		for (Effect effect : OnlineDAO.getInstance().loadPopularEffectList()) {
			if (effect.getKey().equals(key)) {
				return effect;
			}
		}
		throw new AssertionError("no effect " + key);
	}

	private PreviewActivity preview(String key) throws Exception {
		Intent intent = new Intent(app, PreviewActivity.class).putExtra("effect", effect(key));
		final PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		await(new Check() {
			public boolean done() {
				// Both containers get children only once the effect's prompts and its image are
				// built, so tests can read controls at once.
				return ((ViewGroup) preview.findViewById(R.id.preview_interface)).getChildCount() > 0
						&& ((ViewGroup) preview.findViewById(R.id.preview_image)).getChildCount() > 0;
			}
		});
		return preview;
	}

	/**
	 * The condition await polls; anonymous classes implement it, each closing over the views it
	 * inspects.
	 */
	interface Check {
		boolean done();
	}

	/** Lets background work end and the main looper run its results until the check holds. */
	private static void await(Check check) throws Exception {
		// Up to 1000 rounds, about ten seconds of sleeping, before timing out.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.done()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	private static AlertDialog dialog() throws Exception {
		await(new Check() {
			public boolean done() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		// Read again after the wait; await checked that this latest dialog is showing.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent started(final Activity activity) throws Exception {
		// A one-element array, because the anonymous Check may only capture effectively final
		// locals and must still hand the intent out.
		final Intent[] intent = new Intent[1];
		await(new Check() {
			public boolean done() {
				intent[0] = shadowOf(activity).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		return intent[0];
	}

	private static <T> List<T> find(View view, Class<? extends T> type, List<T> found) {
		// The starting view itself is checked first, then its descendants in depth-first child
		// order, all appended to the list passed in.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	private static int count(Activity activity, Class<?> type) {
		// Counts only within the preview's prompt area, so controls elsewhere on the screen don't
		// count.
		return find(activity.findViewById(R.id.preview_interface), type, new ArrayList<Object>()).size();
	}

	@Test
	public void previewShowsTheEffectWithOneControlPerPromptAndStopsGoOnAnEmptyRequiredPrompt() throws Exception {
		final PreviewActivity card = preview("greeting-card");
		assertTrue(((TextView) card.findViewById(R.id.descriptionText)).getText().toString().startsWith("Your photo in a coloured frame"));
		assertEquals(View.VISIBLE, card.findViewById(R.id.examples).getVisibility());
		// two examples: two thumbnails that open them, each showing its picture once loaded
		await(new Check() {
			public boolean done() {
				int shown = 0;
				for (PFLoadingImageView thumb : find(card.findViewById(R.id.examples), PFLoadingImageView.class, new ArrayList<PFLoadingImageView>())) {
					// A thumbnail counts once it can be clicked and its first child, the picture,
					// is visible.
					shown += thumb.hasOnClickListeners() && thumb.getChildAt(0).getVisibility() == View.VISIBLE ? 1 : 0;
				}
				return shown == 2;
			}
		});
		// Greeting card: one image prompt, two text boxes and one combobox.
		assertEquals(Arrays.asList(1, 2, 1), Arrays.asList(count(card, PFImgButtonView.class), count(card, PFTextBox.class), count(card, PFCombobox.class)));
		PreviewActivity blink = preview("blink");
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(count(blink, PFRadioGroup.class), count(blink, PFCombobox.class), count(blink, PFCheckBox.class)));
		assertEquals(View.VISIBLE, blink.findViewById(R.id.faceDetectionLayout).getVisibility());
		// a radio prompt reads its values' titles, the default checked
		PFRadioGroup style = find(blink.findViewById(R.id.preview_interface), PFRadioGroup.class, new ArrayList<PFRadioGroup>()).get(0);
		// The radio group's child 1 is read as the title of a value, and the group's value is the
		// default one.
		assertEquals("Flash", ((TextView) style.getChildAt(1)).getText().toString());
		assertEquals("Fade", style.getValue());
		// the checkbox lies inside its row, under the previous prompt
		shadowOf(Looper.getMainLooper()).idle();
		PFCheckBox loop = find(blink.findViewById(R.id.preview_interface), PFCheckBox.class, new ArrayList<PFCheckBox>()).get(0);
		// A positive height within the parent's bounds shows the checkbox sits inside its row, not
		// drawn over the prompt above.
		assertTrue(loop.getHeight() > 0 && loop.getTop() >= 0 && loop.getBottom() <= ((View) loop.getParent()).getHeight());
		final PreviewActivity poster = preview("pop-poster");
		assertEquals(1, count(poster, PFImageList.class));
		// each choice of the image list shows its 96-pixel icon, though the effect has a required text prompt
		await(new Check() {
			public boolean done() {
				int shown = 0;
				for (PFImageRadioButton choice : find(poster.findViewById(R.id.preview_interface), PFImageRadioButton.class, new ArrayList<PFImageRadioButton>())) {
					for (ImageView image : find(choice, ImageView.class, new ArrayList<ImageView>())) {
						// Counts image views that stretch to fit and hold a 96-pixel-wide bitmap;
						// three choices each show one.
						shown += image.getScaleType() == ImageView.ScaleType.FIT_XY && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96 ? 1 : 0;
					}
				}
				return shown == 3;
			}
		});

		// The card's image prompt was never filled, so confirming shows the required-images error
		// and starts nothing.
		shadowOf(card).clickMenuItem(R.id.ok);
		assertEquals(app.getString(R.string.error_required_images), shadowOf(dialog()).getMessage().toString());
		assertEquals(null, shadowOf(card).getNextStartedActivity());
	}

	@Test
	public void theStarAddsAndRemovesTheEffectFromFavouritesAndAVisitIsCounted() throws Exception {
		PreviewActivity preview = preview("mono");
		assertFalse(PFApp.getApp().getFavHelper().isFav(effect("mono")));
		shadowOf(preview).clickMenuItem(R.id.fav);
		// The star toggles: the first click adds the effect and the second click at the end
		// removes it.
		assertTrue(PFApp.getApp().getFavHelper().isFav(effect("mono")));
		// opening a favourite counts a visit
		Effect favourite = PFApp.getApp().getFavHelper().getEffectList().get(0);
		int hits = favourite.getHits();
		preview("mono");
		assertEquals(hits + 1, favourite.getHits());
		shadowOf(preview).clickMenuItem(R.id.fav);
		assertFalse(PFApp.getApp().getFavHelper().isFav(effect("mono")));
	}

	/** Picks a source in the image prompt's chooser; the request the prompt then starts. */
	private static ShadowActivity.IntentForResult choose(PreviewActivity preview, PFImgButtonView prompt, String source) throws Exception {
		// The prompt's first button opens the source chooser.
		find(prompt, Button.class, new ArrayList<Button>()).get(0).performClick();
		ListView items = dialog().getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Each item view is built from the adapter to read its first text, since the dialog's
			// list may not have laid out any rows.
			View item = items.getAdapter().getView(i, null, items);
			if (find(item, TextView.class, new ArrayList<TextView>()).get(0).getText().toString().equals(source)) {
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
				// The request the prompt started after the choice, handed back so the test can
				// answer it.
				return shadowOf(preview).getNextStartedActivityForResult();
			}
		}
		throw new AssertionError("no source " + source);
	}

	/** Rotates, zooms and confirms on the crop screen that request opens; its answer. */
	private static Intent crop(Intent request) throws Exception {
		final CropActivity crop = Robolectric.buildActivity(CropActivity.class, request).setup().get();
		await(new Check() {
			// The image view turns visible once the photo has loaded, and only then are the menu
			// actions used.
			public boolean done() {
				return crop.findViewById(R.id.imageViwer).getVisibility() == View.VISIBLE;
			}
		});
		// One turn to the right, which the gallery test reads back as a rotation of 90.
		shadowOf(crop).clickMenuItem(R.id.right);
		// Called directly with a null view, as the zoom button's handler.
		crop.onActionZoomIn(null);
		shadowOf(crop).clickMenuItem(R.id.ok);
		assertTrue(crop.isFinishing());
		// Confirming ends the crop screen with RESULT_OK; its result intent is what the preview
		// receives.
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		return shadowOf(crop).getResultIntent();
	}

	@Test
	public void galleryCameraAndSocialPhotosAreCroppedIntoThePromptsThumbnail() throws Exception {
		FeatureInfo camera = new FeatureInfo();
		camera.name = PackageManager.FEATURE_CAMERA;
		// Adds the camera feature to the package manager before the preview is built, since the
		// camera source is chosen later in this test.
		shadowOf(app.getPackageManager()).addSystemAvailableFeature(camera);
		PreviewActivity preview = preview("mono");
		PFImgButtonView prompt = find(preview.findViewById(R.id.preview_interface), PFImgButtonView.class, new ArrayList<PFImgButtonView>()).get(0);

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Serves the tree photo for that content URI, as a gallery app would.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(TREE));
		ShadowActivity.IntentForResult gallery = choose(preview, prompt, app.getString(R.string.dialog_choose_photo_gallery));
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The picked URI comes back as the intent's data; the preview answers by starting the crop
		// screen.
		shadowOf(preview).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult cropRequest = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(CropActivity.class.getName(), cropRequest.intent.getComponent().getClassName());
		shadowOf(preview).receiveResult(cropRequest.intent, Activity.RESULT_OK, crop(cropRequest.intent));
		CroppedImage value = prompt.getValue();
		// The single right turn made in crop.
		assertEquals(90, value.getRotateAngle());
		// the prompt's 1024:768 frame
		Bitmap cropped = BitmapFactory.decodeFile(value.getImgUri().getPath());
		// Width over height is about 1.333, as 1024 over 768; the 0.02 tolerance allows for
		// rounding in the crop.
		assertEquals(4 / 3f, cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
		// The button's text changes once the prompt holds a photo.
		assertEquals(app.getString(R.string.btn_change_photo_title), find(prompt, Button.class, new ArrayList<Button>()).get(0).getText().toString());

		ShadowActivity.IntentForResult capture = choose(preview, prompt, app.getString(R.string.dialog_choose_photo_camera));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// the camera app writes through the app's FileProvider to the file the prompt reads back
		File shotFile = new File(PFApp.getApp().getOurCacheDir(), "temp_camera.tmp");
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(FileProvider.getUriForFile(app, "com.dalnoro.android.fileprovider", shotFile), output);
		// Try-with-resources closes the stream, so the whole photo is written before the preview
		// reads the file.
		try (OutputStream written = app.getContentResolver().openOutputStream(output)) {
			Files.copy(TREE.toPath(), written);
		}
		Uri shot = Uri.fromFile(shotFile);
		// An empty answer: the camera's output is the file, not data in the intent.
		shadowOf(preview).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		cropRequest = shadowOf(preview).getNextStartedActivityForResult();
		// The crop request names the file written through the provider, as a file URI, as its
		// source.
		assertEquals(shot, ((CroppedImage) cropRequest.intent.getParcelableExtra("cropped_image")).getSrcImgUri());
		shadowOf(preview).receiveResult(cropRequest.intent, Activity.RESULT_OK, crop(cropRequest.intent));
		assertEquals(shot, prompt.getValue().getSrcImgUri());

		// a photo picked in a social network comes back as its URL; it is downloaded, then cropped
		ShadowActivity.IntentForResult social = choose(preview, prompt, app.getString(R.string.dialog_choose_social));
		assertEquals(SocialListActivity.class.getName(), social.intent.getComponent().getClassName());
		// The server's own copy of the tree photo, so the download the prompt makes succeeds.
		Uri web = Uri.parse(TestServer.url("/files/photos/Garden/tree.jpg"));
		shadowOf(preview).receiveResult(social.intent, Activity.RESULT_OK, new Intent().setData(web));
		cropRequest = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(web, ((CroppedImage) cropRequest.intent.getParcelableExtra("cropped_image")).getSrcImgUri());
		shadowOf(preview).receiveResult(cropRequest.intent, Activity.RESULT_OK, crop(cropRequest.intent));
		// The prompt's source becomes the downloaded copy, a local file ending in .glr, not the
		// web URL.
		assertTrue(prompt.getValue().getSrcImgUri().getPath().endsWith(".glr"));
		assertNotNull(BitmapFactory.decodeFile(prompt.getValue().getImgUri().getPath()));
	}

	/** The processing screen for the effect with a photo (or none) and the tone given. */
	private ProcessActivity process(String key, boolean withPhoto) throws Exception {
		// The controller is set up at once and the built screen returned.
		return processing(key, withPhoto).setup().get();
	}

	/**
	 * Returns the controller before setup, so a test can drive the lifecycle itself.
	 */
	private ActivityController<ProcessActivity> processing(String key, boolean withPhoto) throws Exception {
		Effect effect = effect(key);
		// A request for the effect's id; without the photo flag it carries no parameters.
		Request request = new Request(effect.getId());
		if (withPhoto) {
			Prompt photo = new Prompt();
			photo.setKey("photo");
			photo.setType("image");
			CroppedImage image = new CroppedImage();
			image.setImgUri(Uri.fromFile(TREE));
			// The photo is stored under the key "photo" with an image prompt, as the processing
			// screen reads it.
			request.getParamMap().put("photo", new RequestParam(photo, image));
		}
		Intent intent = new Intent(app, ProcessActivity.class).putExtra("request", request).putExtra("effect", effect);
		return Robolectric.buildActivity(ProcessActivity.class, intent);
	}

	@Test
	public void processingUploadsDownloadsTheDefaultSizeAndOpensTheResultOrShowsTheServersError() throws Exception {
		ProcessActivity process = process("mono", true);
		Intent result = started(process);
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		// The progress bar reads 100 once the result screen is started.
		assertEquals(100, ((ProgressBar) process.findViewById(R.id.progressbar_new_iu)).getProgress());
		Response response = result.getParcelableExtra("response");
		// The downloaded default-size result is cached as a file that decodes as an image.
		assertNotNull(BitmapFactory.decodeFile(response.getCachePathByType("default")));
		assertTrue(process.isFinishing());

		process = process("mono", false);
		// The message names the prompt's title, here "Your photo".
		assertEquals("Please fill in \"Your photo\".", shadowOf(dialog()).getMessage().toString());
		assertEquals(null, shadowOf(process).getNextStartedActivity());

		// Left and come back to before the server answers: the answer still leads to the result.
		ActivityController<ProcessActivity> controller = processing("mono", true).setup().pause().resume();
		assertEquals(ResultActivity.class.getName(), started(controller.get()).getComponent().getClassName());
	}

	@Test
	public void processingWithoutItsRequestOnlySaysSo() throws Exception {
		// on a device an exception on any thread ends the app
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// The previous handler is saved and put back in finally, so other tests keep the usual
		// handler.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				crashes.add(e);
			}
		});
		try {
			// No request or effect extras at all.
			ProcessActivity process = Robolectric.buildActivity(ProcessActivity.class, new Intent(app, ProcessActivity.class)).setup().get();
			assertEquals(app.getString(R.string.error_system), shadowOf(dialog()).getMessage().toString());
			assertTrue(process.isFinishing());
			// Gives background threads time to fail, then runs what they posted, so a crash off
			// the main thread reaches the handler before the check.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(new ArrayList<Throwable>(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** Picks the size with that title in the size chooser. */
	private static void size(String title) throws Exception {
		AlertDialog sizes = dialog();
		ListView items = sizes.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Items are matched by their string form against the size title.
			if (items.getAdapter().getItem(i).toString().equals(title)) {
				shadowOf(sizes).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no size " + title);
	}

	/**
	 * Robolectric's package manager can't watch for package changes, as the share menu's
	 * ShareActionProvider asks; on a device the system does.
	 */
	@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
	public static class PackageMonitorStandIn {
		/**
		 * Both methods do nothing, so the share menu's provider can register and unregister under
		 * test.
		 */
		@Implementation
		public void register(Context context, UserHandle user, Handler handler) {
		}

		@Implementation
		public void unregister() {
		}
	}

	@Test
	@Config(shadows = PackageMonitorStandIn.class)
	public void theResultAnimatesAndIsSavedSharedAndPrintedInTheSizeChosen() throws Exception {
		// Processing Blink with the tree photo gives the intent the result screen is built from.
		Intent intent = started(process("blink", true));
		final ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		// a GIF goes to the animating viewer (Robolectric decodes no android.graphics.Movie)
		Response response = intent.getParcelableExtra("response");
		// The first four bytes are the GIF signature, showing the default result is an animation.
		assertEquals("GIF8", new String(Files.readAllBytes(new File(response.getCachePathByType("default")).toPath()), 0, 4, "US-ASCII"));
		assertEquals(View.GONE, result.findViewById(R.id.imageViewer).getVisibility());
		assertEquals(View.VISIBLE, result.findViewById(R.id.videoViewer).getVisibility());
		// no print app: no print button
		assertEquals(View.GONE, result.findViewById(R.id.btn_print).getVisibility());

		final File saved = PFApp.getApp().getOurResultDir();
		// Called directly with a null view, as the save button's handler would be.
		result.saveToGallery(null);
		size("Small");
		// Saving ends off the main thread; the wait ends when the result folder holds exactly one
		// file.
		await(new Check() {
			public boolean done() {
				File[] files = saved.listFiles();
				return files != null && files.length == 1;
			}
		});
		File file = saved.listFiles()[0];
		// The name is PF_, the effect title, an underscore, 17 digits and the .gif extension.
		assertTrue(file.getName(), file.getName().matches("PF_Blink_\\d{17}\\.gif"));
		assertEquals("GIF8", new String(Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));

		result.share(null);
		size("Regular");
		Intent chooser = started(result);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// Shared through a content URI, not a file path, so the receiving app can read it.
		assertEquals("content", stream.getScheme());
		try (InputStream shared = app.getContentResolver().openInputStream(stream)) {
			// For this GIF the shared bytes equal the default cached result, even at the Regular
			// size.
			assertArrayEquals(Files.readAllBytes(new File(response.getCachePathByType("default")).toPath()), shared.readAllBytes());
		}

		PackageInfo print = new PackageInfo();
		print.packageName = "com.sec.android.app.mobileprint";
		print.versionCode = 40;
		// Installs a print app package with version code 40, so a result screen built afterwards
		// offers printing.
		shadowOf(app.getPackageManager()).installPackage(print);
		// A new screen, because the first one decided the print button's visibility when it was
		// built.
		ResultActivity printable = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, printable.findViewById(R.id.btn_print).getVisibility());
		printable.findViewById(R.id.btn_print).performClick();
		size("Regular");
		Intent printing = started(printable);
		assertEquals("com.sec.android.intent.action.PRINT", printing.getAction());
		// The first streamed URI points at a file that exists.
		assertTrue(new File(((Uri) printing.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getPath()).isFile());
	}

	@Test
	public void examplesPageThroughTheFullSizeImagesFromTheOneTapped() throws Exception {
		final PreviewActivity preview = preview("greeting-card");
		final List<PFLoadingImageView> thumbs = new ArrayList<PFLoadingImageView>();
		await(new Check() {
			public boolean done() {
				// Cleared each round, so only the thumbnails clickable in the latest pass are
				// kept.
				thumbs.clear();
				for (PFLoadingImageView thumb : find(preview.findViewById(R.id.examples), PFLoadingImageView.class, new ArrayList<PFLoadingImageView>())) {
					if (thumb.hasOnClickListeners()) {
						thumbs.add(thumb);
					}
				}
				return thumbs.size() == 2;
			}
		});
		// Taps the second thumbnail; the examples pager must open on that one, item 1.
		thumbs.get(1).performClick();
		Intent intent = started(preview);
		assertEquals(ExamplesActivity.class.getName(), intent.getComponent().getClassName());
		final ExamplesActivity examples = Robolectric.buildActivity(ExamplesActivity.class, intent).setup().get();
		await(new Check() {
			public boolean done() {
				// The loading indicator turns invisible once the images are ready.
				return examples.findViewById(R.id.loading).getVisibility() == View.INVISIBLE;
			}
		});
		ViewPager pager = (ViewPager) examples.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// each page shows its image
		StaticImageView page = find(pager, StaticImageView.class, new ArrayList<StaticImageView>()).get(0);
		assertTrue(((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() > 0);
	}

	@Test
	public void theCameraScreenPreviewsThenWritesAndReturnsTheShot() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers a back-facing camera with id 0 so the screen has a camera to open.
		ShadowCamera.addCameraInfo(0, back);
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class)).setup().get();
		CameraPreviewView view = (CameraPreviewView) activity.findViewById(R.id.camera_preview_view);
		// the system creates and sizes the preview's surface
		ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			// Every callback registered on the surface is told it exists, as the system would do.
			callback.surfaceCreated(surface);
		}
		// A 480 by 640 surface is reported; the preview is running once the check below passes.
		surface.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 640);
		// The private camera the preview view opened, read by reflection to inspect its shadow.
		Camera camera = ReflectionHelpers.getField(view, "_camera");
		assertTrue(shadowOf(camera).isPreviewing());

		// held with its top to the right: the shot is turned by 270 degrees
		activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] {0, 0, -170}).build());
		activity.findViewById(R.id.take_photo_btn).performClick();
		// A successful autofocus lets the screen take the shot.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// The rotation parameter set on the camera before the picture is taken.
		assertEquals("270", camera.getParameters().get("rotation"));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result intent's data is the path of the written shot.
		assertTrue(new File(shadowOf(activity).getResultIntent().getData().getPath()).isFile());
	}

	/** Another app holds the camera. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			// Any attempt to open the camera under this shadow fails the way a busy camera does.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void theCameraScreenClosesWithAnErrorWhenTheCameraCannotBeOpened() throws Exception {
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class)).setup().get();
		CameraPreviewView view = (CameraPreviewView) activity.findViewById(R.id.camera_preview_view);
		ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			// Creating the surface makes the view try to open the camera, which fails at once.
			callback.surfaceCreated(surface);
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// The screen ends cancelled and passes the system error text back as its error extra.
		assertEquals(app.getString(R.string.error_system), shadowOf(activity).getResultIntent().getStringExtra(CameraActivity.EXTRAS_ERROR_MSG));
	}

	@Test
	public void theCropViewFitsABitmapGivenAfterItsLayoutAndZoomListener() throws Exception {
		CropView view = new CropView(app);
		// Laid out 720 by 1280 before any bitmap is given.
		view.layout(0, 0, 720, 1280);
		view.setZoomListener(new ZoomPossibilityChangeListener() {
			public void zoomChanged(boolean isCanZoomIn, boolean isCanZoomOut) {
			}
		});
		// The bitmap comes after both the layout and the zoom listener; 4 and 3 give the frame's
		// proportions.
		view.init(BitmapFactory.decodeFile(TREE.getPath()), 4, 3, false);
		// A positive scale shows the bitmap was fitted to the laid-out view.
		assertTrue(view.getScale() > 0);
	}
}
