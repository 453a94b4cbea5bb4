/*
 * Lets the user pick an image for a prompt, crop it, and see a preview of the result. Tapping the
 * button asks the delegate to show a source picker. The chosen action comes back through
 * onDialogResult, which starts a camera or gallery activity through the delegate.
 * onPromptActivityResult turns the returned image into a local file URI and launches CropActivity:
 * a camera shot is moved to its own file, local content is copied, and remote content is
 * downloaded in the background. The crop result replaces _croppedImg and refreshes the preview.
 * getPromptView must run before setValue or any result, because loadPicToPreview uses the views it
 * creates.
 */
package com.dalnoro.android.activity.effect_info.prompts;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.activity.crop.CropActivity;
import com.dalnoro.android.activity.effect_info.sourcepicker.SourcePickerDialogFragment;
import com.dalnoro.android.analytics.AnalyticsManager;
import com.dalnoro.android.data.DataLoadingException;
import com.dalnoro.android.data.imageloader.PFImageLoader;
import com.dalnoro.android.data.model.CroppedImage;
import com.dalnoro.android.data.model.EffectPrompt;
import com.dalnoro.android.data.model.Translation;
import com.dalnoro.android.util.BitmapUtil;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.exceptions.PFCantCreateFileException;
import com.dalnoro.android.util.exceptions.PFException;
import com.dalnoro.android.util.exceptions.PFNoExtStoragePermissionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Abstraction for button that invokes picking image dialog
 * <p/>
 * Also it shows currently selected image
 */
public class PFImgButtonView extends PFPromptControl {

    /**
     * Size in dip. loadPicToPreview doubles it to 80 dip and converts that to px before passing it
     * as the size argument of BitmapUtil.loadBitmap.
     */
    private static final int PREVIEW_SIZE    = 40;
    /**
     * These request codes tell results apart in onPromptActivityResult. Camera, gallery and social
     * results all lead into a crop, and REQUEST_CODE_CROP stores the finished crop.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_GALLERY = 2;
    private static final int REQUEST_CODE_SOCIAL = 3;
    private static final int REQUEST_CODE_CROP = 4;

    /**
     * The host owns dialogs, activity launches and intermediate file names. Results come back
     * through onDialogResult and onPromptActivityResult.
     */
    public interface PFImgButtonViewDelegate {

        /**
         * The returned string is used directly as a File path for the gallery copy.
         * saveFileUriContentToImageFile wraps a PFCantCreateFileException from here in a
         * PFException.
         */
        String imgButtonNameForIntermediateFile(PFImgButtonView imgButtonView) throws PFCantCreateFileException;

        /**
         * The picked action id is expected back as the resultCode argument of onDialogResult.
         */
        void imgButtonRequestedShowDialogForResult (PFImgButtonView imgButtonView, DialogFragment dialog);

        /**
         * The result is expected back through onPromptActivityResult with the same requestCode.
         */
        void imgButtonRequestedStartActivityForResult (PFImgButtonView imgButtonView, Intent intent, int requestCode);

    }

    private Button _chooseImgButton;
    /**
     * The current value, returned as is by getValue. Null means no image has been chosen, and the
     * preview then shows the add-photo icon.
     */
    private CroppedImage _croppedImg;
    private ImageView _photoPreview;

    private PFImgButtonViewDelegate delegate;

    public PFImgButtonView(PFImgButtonViewDelegate delegate_, EffectPrompt prompt, Context context) {
        super(prompt, context);
        delegate = delegate_;
    }

    @Override
    protected View getPromptView() {
        // Inflated with a null root, so the layout params come from the addView call in
        // buildSubviews.
        LinearLayout v = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.prompt_imgbutton, null, false);
        _chooseImgButton = (Button) v.findViewById(R.id.btn_choose_photo);
        _photoPreview = (ImageView) v.findViewById(R.id.btn_preview);

