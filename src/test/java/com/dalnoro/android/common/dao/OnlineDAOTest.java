/*
 * Exercises OnlineDAO against the local test server for the older screens. It covers loading an
 * effect's details, icon and example image, falling back to the cached details when the server is
 * down, and sending a processing request and downloading its result. It also checks the server's
 * refusal text, that saving a cached preview leaves its temporary file closed, and that CategoryIO
 * turns a stream broken mid-read into PFException. setUp starts the server, marks external storage
 * as mounted and initialises the PFApp context before any DAO call.
 */
package com.dalnoro.android.common.dao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.OlderBrowsingTest;
import com.dalnoro.android.TestServer;
import com.dalnoro.android.common.CategoryIO;
import com.dalnoro.android.common.cache.PFCache;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.obj.Response;
import com.dalnoro.android.preview.obj.CroppedImage;
import com.dalnoro.android.preview.obj.EffectFull;
import com.dalnoro.android.preview.obj.Prompt;
import com.dalnoro.android.preview.obj.Request;
import com.dalnoro.android.preview.obj.RequestParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * What the older screens past the lists (preview, examples, processing) get from OnlineDAO.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDAOTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PFApp.createAppContext(RuntimeEnvironment.getApplication());
		PFApp.getApp().init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds a Prompt with only a key and type, which is all the request parameters here need.
	 */
	private static Prompt prompt(String key, String type) {
		Prompt prompt = new Prompt();
		prompt.setKey(key);
		prompt.setType(type);
		return prompt;
	}

	@Test
	public void effectDetailsAndImagesComeFromTheServerThenFromTheCache() throws Exception {
		// Only the key is set, so it alone tells loadEffectFull which effect to fetch.
		Effect mono = new Effect();
		mono.setKey("mono");
		EffectFull full = OnlineDAO.getInstance().loadEffectFull(mono);
		assertEquals(101, full.getId());
		assertEquals("photo", full.getPromptList().get(0).getKey());
		assertTrue(full.getPromptList().get(0).isRequired());
		assertEquals("Neutral", full.getPromptList().get(1).getDefaultValue());
		assertEquals(2, full.getExampleList().size());
		assertNotNull(OnlineDAO.getInstance().loadImage(full, "medium_icon"));
		assertNotNull(OnlineDAO.getInstance().loadExampleImage(full, full.getExampleList().get(0).getSquare()).getFilePath());

		// With the server stopped, mono's details can only come from what the first load cached.
		// The finally restarts the server for the not-found check and later tests.
		TestServer.stop();
		try {
			assertEquals("Black and white", OnlineDAO.getInstance().loadEffectFull(mono).getTitle());
		} finally {
			TestServer.start();
		}
		// An unknown key must raise PFNotFoundException, not return an empty effect.
		mono.setKey("no-such-effect");
		try {
			OnlineDAO.getInstance().loadEffectFull(mono);
			fail();
		} catch (PFNotFoundException expected) {
		}
	}

	@Test
	public void aRequestIsProcessedAndItsResultDownloadedOrTheServersReasonGiven() throws Exception {
		CroppedImage photo = new CroppedImage();
		// The stub server's own photo is uploaded; its width is compared with the downloaded
		// result below, so the effect must keep the image size.
		File tree = new File("stubs/server/data/photos/Garden/tree.jpg").getAbsoluteFile();
		photo.setImgUri(Uri.fromFile(tree));
		Request request = new Request(101);
		request.getParamMap().put("photo", new RequestParam(prompt("photo", "image"), photo));
		request.getParamMap().put("tone", new RequestParam(prompt("tone", "radio"), "cool"));
		Response response = OnlineDAO.getInstance().sendRequest(request, null);
		assertTrue(response.isOk());
		File result = new File(RuntimeEnvironment.getApplication().getCacheDir(), "result.jpg");
		OnlineDAO.getInstance().loadImageToFile(response.getPathByType("default"), result, null);
		assertEquals(BitmapFactory.decodeFile(tree.getPath()).getWidth(), BitmapFactory.decodeFile(result.getPath()).getWidth());

		// Without the required photo the server refuses. Its message, naming the prompt by title,
		// comes back through getError rather than as an exception.
		request.getParamMap().remove("photo");
		response = OnlineDAO.getInstance().sendRequest(request, null);
		assertFalse(response.isOk());
		assertEquals("Please fill in \"Your photo\".", response.getError());
	}

	@Test
	public void theCachedPreviewIsClosedAndABrokenReadFailsTheLoad() throws Exception {
		Effect mono = new Effect();
		mono.setKey("mono");
		EffectFull full = OnlineDAO.getInstance().loadEffectFull(mono);
		// Saving a 4x4 bitmap writes through effect/mono.tmp in the app cache; isOpen must report
		// that no stream on it is left open.
		new PFCache().saveEffectPreview(full, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertFalse(OlderBrowsingTest.isOpen(new File(PFApp.getApp().getOurCacheDir(), "effect/mono.tmp")));

		// The first stream yields the start of an effects list with one item and no closing tag.
		// The second throws on its first read, as a reset connection would. Parsing must fail with
		// PFException instead of returning the partial list.
		InputStream cut = new SequenceInputStream(new ByteArrayInputStream("<effects total=\"2\"><item><id>1</id><key>a</key><date_created>2016-04-01 00:00:00</date_created></item>".getBytes("UTF-8")),
				new InputStream() {
					@Override
					public int read() throws IOException {
						throw new IOException("connection reset");
					}
				});
		try {
			new CategoryIO().loadEffectList(cut);
			fail();
		} catch (PFException expected) {
		}
	}
}
