/*
 * Robolectric tests of shared UI and image utilities, driven mostly through a PreviewActivity
 * built for one of the popular effects that OnlineDAO loads. setUp marks external storage mounted
 * and sets up the PFApp singleton before any screen is built. preview waits for the effect's
 * controls to appear, and find gathers views of one type from a view tree. The last tests call
 * SmartImageView, ImageLoadUtil and ImageLoader directly, with no screen.
 */
package com.dalnoro.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.activity.FlowHelper;
import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.preview.PreviewActivity;
import com.dalnoro.android.util.icontextlistadapter.IconTextListAdapter;
import com.dalnoro.android.util.icontextlistadapter.IconTextListItem;
import com.dalnoro.android.util.imageload.ImageLoadUtil;
import com.dalnoro.android.util.imageload.ImageLoader;
import com.dalnoro.android.util.imageload.ImageLoaderThread;
import com.dalnoro.android.util.visual.PFImageList;
import com.dalnoro.android.util.visual.PFImageRadioButton;
import com.dalnoro.android.util.visual.PFImgButtonView;
import com.dalnoro.android.util.visual.SmartImageView;
import com.dalnoro.android.util.visual.StaticImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared utilities as the screens use them: the older prompt controls, the choose-photo menu,
 * the still-image viewer and the image loader's cache.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/**
	 * Absolute, so the relative path is resolved once against the working directory.
	 */
	private static final File TREE = new File("stubs/server/data/photos/Garden/tree.jpg").getAbsoluteFile();

	private Application app;

	@Before
	public void setUp() throws Exception {
		FlowHelper.setUp();
		app = RuntimeEnvironment.getApplication();
		// Mounted by default; the gallery test switches it to removed partway through.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app context is created before the singleton it returns is initialised.
		PFApp.createAppContext(app);
		PFApp.getApp().init(app);
	}

	private PreviewActivity preview(String key) throws Exception {
		Effect found = null;
		// The last effect with the key wins; if none matches, a null extra is passed to the
		// screen.
		for (Effect effect : OnlineDAO.getInstance().loadPopularEffectList()) {
			if (effect.getKey().equals(key)) {
				found = effect;
			}
		}
		Intent intent = new Intent(app, PreviewActivity.class).putExtra("effect", found);
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		// The preview's controls arrive asynchronously, so the main looper is idled every 10 ms
		// until preview_interface has children. It gives up after 1000 tries (about 10 s) and
		// returns the screen either way.
		for (int i = 0; i < 1000 && ((ViewGroup) preview.findViewById(R.id.preview_interface)).getChildCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return preview;
	}

	/**
	 * Depth-first and including the root itself, so find(button, Button.class) returns that
	 * button.
	 */
	private static <T> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	@Test
	public void anImageListLaysOutAButtonAddedAfterItsFirstLayout() throws Exception {
		PreviewActivity poster = preview("pop-poster");
		PFImageList palette = find(poster.findViewById(R.id.preview_interface), PFImageList.class).get(0);
		assertEquals(3, find(palette, PFImageRadioButton.class).size());
		palette.addBtn(new PFImageRadioButton(poster), "extra");
		palette.addAllBtnsToView();
		assertEquals(4, find(palette, PFImageRadioButton.class).size());
	}

	@Test
	public void aGalleryPhotoWithTheStorageCardGoneShowsTheErrorAndOpensNoCrop() throws Exception {
		PreviewActivity preview = preview("mono");
		PFImgButtonView prompt = find(preview.findViewById(R.id.preview_interface), PFImgButtonView.class).get(0);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked content URI is given a readable stream, so any failure comes from the storage
		// state and not from an unreadable photo.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(TREE));
		find(prompt, Button.class).get(0).performClick();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The gallery entry is found by its text, not by its position in the menu.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((IconTextListItem) items.getAdapter().getItem(i)).getText().equals(app.getString(R.string.dialog_choose_photo_gallery))) {
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			}
		}
		ShadowActivity.IntentForResult gallery = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

		// Storage goes away between starting the gallery and receiving its answer. The prompt must
		// then show the photo-folder error and start no crop screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(preview).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.error_cant_open_ph_dir), shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(preview).getNextStartedActivityForResult());
	}

	@Test
	public void recycledChoosePhotoRowsShowOnlyTheirOwnIconAndPadding() throws Exception {
		List<IconTextListItem> items = Arrays.asList(
				new IconTextListItem(app.getString(R.string.dialog_choose_photo_camera), R.drawable.icon_camera, 101),
				new IconTextListItem(app.getString(R.string.dialog_choose_social), null, 103));
		IconTextListAdapter adapter = new IconTextListAdapter(app, items);
		ListView list = new ListView(app);
		// Text padding of a fresh camera row with its icon, kept as the reference for a recycled
		// one.
		int plainPadding = ((TextView) adapter.getView(0, null, list).findViewById(R.id.list_item_text)).getPaddingTop();

		// Row 0's view recycled for the icon-less social row must lose the camera icon.
		View social = adapter.getView(1, adapter.getView(0, null, list), list);
		assertNull(((ImageView) social.findViewById(R.id.list_item_icon)).getDrawable());
		// The social row's view recycled back into the camera row must regain the camera row's
		// padding.
		View camera = adapter.getView(0, social, list);
		assertEquals(plainPadding, ((TextView) camera.findViewById(R.id.list_item_text)).getPaddingTop());
	}

	@Test
	public void aSmallStillImageStartsAtTheScaleThatFitsTheViewer() throws Exception {
		File small = new File(app.getCacheDir(), "small.png");
		FileOutputStream out = new FileOutputStream(small);
		// A 100×100 PNG in a 400×400 viewer; the expected scale is 400 over the drawable's
		// intrinsic width, e.g. 4 when that width is 100.
		Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		SmartImageView viewer = new SmartImageView(app);
		viewer.setFilePath(small.getPath());
		viewer.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		viewer.layout(0, 0, 400, 400);
		StaticImageView still = (StaticImageView) viewer.findViewById(R.id.imageViewer);
		float[] values = new float[9];
		still.getImageMatrix().getValues(values);
		assertEquals(400f / still.getDrawable().getIntrinsicWidth(), values[Matrix.MSCALE_X], 0.001f);
	}

	@Test
	public void decodingCachedImagesLeavesNoFileOpen() throws Exception {
		// Counts this process's open descriptors through /proc/self/fd, which needs Linux. Twenty
		// decodes may add fewer than 5, so a descriptor left open by each decode would fail the
		// test.
		int before = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			ImageLoadUtil.decodeFile(TREE);
		}
		assertTrue(new File("/proc/self/fd").list().length < before + 5);
	}

	@Test
	public void aLoadFinishingWhileTheUiThreadIsInTheLoaderWaitsForIt() throws Exception {
		String path = "/files/photos/Garden/tree.jpg";
		// The file is stored under the name the loader derives for the path, so the load finds it
		// already cached.
		Files.copy(TREE.toPath(), new File(app.getCacheDir(), ImageLoadUtil.getFileNameForPath(path)).toPath());
		ImageLoader loader = new ImageLoader(app);
		final CountDownLatch loaded = new CountDownLatch(1);
		// Holding the loader's monitor on the test thread stands in for the UI thread being inside
		// the loader while the load finishes.
		synchronized (loader) {
			ImageLoaderThread first = loader.loadImage(path, false, new ImageLoaderThread.OnLoadImageCompletedListener() {
				public void onLoadImageCompleted(Bitmap bitmap) {
					loaded.countDown();
				}
			});
			assertTrue(loaded.await(10, TimeUnit.SECONDS));
			// Gives the finished load time to try to remove its entry before the second lookup.
			Thread.sleep(300);
			// the finished load may not drop its entry while the UI thread is in the loader
			assertSame(first, loader.loadImage(path, false, null));
		}
	}
}