        _chooseImgButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionMenuDialog();
            }
        });

        _photoPreview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPreviewOnClick();
            }
        });

        // Sets the initial icon and button text. With no image yet, this is the choose-photo
        // state.
        loadPicToPreview();

        return v;
    }

    /**
     * Reopens the crop screen on the original source image, passing the previous CroppedImage so
     * that earlier crop settings can be adjusted. Nothing happens while no source image exists.
     * The result comes back under REQUEST_CODE_CROP.
     */
    private void photoPreviewOnClick() {
        if (_croppedImg != null && _croppedImg.getSrcImgUri() != null) {
            AnalyticsManager.getInstance().editImagePressed();

            Intent intent = new Intent(getContext(), CropActivity.class);
            intent.putExtra(CropActivity.EXTRAS_CROPPED_IMAGE, _croppedImg);
            intent.putExtra(CropActivity.EXTRAS_RATIO, getPrompt().getCropRatio());
            delegate.imgButtonRequestedStartActivityForResult(this, intent, REQUEST_CODE_CROP);
        }
    }

    @Override
    public CroppedImage getValue() {
        return _croppedImg;
    }

    @Override
    public void setValue(Object value) {
        // Null clears the image. Any other non-CroppedImage type, for example a String, throws
        // IllegalArgumentException and leaves the current value unchanged.
        if (value == null || value instanceof CroppedImage) {
            _croppedImg = (CroppedImage) value;
            loadPicToPreview();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The preview decodes the cropped image (getImgUri), not the source. A decode failure is only
     * printed and falls back to the placeholder and the "choose_photo" text, exactly like having
     * no image.
     */
    private void loadPicToPreview() {
        Bitmap bitmap = null;
        if (_croppedImg != null && _croppedImg.getImgUri() != null) {
            try {
                bitmap = BitmapUtil.loadBitmap(getContext().getContentResolver(), _croppedImg.getImgUri(), Util.getPxFromDip(PREVIEW_SIZE * 2));
            } catch (PFException e) {
                e.printStackTrace();
            }
        }

        if (bitmap == null) {
            _photoPreview.setImageResource(R.drawable.add_photo_icon);
            _chooseImgButton.setText(PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "choose_photo"));
        } else {
            _photoPreview.setImageBitmap(bitmap);
            _chooseImgButton.setText(PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "change_photo"));
        }
    }

    private void showActionMenuDialog() {
        final SourcePickerDialogFragment sourcePickerDialogFragment = new SourcePickerDialogFragment();
        delegate.imgButtonRequestedShowDialogForResult(this, sourcePickerDialogFragment);

    }

    /**
     * The actionId is a SourcePickerDialogFragment id. Any id other than camera or gallery starts
     * nothing.
     */
    private void pickPhoto(final int actionId) {
        if (actionId == SourcePickerDialogFragment.ID_CHOOSE_PHOTO_CAMERA) {
            AnalyticsManager.getInstance().imageSourceSelected("camera");

            final Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri fileUri = null;
            try {
                // A file left by an earlier shot would be taken for this shot's photo.
                getCameraTransportFile().delete();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(getContext(), "com.dalnoro.android.fileprovider", getCameraTransportFile());
                } else {
                    fileUri = Uri.fromFile(getCameraTransportFile());
                }
            } catch (PFCantCreateFileException e) {
                // When the camera folder can't be created, the error is recorded and no camera is
                // launched.
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }
            // The camera app writes the full image to this URI. onPromptActivityResult later reads
            // it back from the same fixed path.
            camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            delegate.imgButtonRequestedStartActivityForResult(this, camera, REQUEST_CODE_CAMERA);
        } else if (actionId == SourcePickerDialogFragment.ID_CHOOSE_PHOTO_GALLERY) {
            AnalyticsManager.getInstance().imageSourceSelected("gallery");

            final Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
            gallery.setType("image/*");
            delegate.imgButtonRequestedStartActivityForResult(this, gallery, REQUEST_CODE_GALLERY);
        }
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
        // Here resultCode carries the chosen action id, not a success status, and requestCode is
        // ignored.
        pickPhoto(resultCode);
    }

    @Override
    public void onPromptActivityResult(int requestCode, int resultCode, Intent data) throws PFNoExtStoragePermissionException {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_GALLERY || requestCode == REQUEST_CODE_SOCIAL) {
                // photo received from camera: crop the transport file, or the returned uri if there is none
                if (requestCode == REQUEST_CODE_CAMERA) {
                    // getCameraTransportFile always returns the same fixed path, so this is the
                    // file the camera was told to write to. The shot is moved to a file of its
                    // own, so the next shot neither reuses nor overwrites this re-crop source.
                    File cameraFile;
                    try {
                        cameraFile = getCameraTransportFile();
                    } catch (PFCantCreateFileException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        return;
                    }

                    Uri imgUri;
                    // When nothing was written to the transport file, the URI returned in the
                    // result intent is used instead.
                    if (cameraFile.exists()) {
                        File shotFile = Util.generateUniqueFile(cameraFile.getParentFile());
                        // If the rename fails, the crop proceeds from the transport file itself.
                        imgUri = Uri.fromFile(cameraFile.renameTo(shotFile) ? shotFile : cameraFile);
                    } else {
                        imgUri = data.getData();
                    }

                    FirebaseCrashlytics.getInstance().log("Uri obtained from camera " + imgUri);
                    startCropWithUri(imgUri);
                } else if (data.getData() != null && !data.getData().toString().startsWith("http")) {
                    // local content is copied to an intermediate file first
                    FirebaseCrashlytics.getInstance().log("Uri obtained from gallery " + data.getData());
                    File saveFile;
                    try {
                        saveFile = saveFileUriContentToImageFile(data.getData());
                    } catch (PFException e) {
                        // On a PFException from the copy, a generic "unknown" message is shown,
                        // the error is recorded, and no crop is started.
                        Util.showErrorAlert(getContext(), PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "unknown"), null);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        return;
                    }

                    Uri imgUri = Uri.fromFile(saveFile);

                    FirebaseCrashlytics.getInstance().log("Uri saved from gallery " + imgUri);
                    startCropWithUri(imgUri);
                } else {
                    // remote images are downloaded before cropping
                    downloadImage(data.getData());
                }
            } else if (requestCode == REQUEST_CODE_CROP) {
                // The CroppedImage returned by CropActivity becomes the new value. A cancelled
                // crop leaves the old value in place.
                _croppedImg = data.getParcelableExtra(CropActivity.EXTRAS_CROPPED_IMAGE);
                loadPicToPreview();
            }
        } else if (resultCode == Activity.RESULT_CANCELED && data != null && data.getExtras() != null && !"".equals(data.getExtras().getString("error", ""))) {
            // Only a non-empty "error" extra on a cancelled result is shown. Cancels without one
            // are silent.
            Util.showErrorAlert(getContext(), data.getExtras().getString("error"), null);
        }
    }

    /**
     * Packs the URI and its EXIF rotation angle into a new CroppedImage, so the crop screen starts
     * from a fresh image with this prompt's crop ratio.
     */
    private void startCropWithUri(Uri fileUri) {
        Intent intent = new Intent(getContext(), CropActivity.class);
        int rotateAngle = getRotateAngleFromUri(fileUri);
        intent.putExtra(CropActivity.EXTRAS_CROPPED_IMAGE, new CroppedImage(fileUri, rotateAngle));
        intent.putExtra(CropActivity.EXTRAS_RATIO, getPrompt().getCropRatio());
        delegate.imgButtonRequestedStartActivityForResult(this, intent, REQUEST_CODE_CROP);
    }

    /**
     * Copies the content behind the uri into an intermediate file
     */
    private File saveFileUriContentToImageFile(final Uri fileUri) throws PFNoExtStoragePermissionException, PFException {
        String intermediateName;
        try {
            // The target path comes from the host, so its location and lifetime are the delegate's
            // concern.
            intermediateName = delegate.imgButtonNameForIntermediateFile(PFImgButtonView.this);
        } catch (PFCantCreateFileException e) {
            throw new PFException(e);
        }
        final File saveFile = new File(intermediateName);
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = getContext().getContentResolver().openInputStream(fileUri);
            os = new FileOutputStream(saveFile);
            byte[] buffer = new byte[1024];
            // The loop copies until read returns -1. For example, a 2500-byte stream is copied in
            // reads of 1024, 1024 and 452 bytes.
            int read = is.read(buffer, 0, buffer.length);
            while (read > 0) {
                os.write(buffer, 0, read);
                read = is.read(buffer, 0, buffer.length);
            }
        } catch (SecurityException e) {
            // A SecurityException from the content provider is reported as a storage-permission
            // problem.
            throw new PFNoExtStoragePermissionException(e);
        } catch (IOException e) {
            // An IOException counts as a permission problem only while READ_EXTERNAL_STORAGE is
            // not granted. Otherwise it becomes a generic PFException.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                throw new PFNoExtStoragePermissionException(e);
            } else {
                throw new PFException("Can't save file from gallery", e);
            }
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other. Close errors are only printed, and the file is still returned.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saveFile;
    }

    private void downloadImage(final Uri imgUri) {

        FirebaseCrashlytics.getInstance().log("Downloading file for crop " + imgUri);

        // The download runs in doInBackground off the main thread. onPreExecute and onPostExecute
        // run on the UI thread, where the dialog and the crop launch must happen.
        new AsyncTask<Void, Void, Uri>() {

            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(getContext());
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage("Loading...");
                // Not cancelable, so the user can't dismiss the dialog while the download runs.
                // onPostExecute always dismisses it.
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Uri doInBackground(Void... params) {
                // Each download gets its own file in the cache dir, named by the current time in
                // milliseconds.
                final File saveFile = new File(PFApp.getApplication().getPFCacheDir(), System.currentTimeMillis() + ".glr");
                try {
                    PFImageLoader.getInstance().loadImageToFile(imgUri.toString(), saveFile);
                } catch (DataLoadingException e) {
                    e.printStackTrace();
                    // Returning null tells onPostExecute that the download failed.
                    return null;
                }
                return Uri.fromFile(saveFile);
            }

            @Override
            protected void onPostExecute(Uri uri) {
                dialog.dismiss();
                if (uri != null) {
                    // proceed to crop
                    startCropWithUri(uri);
                } else {
                    // A failed download shows the generic "unknown" message, and no crop is
                    // started.
                    Util.showErrorAlert(getContext(), PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "unknown"), null);
                }
            }

        }.execute();
    }

    /**
     * Creates the "camera" folder in the cache dir if needed. It always returns the same
     * temp_camera.tmp path, so every capture is written to one file and then moved out of it.
     */
    private File getCameraTransportFile() throws PFCantCreateFileException {
        File temps = PFApp.getApplication().getPFCacheDir();
        File file = new File(temps, "camera");
        // An existing folder is reused. A missing folder that mkdirs can't create raises
        // PFCantCreateFileException.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw new PFCantCreateFileException("Can't create folder " + file);
            }
        }
        file = new File(file, "temp_camera.tmp");
        return file;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees. Other orientation values, such as the flip
     * variants, give 0. A URI whose path is not a readable file ends in the IOException branch and
     * also yields 0.
     */
    private int getRotateAngleFromUri(Uri fileUri) {
        ExifInterface ei;
        try {
            ei = new ExifInterface(fileUri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    return 0;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            return 0;
        }
    }

}
