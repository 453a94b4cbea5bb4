/*
 * Follows an effect request from the OK tap through ProcessActivity to ResultActivity. process
 * puts a copied photo in the effect's first prompt, taps OK and starts the processing activity
 * from the captured intent. The tests then read the progress texts, the ResultActivity intent with
 * its response extra, or a server refusal dialog. The result test switches sizes with the spinner,
 * saves to public Pictures, shares through a FileProvider Uri and follows the PDF size up to where
 * PdfView stops under Robolectric. The last test builds a response by hand whose download fails,
 * then checks that a later save reports failure too.
 */
package com.dalnoro.android.activity.process;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.FileProvider;

import com.dalnoro.android.R;
import com.dalnoro.android.TestServer;
import com.dalnoro.android.activity.FlowHelper;
import com.dalnoro.android.activity.common.pdf.PdfView;
import com.dalnoro.android.activity.effect_info.EffectInfoActivity;
import com.dalnoro.android.activity.effect_info.prompts.PFPromptControl;
import com.dalnoro.android.activity.result.ResultActivity;
import com.dalnoro.android.data.model.CroppedImage;
import com.dalnoro.android.data.model.json.EffectRequestResponseJson;
import com.dalnoro.android.data.model.json.EffectRequestResponseSizeJson;
import com.dalnoro.android.util.Util;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProcessAndResultTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		FlowHelper.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/** Opens the effect, gives its photo prompt a cropped photo, taps OK and starts the processing. */
	private ProcessActivity process(String effectKey, String title) throws Exception {
		EffectInfoActivity effect = FlowHelper.openEffect(effectKey, title).get();
		File photo = new File(app.getCacheDir(), "cropped.jpg");
		Files.copy(new File("stubs/server/data/photos/Garden/tree.jpg").toPath(), photo.toPath());
		// Prompt 0 is taken to be the photo prompt; setValue fills it directly, without the picker
		// and crop screens.
		ViewGroup prompts = (ViewGroup) effect.getSupportFragmentManager().findFragmentById(R.id.prompts_fragment).getView();
		((PFPromptControl) prompts.getChildAt(0)).setValue(new CroppedImage(Uri.fromFile(photo), 0, null, Uri.fromFile(photo)));
		shadowOf(effect).clickMenuItem(R.id.ok);
		Intent intent = shadowOf(effect).getNextStartedActivity();
		// Makes the helper fail early if OK is refused instead of starting the processing.
		assertEquals(ProcessActivity.class.getName(), intent.getComponent().getClassName());
		// The tests inspect the returned activity after start returns, and the first test shows it
		// has by then reached 100 % and is finishing.
		return FlowHelper.start(intent);
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Drains the stream to its end into memory through Util.copy, then closes it, so the
		// caller gets the whole file as one array.
		Util.copy(in, out);
		in.close();
		return out.toByteArray();
	}

	private static StackTraceElement findPdfViewFrame(Throwable error) {
		// Returns the first frame that belongs to PdfView, so the test can tell which PdfView
		// method the error came from. An error with no such frame fails the test and keeps that
		// error as the cause.
		for (StackTraceElement frame : error.getStackTrace()) {
			if (frame.getClassName().equals(PdfView.class.getName())) {
				return frame;
			}
		}
		throw new AssertionError(error);
	}

	@Test
	public void okUploadsWithProgressThenDownloadsTheRegularSizeAndOpensTheResult() throws Exception {
		ProcessActivity process = process("sepia-memories", "Sepia memories");
		// By the time process returns, the upload and the download have both run, so the status
		// shows the download step at 100 %.
		assertEquals("Downloading result…", ((TextView) process.findViewById(R.id.progress_status)).getText().toString());
		assertEquals("100 %", ((TextView) process.findViewById(R.id.progress_percent)).getText().toString());
		// The activity finishes itself as it hands over to ResultActivity.
		assertTrue(process.isFinishing());
		Intent intent = shadowOf(process).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
		EffectRequestResponseJson response = intent.getParcelableExtra("response");
		// The response keys its sizes by name; "regular" is the one downloaded before the result
		// screen opens.
		EffectRequestResponseSizeJson regular = response.getImages().get("regular");
		// A non-empty file at the size's path shows the download completed.
		assertTrue(new File(ResultActivity.filePathForSize(regular)).length() > 0);
	}

	@Test
	public void aRefusedRequestShowsTheServersMessage() throws Exception {
		ProcessActivity process = process("time-machine", "Time machine");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The server refuses this effect, and its message is shown word for word.
		assertEquals("The time machine is being repaired. Please try another effect.", shadowOf(alert).getMessage().toString());
		// Nothing starts while the refusal is on screen.
		assertNull(shadowOf(process).getNextStartedActivity());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The idle lets the click's dismissal and the finish it triggers run before the check.
		FlowHelper.idle();
		assertTrue(process.isFinishing());
	}

	@Test
	public void theResultShowsItsSizesDownloadsTheChosenOneSavesSharesAndOpensThePdf() throws Exception {
		ProcessActivity process = process("sepia-memories", "Sepia memories");
		// Starts ResultActivity from the intent ProcessActivity left behind.
		ResultActivity result = FlowHelper.start(shadowOf(process).getNextStartedActivity());
		ImageView image = (ImageView) result.findViewById(R.id.imageView);
		// The regular size, downloaded during processing, is shown at once as a bitmap.
		assertTrue(image.getDrawable() instanceof BitmapDrawable);

		Spinner sizes = (Spinner) result.findViewById(R.id.size_picker);
		// There are four sizes, with "Large (HD)" first; index 1 turns out below to be the PDF.
		assertEquals(4, sizes.getAdapter().getCount());
		assertEquals("Large (HD)", ((EffectRequestResponseSizeJson) sizes.getAdapter().getItem(0)).getTitle());
		sizes.setSelection(0);
		// Selecting position 0 starts the large download; the idle lets it finish.
		FlowHelper.idle();
		EffectRequestResponseSizeJson large = (EffectRequestResponseSizeJson) sizes.getAdapter().getItem(0);
		File largeFile = new File(ResultActivity.filePathForSize(large));
		assertTrue(largeFile.exists());
		// The shown bitmap's width equals the size's width, so the view switched to the large
		// image.
		assertEquals(large.getWidth(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(result).clickMenuItem(R.id.save);
		FlowHelper.idle();
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dalnoro").listFiles();
		// Exactly one file lands in the app's folder under public Pictures, a .jpg whose bytes
		// equal the downloaded large file, so save writes the downloaded bytes unchanged.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		assertArrayEquals(Files.readAllBytes(largeFile.toPath()), Files.readAllBytes(saved[0].toPath()));

		shadowOf(result).clickMenuItem(R.id.share);
		Intent share = shadowOf(result).getNextStartedActivity();
		// Share sends the large file as an ACTION_SEND stream. It is addressed through the app's
		// FileProvider authority and grants the receiver read permission.
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(FileProvider.getUriForFile(app, "com.dalnoro.android.fileprovider", largeFile), stream);
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// the toolbar's share provider hands other apps the same address
		Object shareTargets = ReflectionHelpers.callStaticMethod(Class.forName("androidx.appcompat.widget.ActivityChooserModel"), "get",
				ClassParameter.from(Context.class, result), ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		// The chooser model is reached by reflection with the same context and the default history
		// file name, so the model looked up is the one the toolbar's provider uses; its intent
		// must carry the same stream Uri.
		assertEquals(stream, ((Intent) ReflectionHelpers.callInstanceMethod(shareTargets, "getIntent")).getParcelableExtra(Intent.EXTRA_STREAM));

		// The PDF size goes to PdfView. Robolectric can't open a PdfRenderer (it has no PDF engine),
		// so the job stops where PdfView opens the downloaded file.
		sizes.setSelection(1);
		// The idle runs the PDF download and the PdfView setup; fail() makes sure the expected
		// error really happens.
		try {
			FlowHelper.idle();
			fail();
		} catch (NoSuchMethodError expected) {
			// The PdfView frame names restartRenderer, which ties the error to opening the
			// renderer rather than to an earlier step.
			assertEquals("restartRenderer", findPdfViewFrame(expected).getMethodName());
		}
		// The PDF container is already visible and the image scroll view hidden, so the view
		// switch happens before the renderer opens.
		assertEquals(View.VISIBLE, result.findViewById(R.id.pdfViewContainer).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.scrollView).getVisibility());
		byte[] pdf = read(new FileInputStream(ResultActivity.filePathForSize((EffectRequestResponseSizeJson) sizes.getAdapter().getItem(1))));
		// The downloaded file for size 1 starts with the ASCII PDF header, so a real PDF was
		// saved.
		assertEquals("%PDF", new String(Arrays.copyOf(pdf, 4), "US-ASCII"));
		// The PDF goes out as a document, from the menu and from the share provider.
		shadowOf(result).clickMenuItem(R.id.share);
		// After the switch, both the menu share and the provider's intent carry the PDF MIME type
		// instead of the image type.
		assertEquals("application/pdf", shadowOf(result).getNextStartedActivity().getType());
		assertEquals("application/pdf", ((Intent) ReflectionHelpers.callInstanceMethod(shareTargets, "getIntent")).getType());
	}

	@Test
	public void saveAfterAFailedDownloadSaysItFailed() throws Exception {
		// Builds a response with a single "regular" size whose file the test server does not
		// serve, so the download on start fails, as the first alert shows.
		EffectRequestResponseJson response = new Gson().fromJson("{\"images\": {\"regular\": {\"key\": \"regular\", \"title\": \"Regular\", "
				+ "\"width\": 640, \"height\": 480, \"format\": \"jpg\", \"url\": \"" + TestServer.url("/files/results/none.jpg") + "\"}}}", EffectRequestResponseJson.class);
		// ResultActivity is started directly with the RESPONSE extra, without any processing.
		ResultActivity result = FlowHelper.start(new Intent(app, ResultActivity.class).putExtra(ResultActivity.RESPONSE, response));
		AlertDialog downloadFailed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Something went wrong. Please try again.", shadowOf(downloadFailed).getMessage().toString());

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(result).clickMenuItem(R.id.save);
		FlowHelper.idle();
		AlertDialog saveFailed = ShadowAlertDialog.getLatestAlertDialog();
		// assertNotSame shows that save raised its own alert, not the download alert read a second
		// time.
		assertNotSame(downloadFailed, saveFailed);
		assertEquals("Something went wrong. Please try again.", shadowOf(saveFailed).getMessage().toString());
	}
}
