/*
 * Builds a vertical list of prompt controls from an EffectInfo's prompts and keeps their values
 * and pending image picks across fragment recreation. Values are saved in onSaveInstanceState and
 * read back in onViewCreated, but they are applied only in setEffectInfo, which is where the
 * controls are built. Activity results, dialog results and camera intents that arrive before the
 * controls exist, or before a permission is granted, are parked in the postponed fields. They are
 * replayed later from setEffectInfo or onRequestPermissionsResult. activePromptIndex ties each
 * result to the image button that started it, and onViewCreated must run before setEffectInfo
 * because controls are added to promptsLayout.
 */
package com.dalnoro.android.activity.effect_info;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.activity.effect_info.models.ActivityRequest;
import com.dalnoro.android.activity.effect_info.models.ActivityResult;
import com.dalnoro.android.activity.effect_info.models.DialogResult;
import com.dalnoro.android.activity.effect_info.models.HashMapParcelableWrapper;
import com.dalnoro.android.activity.effect_info.prompts.PFCheckBox;
import com.dalnoro.android.activity.effect_info.prompts.PFCombobox;
import com.dalnoro.android.activity.effect_info.prompts.PFImageList;
import com.dalnoro.android.activity.effect_info.prompts.PFImgButtonView;
import com.dalnoro.android.activity.effect_info.prompts.PFPromptControl;
import com.dalnoro.android.activity.effect_info.prompts.PFRadioGroup;
import com.dalnoro.android.activity.effect_info.prompts.PFTextBox;
import com.dalnoro.android.activity.effect_info.sourcepicker.SourcePickerDialogFragment;
import com.dalnoro.android.data.IntermediateImageStorage;
import com.dalnoro.android.data.model.EffectInfo;
import com.dalnoro.android.data.model.EffectPrompt;
import com.dalnoro.android.data.model.Translation;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.exceptions.PFCantCreateFileException;
import com.dalnoro.android.util.exceptions.PFNoExtStoragePermissionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EffectPromptsFragment extends Fragment implements PFImgButtonView.PFImgButtonViewDelegate, SourcePickerDialogFragment.SourcePickerDialogListener {
    /**
     * Bundle keys shared by onSaveInstanceState and onViewCreated; each optional entry is written
     * only when its field is non-null and read back only when its key is present.
     */
    private static final String PROMPT_VALUES = "PROMPT_VALUES";
    private static final String ACTIVE_PROMPT = "ACTIVE_PROMPT";
    private static final String POSTPONED_ACTIVITY_RESULT = "POSTPONED_ACTIVITY_RESULT";
    private static final String POSTPONED_DIALOG_RESULT = "POSTPONED_DIALOG_RESULT";

    /// Prompt values restored from saved state, applied once effectInfo is set. Keys are prompt keys.
    private HashMap<String, Object> initialPromptValues;

    /**
     * Position in promptControls of the image button that last started an activity, dialog or
     * permission request; activity and dialog results are routed to that control. It stays null
     * until a button asks.
     */
    private Integer activePromptIndex;
    /**
     * Result that arrived while promptControls was empty, or while READ_EXTERNAL_STORAGE was being
     * requested; only the latest one is held.
     */
    private ActivityResult postponedActivityResult;
    /**
     * Dialog result that arrived before any controls existed; setEffectInfo replays it once.
     */
    private DialogResult postponedDialogResult;
    private EffectInfo effectInfo;
    /**
     * Camera intent held back while the CAMERA permission is requested; it is started from
     * onRequestPermissionsResult only if that permission is granted.
     */
    private ActivityRequest postponedActivityRequest;
    private static final String POSTPONED_ACTIVITY_REQUEST = "POSTPONED_ACTIVITY_REQUEST";

    private LinearLayout promptsLayout;
    /**
     * Controls in the order of effectInfo.getPrompts(), minus prompts that have no control type;
     * activePromptIndex indexes into this list.
     */
    private ArrayList<PFPromptControl> promptControls;

    /**
     * Holds the image files written for image prompts; setEffectInfo prunes files that belong to
     * other effects.
     */
    private IntermediateImageStorage intermediateImageStorage;

    public EffectPromptsFragment() {
        promptControls = new ArrayList<>();
        intermediateImageStorage = new IntermediateImageStorage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.effect_prompts_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        promptsLayout = view.findViewById(R.id.prompts_layout);

        // The restored values go to initialPromptValues, not to the controls, because the controls
        // are built later in setEffectInfo.
        if(savedInstanceState != null) {

            // Restore prompt values
            HashMapParcelableWrapper<String, Object> wrapper = (HashMapParcelableWrapper)savedInstanceState.getParcelable(PROMPT_VALUES);

            // onSaveInstanceState always writes PROMPT_VALUES, so a restored bundle is expected to
            // hold the wrapper.
            initialPromptValues = wrapper.getMap();
            if(savedInstanceState.containsKey(ACTIVE_PROMPT)) {
                activePromptIndex = savedInstanceState.getInt(ACTIVE_PROMPT);
            }
            if(savedInstanceState.containsKey(POSTPONED_ACTIVITY_RESULT)) {
                postponedActivityResult = savedInstanceState.getParcelable(POSTPONED_ACTIVITY_RESULT);
            }
            if(savedInstanceState.containsKey(POSTPONED_DIALOG_RESULT)) {
                postponedDialogResult = savedInstanceState.getParcelable(POSTPONED_DIALOG_RESULT);
            }
            if(savedInstanceState.containsKey(POSTPONED_ACTIVITY_REQUEST)) {
                postponedActivityRequest = savedInstanceState.getParcelable(POSTPONED_ACTIVITY_REQUEST);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Before setEffectInfo has built any controls this map is empty, so values restored but
        // not yet applied are not written again.
        HashMap<String, Object> promptValues = detachPromptsValues();

        HashMapParcelableWrapper<String, Object> wrapper = new HashMapParcelableWrapper<>(promptValues);
        outState.putParcelable(PROMPT_VALUES, wrapper);

        if(postponedActivityRequest != null) {
            outState.putParcelable(POSTPONED_ACTIVITY_REQUEST, postponedActivityRequest);
        }
        if(postponedActivityResult != null) {
            outState.putParcelable(POSTPONED_ACTIVITY_RESULT, postponedActivityResult);
        }
        if(postponedDialogResult != null) {
            outState.putParcelable(POSTPONED_DIALOG_RESULT, postponedDialogResult);
        }
        if (activePromptIndex != null) {
            outState.putInt(ACTIVE_PROMPT, activePromptIndex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Controls exist only after setEffectInfo; until then the result is parked and replayed
        // from there.
        if(!promptControls.isEmpty()) {
            executeActivityResult(new ActivityResult(requestCode, resultCode, data));
        }
        else {
            postponedActivityResult = new ActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passes the result to the active control. If that control throws
     * PFNoExtStoragePermissionException and storage read is not granted, the permission is
     * requested and the result is parked for onRequestPermissionsResult to run again. If the
     * permission is already granted, the exception ends here.
     */
    private void executeActivityResult(ActivityResult activityResult) {
        if (activePromptIndex != null) {
            PFPromptControl activePromptControl = promptControls.get(activePromptIndex);

            try {
                activePromptControl.onPromptActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.data);
            } catch (PFNoExtStoragePermissionException e) {
                if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    this.postponedActivityResult = activityResult;
                }
            }
        }
    }

    /**
     * Same routing as executeActivityResult, but with no permission handling.
     */
    private void executeDialogResult(DialogResult dialogResult) {
        if (activePromptIndex != null) {
            PFPromptControl activePromptControl = promptControls.get(activePromptIndex);
            activePromptControl.onDialogResult(dialogResult.requestCode, dialogResult.resultCode, dialogResult.data);
        }
    }

    /**
     * Returns early when the fragment is not attached. Controls must exist before fillPromptValues
     * and before the postponed results are replayed, since both go through promptControls. Each
     * postponed field is cleared before it runs, so a re-park made by executeActivityResult is not
     * overwritten.
     */
    public void setEffectInfo(EffectInfo effectInfo) {
        if(getActivity() == null) {
            return;
        }
        this.effectInfo = effectInfo;

        // Files stored for this effect's key are kept; files for any other effect are cleared.
        intermediateImageStorage.clearAllFilesExceptOfEffect(effectInfo.getKey());
        fillUIWithEffectInfo(effectInfo);
        // initialPromptValues is null on a fresh start, so each control then gets its prompt
        // default.
        fillPromptValues(initialPromptValues);

        if(postponedActivityResult != null) {
            ActivityResult activityResult = postponedActivityResult;
            postponedActivityResult = null;
            executeActivityResult(activityResult);
        }
        if(postponedDialogResult != null) {
            DialogResult dialogResult = postponedDialogResult;
            postponedDialogResult = null;
            executeDialogResult(dialogResult);
        }
    }
    /**
     * Appends to promptControls and promptsLayout without clearing either, and skips prompts for
     * which getPromptControl returns null.
     */
    private void fillUIWithEffectInfo(EffectInfo effectInfo) {
        List<EffectPrompt> prompts = effectInfo.getPrompts();

        for (EffectPrompt prompt: prompts) {
            PFPromptControl control = getPromptControl(prompt);
            if(control == null) {
                continue;
            }
            promptControls.add(control);
            promptsLayout.addView(control);
        }
    }

    /**
     * With a null map, or a key absent from it, the prompt's default value is used.
     */
    private void fillPromptValues(HashMap<String, Object> values) {
        for (PFPromptControl control: promptControls) {
            EffectPrompt prompt = control.getPrompt();
            // A saved value wins over the prompt default, even a null one, which detachPromptsValues
            // stores for empty controls (an unchecked box stays unchecked). A null value leaves the
            // control in its own initial state.
            Object val = prompt.getDefaultValue();
            if(values != null && values.containsKey(prompt.getKey())) {
                val = values.get(prompt.getKey());
            }
            if (val != null) {
                control.setValue(val);
            }
        }
    }

    /**
     * Adds full-width, wrap-height layout params with a 20dip top margin, which Util.getPxFromDip
     * converts to pixels.
     */
    private PFPromptControl getPromptControl(EffectPrompt prompt) {
        PFPromptControl control = buildControlForPrompt(prompt);
        if(control == null) {
            return null;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Util.getPxFromDip(20);
        control.setLayoutParams(layoutParams);

        return control;
    }

    /**
     * The first matching type wins, checked in the order image, image list, radio, text, checkbox,
     * combobox. A prompt that matches none yields null, and the caller skips it. Only
     * PFImgButtonView is given this fragment as its delegate.
     */
    public PFPromptControl buildControlForPrompt(EffectPrompt prompt) {
        PFPromptControl resultView = null;
        if (prompt.isImage()) {
            resultView = new PFImgButtonView(this, prompt, this.getActivity());
        }
        else if(prompt.isImageList()) {
            resultView = new PFImageList(prompt, this.getActivity());
        }
        else if(prompt.isRadio()) {
            resultView = new PFRadioGroup(prompt, this.getActivity());
        }
        else if(prompt.isText()) {
            resultView = new PFTextBox(prompt, this.getActivity());
        }
        else if (prompt.isCheckbox()){
            resultView = new PFCheckBox(prompt, this.getActivity());
        }
        else if(prompt.isCombobox()) {
            resultView = new PFCombobox(prompt, this.getActivity());
        }
        if(resultView != null) {
            resultView.buildSubviews();
        }
        return resultView;
    }

    /**
     * Maps each control's prompt key to its current value and keeps nulls, so fillPromptValues can
     * tell a saved empty value from an absent key. If two controls share a key, the later
     * control's value is the one kept.
     */
    public HashMap<String, Object> detachPromptsValues() {
        HashMap<String, Object> res = new HashMap<>();

        for (PFPromptControl v: promptControls) {
            Object val = v.getValue();
            EffectPrompt prompt = v.getPrompt();
            if(prompt!= null) {
                res.put(prompt.getKey(), val);
            }
        }
        return res;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Nothing happens unless an image button is active and a request or result is parked.
        if(activePromptIndex == null ||(this.postponedActivityRequest == null && this.postponedActivityResult == null)) {
            return;
        }

        // CAMERA resumes a parked camera request; READ_EXTERNAL_STORAGE resumes the gallery result
        // parked by executeActivityResult.
        List<String> permissionList = Arrays.asList(permissions);
        boolean isCamera = permissionList.contains(Manifest.permission.CAMERA);
        // For example, permissions {CAMERA} gives index 0 with isCamera true; an array holding
        // neither permission gives -1, and the method returns.
        int permissionIndex = permissionList.indexOf(isCamera ? Manifest.permission.CAMERA : Manifest.permission.READ_EXTERNAL_STORAGE);
        if(permissionIndex < 0) {
            return;
        }

        // On denial both parked items are dropped, so a later grant does not replay them, and the
        // matching translated message is shown.
        if(grantResults[permissionIndex] != PackageManager.PERMISSION_GRANTED) {
            Util.showAlert(this.getContext(), PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, isCamera ? "camera_permission_denied" : "storage_permission_denied"), PFApp.getApplication().getTranslationManager().getString(Translation.Section.headings, "error"));
            this.postponedActivityRequest = null;
            this.postponedActivityResult = null;
            return;
        }

        // A pending camera request means the camera was never started. Otherwise the stored result
        // is executed again. Each is cleared first, so it runs once.
        if(isCamera && this.postponedActivityRequest != null) {
            ActivityRequest activityRequest = this.postponedActivityRequest;
            this.postponedActivityRequest = null;
            this.startActivityForResult(activityRequest.data, activityRequest.requestCode);
        }
        else if(this.postponedActivityResult != null) {
            ActivityResult activityResult = this.postponedActivityResult;
            this.postponedActivityResult = null;
            executeActivityResult(activityResult);
        }
    }

    @Override
    public void imgButtonRequestedStartActivityForResult(PFImgButtonView imgButtonView, Intent intent, int requestCode) {

        // Only image-capture intents need CAMERA; any other intent, or a capture once CAMERA is
        // granted, starts at once.
        if(intent.getAction() != null && intent.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE) && ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);

            // The index is set before the early return, so onRequestPermissionsResult passes its
            // null check and the eventual result reaches this button.
            this.activePromptIndex = promptControls.indexOf(imgButtonView);
            this.postponedActivityRequest = new ActivityRequest(requestCode, intent);
            return;
        }

        this.activePromptIndex = promptControls.indexOf(imgButtonView);
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public void imgButtonRequestedShowDialogForResult(PFImgButtonView imgButtonView, DialogFragment dialog) {
        this.activePromptIndex = promptControls.indexOf(imgButtonView);
        // Makes this fragment the dialog's target with request code 0, then shows the dialog under
        // the tag "dialog".
        dialog.setTargetFragment(this, 0);
        dialog.show(this.getFragmentManager(), "dialog");
    }

    @Override
    public void onDialogFinished(int requestCode, int resultCode, Bundle data) {
        // Parks the result just as onActivityResult does; setEffectInfo replays it once the
        // controls exist.
        if(!promptControls.isEmpty()) {
            executeDialogResult(new DialogResult(requestCode, resultCode, data));
        }
        else {
            postponedDialogResult = new DialogResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String imgButtonNameForIntermediateFile(PFImgButtonView imgButtonView) throws PFCantCreateFileException {
        // Builds the file path from the prompt key, the effect key and a "jpg" extension.
        // effectInfo is set by then, because image buttons are created only in setEffectInfo after
        // the field is assigned.
        return this.intermediateImageStorage.pathForIntermediatePromptFile(imgButtonView.getPrompt().getKey(), this.effectInfo.getKey(), "jpg");
    }
}
