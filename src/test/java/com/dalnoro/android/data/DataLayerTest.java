/*
 * Tests the newer data layer against the stub server. It covers DataLoader storing effect details
 * in the database and downloading files with progress, the config and translations, and
 * PFImageLoader delivering bitmaps to targets and files. It also covers ServerAccessor uploading a
 * processing request and a failed content provider batch. Several tests get a real example image
 * URL through exampleUrl, which loads mono's details into the database and reads back the first
 * example's path. Progress is checked by collecting each reported value and requiring the last to
 * be 1.0, after idling the main looper so posted callbacks have run.
 */
package com.dalnoro.android.data;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.TestServer;
import com.dalnoro.android.activity.common.PFImage;
import com.dalnoro.android.activity.effect_info.EffectInfoLoader;
import com.dalnoro.android.data.db.DBHelper;
import com.dalnoro.android.data.db.PFDatabaseContract;
import com.dalnoro.android.data.imageloader.PFImageLoader;
import com.dalnoro.android.data.imageloader.PFImageLoaderRequest;
import com.dalnoro.android.data.imageloader.PFImageLoaderTarget;
import com.dalnoro.android.data.model.EffectInfo;
import com.dalnoro.android.data.model.Request;
import com.dalnoro.android.data.model.RequestParam;
import com.dalnoro.android.data.model.Translation;
import com.dalnoro.android.data.model.json.EffectRequestResponseJson;
import com.dalnoro.android.data.server.ProcessingException;
import com.dalnoro.android.data.server.ServerAccessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Needs the server running, since mono's details are fetched before the database is read.
	 */
	private String exampleUrl() throws Exception {
		DataLoader.getInstance().loadEffectInfoFromServerToDb(app, "mono");
		return EffectInfoLoader.effectInfoFromDb(app, "mono").getExamples().get(0).getImagePath();
	}

	@Test
	public void effectDetailsAreStoredOnceAndReadBack() throws Exception {
		// Loading the same effect twice must replace its rows, not add to them; otherwise the
		// counts of 2 examples and 3 prompts below would double.
		DataLoader.getInstance().loadEffectInfoFromServerToDb(app, "pop-poster");
		DataLoader.getInstance().loadEffectInfoFromServerToDb(app, "pop-poster");
		EffectInfo info = EffectInfoLoader.effectInfoFromDb(app, "pop-poster");
		assertEquals(2, info.getExamples().size());
		assertEquals(3, info.getPrompts().size());
		// The second prompt is an imagelist whose three choices are stored with it.
		assertEquals("imagelist", info.getPrompts().get(1).getType());
		assertEquals(3, info.getPrompts().get(1).getValues().size());
		try {
			DataLoader.getInstance().loadEffectInfoFromServerToDb(app, "no-such-effect");
			fail();
		} catch (DataLoadingException expected) {
		}
	}

	@Test
	public void downloadToFileReportsProgress() throws Exception {
		final List<Double> progress = new ArrayList<Double>();
		File file = new File(app.getCacheDir(), "example.jpg");
		DataLoader.getInstance().loadDataToFile(exampleUrl(), file, new DataLoader.LoadDataCallback() {
			@Override
			public void onProgressChanged(double value) {
				progress.add(value);
			}
		});
		// Callbacks may be posted to the main looper, so it is idled before the last progress
		// value is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(BitmapFactory.decodeFile(file.getPath()));
		assertEquals(1.0, progress.get(progress.size() - 1), 0.001);
	}

	@Test
	public void configAndTranslationsComeFromTheServer() throws Exception {
		DataLoader.getInstance().reloadConfigIfNeeded();
		assertEquals("UA-00000000-1", PFSettings.getInstance().getConfig().getAnalyticsId());

		TranslationManager translations = PFApp.getApplication().getTranslationManager();
		assertEquals("OK", translations.getString(Translation.Section.buttons, "ok"));
		// The first lookup gives "OK". After updateLocale and choosing English, the same key gives
		// "Okay", so the preferred language decides which translation is read.
		translations.updateLocale();
		translations.setPreferredLanguage("en");
		assertEquals("Okay", translations.getString(Translation.Section.buttons, "ok"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagesLoadIntoTargetsAndFilesAndReportFailure() throws Exception {
		// One-element arrays let the anonymous target store results that the test thread then
		// reads.
		final PFImage[] loaded = new PFImage[1];
		final boolean[] failed = new boolean[1];
		PFImageLoaderTarget target = new PFImageLoaderTarget() {
			@Override
			public void onPFImageLoadingWillStart() {
			}

			@Override
			public void onPFImageLoadingFinished(PFImage image) {
				loaded[0] = image;
			}

			@Override
			public void onPFImageLoadingFailed() {
				failed[0] = true;
			}
		};
		String url = exampleUrl();
		// Both requests share one target. The example URL should reach onPFImageLoadingFinished,
		// and the missing file onPFImageLoadingFailed.
		PFImageLoader.getInstance().executeRequest(new PFImageLoaderRequest.Builder(url).addTarget(target).usingCacheType(ImageCache.Type.EFFECT_ICON).build());
		PFImageLoader.getInstance().executeRequest(new PFImageLoaderRequest.Builder(TestServer.url("/files/missing.jpg")).addTarget(target).build());
		// Loading happens off the test thread. The loop polls up to 200 times at 50 ms, about 10
		// s, idling the main looper each time so callbacks run, and stops once both outcomes are
		// seen.
		for (int i = 0; i < 200 && (loaded[0] == null || !failed[0]); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(loaded[0].getBitmap());
		assertTrue(failed[0]);

		File file = new File(app.getCacheDir(), "photo.jpg");
		PFImageLoader.getInstance().loadImageToFile(url, file);
		assertNotNull(BitmapFactory.decodeFile(file.getPath()));
		try {
			// The config path returns JSON, not an image, so writing it as an image file must fail
			// with DataLoadingException.
			PFImageLoader.getInstance().loadImageToFile(TestServer.url("/json/config"), new File(app.getCacheDir(), "config.png"));
			fail();
		} catch (DataLoadingException expected) {
		}
	}

	@Test
	public void uploadReturnsTheSizesOrTheServersRefusal() throws Exception {
		File photo = new File(app.getCacheDir(), "crop.jpg");
		Files.copy(new File("stubs/server/data/photos/Garden/tree.jpg").toPath(), photo.toPath());
		HashMap<String, RequestParam> params = new HashMap<String, RequestParam>();
		params.put("photo", RequestParam.fileParam("file://" + photo.getPath()));
		params.put("tone", RequestParam.stringParam("warm"));
		final List<Double> progress = new ArrayList<Double>();
		EffectRequestResponseJson response = ServerAccessor.getInstance().uploadRequest(new Request("mono", params), new ServerAccessor.UploadFileProgressHandler() {
			@Override
			public void onProgressChanged(double value) {
				progress.add(value);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// The response must list a "regular" size and at least one other. Regular's stated width
		// is then compared with the width of the image downloaded from its URL.
		assertTrue(response.getImages().containsKey("regular"));
		assertTrue(response.getImages().size() >= 2);
		assertEquals(1.0, progress.get(progress.size() - 1), 0.001);
		assertEquals(response.getImages().get("regular").getWidth(), BitmapFactory.decodeStream(
				ServerAccessor.getInstance().getOnlineDataForPath(response.getImages().get("regular").getUrl()).getInputStream()).getWidth());

		try {
			// The server refuses this effect, and its text must arrive unchanged as the exception
			// message.
			ServerAccessor.getInstance().uploadRequest(new Request("time-machine", params), null);
			fail();
		} catch (ProcessingException expected) {
			assertEquals("The time machine is being repaired. Please try another effect.", expected.getMessage());
		}
	}

	@Test
	public void aFailedBatchIsUndoneAndLeavesTheDatabaseWritable() throws Exception {
		// The first operation is a valid insert; the second targets a path the provider does not
		// serve and throws, so the batch fails after one write.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		operations.add(ContentProviderOperation.newInsert(PFDatabaseContract.EffectUserInfo.CONTENT_URI).withValue("key", "half-batch").build());
		operations.add(ContentProviderOperation.newInsert(Uri.parse("content://" + PFDatabaseContract.AUTHORITY + "/nothing")).build());
		try {
			app.getContentResolver().applyBatch(PFDatabaseContract.AUTHORITY, operations);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// A write from a second thread must finish within the 5 s join, showing the failed batch
		// left nothing holding the database.
		Thread writer = new Thread(new Runnable() {
			@Override
			public void run() {
				DBHelper.setEffectFav(app, "after-batch", true);
			}
		});
		writer.start();
		writer.join(5000);
		assertFalse(writer.isAlive());
		// The row from the first operation must be gone, so the batch was undone as a whole.
		assertNull(DBHelper.getEffectUserInfo(app, "half-batch", false));
	}
}
