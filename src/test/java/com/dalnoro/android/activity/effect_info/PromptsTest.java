/*
 * Drives the effect screen's prompts fragment under Robolectric. Each test opens an effect through
 * FlowHelper, finds a prompt's control by its key and sets a value on the widget inside it. It
 * then either recreates the activity and reads the values back with detachPromptsValues, or taps
 * OK and checks that it is refused. control and find walk the fragment's current view tree, so the
 * tests look a control up again after each recreation, because the new activity holds new views.
 */
package com.dalnoro.android.activity.effect_info;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.dalnoro.android.R;
import com.dalnoro.android.activity.FlowHelper;
import com.dalnoro.android.activity.effect_info.prompts.PFPromptControl;
import com.dalnoro.android.activity.effect_info.prompts.promts_controls.PFImageRadioButton;
import com.dalnoro.android.data.model.CroppedImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test opens its effects from the state FlowHelper.setUp
		// leaves.
		FlowHelper.setUp();
	}

	private static EffectPromptsFragment prompts(EffectInfoActivity activity) {
		// Returns the fragment of whichever activity is passed in; after a recreation that is the
		// new instance from controller.get(), not the old one.
		return (EffectPromptsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.prompts_fragment);
	}

	private static PFPromptControl control(EffectInfoActivity activity, String promptKey) {
		// Expects the fragment's root view to be a ViewGroup whose direct children are all
		// PFPromptControl views, one per prompt, matched by the prompt's key.
		ViewGroup layout = (ViewGroup) prompts(activity).getView();
		for (int i = 0; i < layout.getChildCount(); i++) {
			PFPromptControl control = (PFPromptControl) layout.getChildAt(i);
			if (control.getPrompt().getKey().equals(promptKey)) {
				return control;
			}
		}
		// No control carries that key, so the test fails with the key as the message.
		throw new AssertionError(promptKey);
	}

	/** The first view of the given type inside the view, depth first. */
	private static <T extends View> T find(View view, Class<T> type) {
		// The view itself is checked before its children, so this is a pre-order search:
		// find(control, EditText.class) returns the first EditText met going down the first
		// branches.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		// null when neither the view nor any descendant matches; callers use the result directly,
		// so a missing widget fails the test there.
		return null;
	}

	private static HashMap<String, Object> recreate(ActivityController<EffectInfoActivity> controller) {
		controller.recreate();
		FlowHelper.idle();
		// The values come from the fresh fragment after the idle has let it restore its prompts,
		// so they show only what survived the recreation.
		return prompts(controller.get()).detachPromptsValues();
	}

	@Test
	public void everyPromptTypeKeepsItsValueAcrossARecreation() throws Exception {
		ActivityController<EffectInfoActivity> card = FlowHelper.openEffect("greeting-card", "Greeting card");
		// Checking the default first makes the later "Hello Ann" prove an edit rather than a
		// default.
		assertEquals("Happy birthday!", find(control(card.get(), "heading"), EditText.class).getText().toString());
		find(control(card.get(), "heading"), EditText.class).setText("Hello Ann");
		find(control(card.get(), "message"), EditText.class).setText("See you soon");
		// Position 1 of the frame spinner is the item the assertions after the recreation expect
		// as "Gold".
		find(control(card.get(), "frame"), Spinner.class).setSelection(1);
		HashMap<String, Object> values = recreate(card);
		assertEquals("Hello Ann", values.get("heading"));
		assertEquals("See you soon", values.get("message"));
		assertEquals("Gold", values.get("frame"));
		// Checks the restored spinner widget as well as the detached value, so the selection shows
		// in the UI and not only in the values.
		assertEquals("Gold", find(control(card.get(), "frame"), Spinner.class).getSelectedItem());

		// An unchecked box stays unchecked, though its default is "yes".
		ActivityController<EffectInfoActivity> sepia = FlowHelper.openEffect("sepia-memories", "Sepia memories");
		find(control(sepia.get(), "vignette"), CheckBox.class).performClick();
		// An unchecked box is detached as no entry at all, so get returns null rather than some
		// "off" value.
		assertNull(recreate(sepia).get("vignette"));

		ActivityController<EffectInfoActivity> mirror = FlowHelper.openEffect("mirror-world", "Mirror world");
		// This border box starts unchecked, so one click turns it on and it is detached as "yes".
		find(control(mirror.get(), "border"), CheckBox.class).performClick();
		ViewGroup directions = find(control(mirror.get(), "direction"), android.widget.RadioGroup.class);
		// Child 1 of the radio group is the second option, which is detached as "vertical".
		directions.getChildAt(1).performClick();
		values = recreate(mirror);
		assertEquals("yes", values.get("border"));
		assertEquals("vertical", values.get("direction"));
		assertEquals(true, ((RadioButton) find(control(mirror.get(), "direction"), android.widget.RadioGroup.class).getChildAt(1)).isChecked());

		ActivityController<EffectInfoActivity> poster = FlowHelper.openEffect("pop-poster", "Pop poster");
		// Before any tap the palette prompt already reports its default, "sunset".
		assertEquals("sunset", prompts(poster.get()).detachPromptsValues().get("palette"));
		// The tiles wrap into rows once the control has its width: two on the first row here.
		ViewGroup rows = (ViewGroup) find(control(poster.get(), "palette"), PFImageRadioButton.class).getParent().getParent();
		((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
		// A real JPEG is copied into the cache and passed through setValue, so the photo prompt is
		// filled without the picker or crop screens.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.jpg");
		java.nio.file.Files.copy(new File("stubs/server/data/photos/Garden/tree.jpg").toPath(), photo.toPath());
		control(poster.get(), "photo").setValue(new CroppedImage(Uri.fromFile(photo), 0, null, Uri.fromFile(photo)));
		values = recreate(poster);
		assertEquals("forest", values.get("palette"));
		// Only the image Uri of the restored CroppedImage is compared.
		assertEquals(Uri.fromFile(photo), ((CroppedImage) values.get("photo")).getImgUri());
	}

	@Test
	public void anEmptyRequiredPromptStopsOkWithTheRequiredMessage() throws Exception {
		EffectInfoActivity card = FlowHelper.openEffect("greeting-card", "Greeting card").get();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.jpg");
		java.nio.file.Files.copy(new File("stubs/server/data/photos/Garden/tree.jpg").toPath(), photo.toPath());
		// The photo prompt is filled first, so the refusal can only come from the emptied heading.
		control(card, "photo").setValue(new CroppedImage(Uri.fromFile(photo), 0, null, Uri.fromFile(photo)));
		find(control(card, "heading"), EditText.class).setText("");

		// Tapping OK runs the required-field check, which shows the alert instead of moving on.
		shadowOf(card).clickMenuItem(R.id.ok);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please fill in all required fields.", shadowOf(alert).getMessage().toString());
		// No started activity means OK did not go on to processing.
		assertNull(shadowOf(card).getNextStartedActivity());
	}
}
