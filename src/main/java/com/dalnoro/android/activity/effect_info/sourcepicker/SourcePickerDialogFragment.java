/*
 * Offers a choice between taking a photo and picking one from the gallery, as a list in an alert
 * dialog. The camera row appears only when the device has a camera; the gallery row is always
 * present and always last. Tapping a row passes the target request code and that row's id (101 or
 * 102) to the target fragment, which must implement the listener. Cancel just closes the dialog.
 */
package com.dalnoro.android.activity.effect_info.sourcepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.activity.effect_info.sourcepicker.icontextlistadapter.IconTextListAdapter;
import com.dalnoro.android.activity.effect_info.sourcepicker.icontextlistadapter.IconTextListItem;
import com.dalnoro.android.data.model.Translation;
import com.dalnoro.android.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SourcePickerDialogFragment extends DialogFragment {
	public static final int ID_CHOOSE_PHOTO_CAMERA = 101;
	public static final int ID_CHOOSE_PHOTO_GALLERY  = 102;

	/**
	 * The target fragment, cast in onCreate, so the target fragment has to be set before this
	 * dialog is created.
	 */
	SourcePickerDialogListener callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			callback = (SourcePickerDialogListener) getTargetFragment();
		} catch (ClassCastException e) {
			// Rethrown with a message naming the interface the caller must implement.
			throw new ClassCastException("Calling Fragment must implement SourcePickerDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		List<IconTextListItem> sourceItemList = getSourceItemList();

		final IconTextListAdapter adapter = new IconTextListAdapter(getContext(), sourceItemList);

		builder.setNegativeButton(PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "cancel"), null).setTitle(
				PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "choose_photo")).setAdapter(adapter,
																																																																												 new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the row position, not the id; with no camera, position 0 maps
						// to ID_CHOOSE_PHOTO_GALLERY (102). The bundle argument is always null
						// here.
						callback.onDialogFinished(getTargetRequestCode(), adapter.getItem(which).getId(), null);
					}
				}
		);

		return builder.create();
	}

	private List<IconTextListItem> getSourceItemList() {
		List<IconTextListItem> itemList = new ArrayList<>();

		// The camera row, when present, comes first, so a row position means different choices on
		// different devices.
		if (Util.isHaveCamera(getContext())) {
			String camera = PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "take_photo");
			itemList.add(new IconTextListItem(camera, R.drawable.source_photo, ID_CHOOSE_PHOTO_CAMERA));
		}
		String gallery = PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "choose_existing_photo");

		itemList.add(new IconTextListItem(gallery, R.drawable.source_gallery, ID_CHOOSE_PHOTO_GALLERY));

		return itemList;
	}

	public interface SourcePickerDialogListener {
		void onDialogFinished(int requestCode, int selectedId, Bundle data);
	}
}
