/*
 * Lets the user frame, crop and rotate (in 90 degree steps) an image from a URI, and returns the
 * crop as a JPEG in the app cache dir. The CroppedImage with the source URI, rotation and optional
 * crop rectangle comes from the launching intent, or after recreation from saved state.
 * setImageToView loads and rotates the bitmap and configures CropView with the aspect ratio and
 * any saved rectangle. The OK action cuts the view's rectangle from that bitmap, writes it out,
 * and returns a CroppedImage that also carries the file URI as RESULT_OK.
 */
package com.dalnoro.android.activity.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.PFBaseActivity;
import com.dalnoro.android.data.model.CroppedImage;
import com.dalnoro.android.data.model.Translation;
import com.dalnoro.android.util.BitmapUtil;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.exceptions.PFException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends PFBaseActivity {

    public static final String EXTRAS_RATIO = "initialRatio";
    public static final String EXTRAS_CROPPED_IMAGE = "cropped_image";

    private static String SAVED_CROPPED_IMG = "cropped_img";

    private CropView cropView;
    private float initialRatio;
    private Bitmap originalImage;
    private CroppedImage croppedImage;
    // maximum size of the loaded input image
    private static int MAX_SIZE = 1200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set; the overlay lets the
        // content draw under the toolbar.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        requestPortraitForPhone();
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");

        cropView = (CropView) findViewById(R.id.cropView);

        // A missing ratio extra reads as 0, which setImageToView treats as "use the image's own
        // ratio".
        initialRatio = getIntent().getExtras().getFloat(EXTRAS_RATIO);
        // Saved state takes precedence, so a recreated activity keeps the user's rotation and
        // framing rather than the intent's.
        if(savedInstanceState != null) {
            croppedImage = savedInstanceState.getParcelable(SAVED_CROPPED_IMG);
        } else {
            croppedImage = (CroppedImage)getIntent().getExtras().get(EXTRAS_CROPPED_IMAGE);
        }
        setImageToView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.crop_menu, menu);
        menu.findItem(R.id.ok).setTitle(PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "ok"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.rotate) {
            onActionCW(null);
        }
        else if(item.getItemId() == R.id.ok) {
            // On success cropAndSavePicture finishes the activity; on failure an error alert is
            // shown and the user stays on this screen.
            try {
                cropAndSavePicture();
            } catch (PFException e) {
                String title = PFApp.getApplication().getTranslationManager().getString(Translation.Section.headings, "error");
                String message = PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "unknown");
                Util.showAlert(this, message, title);
            }
        }
        else if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }

        // Rotate and OK also fall through to the superclass result; only home returns true
        // directly.
        return super.onOptionsItemSelected(item);
    }

    private void setImageToView() {
        Bitmap bitmap;
        try {
            // A load failure shows an alert, reports the exception to Crashlytics, and leaves the
            // view unconfigured.
            bitmap = loadBitmap(croppedImage.getSrcImgUri(), croppedImage.getRotateAngle());
        } catch (PFException e) {
            String message = PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "unknown");
            Util.showErrorAlert(this, message, new Util.FinishOnCloseListener(this));
            FirebaseCrashlytics.getInstance().recordException(e);
            // On load failure, the activity finishes when the alert is closed.
            return;
        }

        float ratio;
        // E.g. with no ratio given, a 1200x900 bitmap gives a free ratio of 1.333.
        if(initialRatio == 0) {
            ratio = (float)bitmap.getWidth() / bitmap.getHeight();
        }
        else {
            ratio = initialRatio;
        }

        // setRatio, setImage and setCropRect each call CropView.initializeIfReady; setImage clears
        // any old rectangle, so the saved one must be set after it.
        cropView.setRatio(ratio);
        cropView.setImage(bitmap);
        if(croppedImage.getCropRect() != null)
            cropView.setCropRect(croppedImage.getCropRect());

        cropView.setVisibility(View.VISIBLE);
        // Crop coordinates refer to this loaded, rotated bitmap, not to the source file.
        originalImage = bitmap;
    }

    private Bitmap loadBitmap(Uri imgUri, int rotation) throws PFException {
        FirebaseCrashlytics.getInstance().log("Openning uri in crop" + imgUri);
        Bitmap bitmap = BitmapUtil.loadBitmap(getContentResolver(), imgUri, MAX_SIZE);
        // Rotating right after loading keeps the crop rectangle in rotated-image coordinates.
        bitmap = Util.rotateBitmap(bitmap, rotation);
        return bitmap;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the current framing from the view, so recreation restores what the user set up
        // rather than the starting rectangle.
        CroppedImage image = new CroppedImage(croppedImage.getSrcImgUri(), croppedImage.getRotateAngle(), cropView.getCropRect());
        outState.putParcelable(SAVED_CROPPED_IMG, image);
    }

    private void cropAndSavePicture() throws PFException {
        RectF rectF = cropView.getCropRect();
        // The rectangle is in bitmap pixels and its fractions are truncated, e.g. left 10.7
        // becomes 10.
        Bitmap cropped = Bitmap.createBitmap(originalImage, (int)rectF.left, (int)rectF.top, (int)rectF.width(), (int)rectF.height());
        File destination = Util.generateUniqueFile(PFApp.getApplication().getPFCacheDir());
        try {
            FileOutputStream os = new FileOutputStream(destination);
            // JPEG quality is 80.
            cropped.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.close();
        } catch (IOException e) {
            throw new PFException();
        }
        // createBitmap can hand back the source bitmap itself; this check keeps the displayed
        // original from being recycled.
        if(cropped != originalImage)
            cropped.recycle();

        Intent resIntent = new Intent();
        resIntent.putExtra(EXTRAS_CROPPED_IMAGE, new CroppedImage(croppedImage.getSrcImgUri(), croppedImage.getRotateAngle(), cropView.getCropRect(), Uri.fromFile(destination)));
        setResult(RESULT_OK, resIntent);
        finish();
    }

    /**
     * The menu calls this with a null view.
     */
    public void onActionCW(View view) {
        // Adds 90 degrees per tap without wrapping, and passes no crop rectangle, so the new image
        // is framed from scratch.
        croppedImage = new CroppedImage(croppedImage.getSrcImgUri(), croppedImage.getRotateAngle() + 90);
        setImageToView();
    }
}
