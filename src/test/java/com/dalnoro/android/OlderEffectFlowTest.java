package com.dalnoro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.preview.PreviewActivity;
import com.dalnoro.android.util.visual.PFCheckBox;
import com.dalnoro.android.util.visual.PFCombobox;
import com.dalnoro.android.util.visual.PFImageList;
import com.dalnoro.android.util.visual.PFImgButtonView;
import com.dalnoro.android.util.visual.PFLoadingImageView;
import com.dalnoro.android.util.visual.PFRadioGroup;
import com.dalnoro.android.util.visual.PFTextBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older generation's effect flow (preview, crop, processing, result, examples, camera), each
 * screen started by its intent, against the replacement server's XML API.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderEffectFlowTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PFApp.createAppContext(app);
		PFApp.getApp().init(app);
	}

	/** The effect as the older lists hand it to the preview. */
	private static Effect effect(String key) throws Exception {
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
				return ((ViewGroup) preview.findViewById(R.id.preview_interface)).getChildCount() > 0
						&& ((ViewGroup) preview.findViewById(R.id.preview_image)).getChildCount() > 0;
			}
		});
		return preview;
	}

	interface Check {
		boolean done();
	}

	/** Lets background work end and the main looper run its results until the check holds. */
	private static void await(Check check) throws Exception {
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
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent started(final Activity activity) throws Exception {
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
					shown += thumb.hasOnClickListeners() && thumb.getChildAt(0).getVisibility() == View.VISIBLE ? 1 : 0;
				}
				return shown == 2;
			}
		});
		assertEquals(Arrays.asList(1, 2, 1), Arrays.asList(count(card, PFImgButtonView.class), count(card, PFTextBox.class), count(card, PFCombobox.class)));
		PreviewActivity blink = preview("blink");
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(count(blink, PFRadioGroup.class), count(blink, PFCombobox.class), count(blink, PFCheckBox.class)));
		assertEquals(View.VISIBLE, blink.findViewById(R.id.faceDetectionLayout).getVisibility());
		assertEquals(1, count(preview("pop-poster"), PFImageList.class));

		shadowOf(card).clickMenuItem(R.id.ok);
		assertEquals(app.getString(R.string.error_required_images), shadowOf(dialog()).getMessage().toString());
		assertEquals(null, shadowOf(card).getNextStartedActivity());
	}

	@Test
	public void theStarAddsAndRemovesTheEffectFromFavourites() throws Exception {
		PreviewActivity preview = preview("mono");
		assertFalse(PFApp.getApp().getFavHelper().isFav(effect("mono")));
		shadowOf(preview).clickMenuItem(R.id.fav);
		assertTrue(PFApp.getApp().getFavHelper().isFav(effect("mono")));
		shadowOf(preview).clickMenuItem(R.id.fav);
		assertFalse(PFApp.getApp().getFavHelper().isFav(effect("mono")));
	}
}
