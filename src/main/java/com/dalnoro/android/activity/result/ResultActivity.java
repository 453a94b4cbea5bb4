/*
 * Shows the result of an effect request, passed in the launching intent, in one of its available
 * sizes. Each size is downloaded once into a cache folder and then read back from there. The
 * spinner's selection and a deferred first call after layout both go through displayResult. That
 * method records the chosen size, tries the cached file, and otherwise starts a background
 * download that renames a temporary file to the size's cache path and then displays it from the
 * cache. A displayed file becomes activeFile, which the share menu item, the PDF open button and
 * the save action read; save copies it into a public folder once the storage permission is
 * granted. The single progress dialog field is shared by the download and save tasks, and it is
 * dismissed when they finish or when the activity is destroyed.
 */
package com.dalnoro.android.activity.result;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.EdgeInsets;
import com.dalnoro.android.activity.common.PFBaseActivity;
import com.dalnoro.android.activity.common.PFImage;
import com.dalnoro.android.activity.common.PFImageView;
import com.dalnoro.android.activity.common.PFScrollView;
import com.dalnoro.android.activity.common.pdf.PdfView;
import com.dalnoro.android.analytics.AnalyticsManager;
import com.dalnoro.android.data.DataLoader;
import com.dalnoro.android.data.DataLoadingException;
import com.dalnoro.android.data.model.Translation;
import com.dalnoro.android.data.model.json.EffectRequestResponseJson;
import com.dalnoro.android.data.model.json.EffectRequestResponseSizeJson;
import com.dalnoro.android.util.PermissionChecker;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.exceptions.PFCantCreateFileException;
import com.dalnoro.android.util.exceptions.PFDataWritingException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ResultActivity extends PFBaseActivity {
    /**
     * Intent extra key for the parcelable EffectRequestResponseJson; onCreate reads the extra and
     * uses it without a null check, so launchers must supply it.
     */
    public static final String RESPONSE = "response";
    /**
     * Format value compared with each size's format to choose the viewer, the MIME type, the
     * public folder and the success message.
     */
    private static final String PDF = "pdf";
    /**
     * Bundle key that carries the active size's key across activity recreation.
     */
    private static final String SIZE_KEY = "size";
    private EffectRequestResponseJson response;
    private View pdfViewContainer;
    private PFImageView imageView;
    private PFScrollView scrollView;
    private Spinner sizePickerSpinner;
    private MenuItem shareItem;
    private ShareActionProvider shareActionProvider;
    /**
     * Set by displayResult before the size's file exists, so it can name a size whose download is
     * still running or has failed.
     */
    private EffectRequestResponseSizeJson activeSize;
    /**
     * One field for both async tasks; starting a task replaces the reference with its own dialog.
     */
    private ProgressDialog dialog;
    /**
     * Null until a cached or downloaded file has been displayed; share and save read it.
     */
    private File activeFile;
    private PermissionChecker permissionChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // setContentView; overlay mode lets content run under the action bar, which displayImage
        // offsets.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        response = getIntent().getParcelableExtra(RESPONSE);

        permissionChecker = new PermissionChecker(this);

        pdfViewContainer = findViewById(R.id.pdfViewContainer);
        imageView = (PFImageView) findViewById(R.id.imageView);
        scrollView = (PFScrollView) findViewById(R.id.scrollView);
        // Falls back to the "regular" size unless a key was saved in the bundle.
        String activeSizeKey = "regular";
        if (savedInstanceState != null && savedInstanceState.containsKey(SIZE_KEY)) {
            activeSizeKey = savedInstanceState.getString(SIZE_KEY);
        }
        sizePickerSpinner = (Spinner) findViewById(R.id.size_picker);
        final SizePickerAdapter sizesAdapter = new SizePickerAdapter(this, getSizesArray(response));
        sizePickerSpinner.setAdapter(sizesAdapter);
        sizePickerSpinner.setSelection(sizesAdapter.getPosition(activeSizeKey));
        // A selection that matches activeSize, or that arrives before the scroll view has a size,
        // makes displayResult return without doing anything.
        sizePickerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                EffectRequestResponseSizeJson size = (EffectRequestResponseSizeJson) adapterView.getItemAtPosition(i);
                displayResult(size.getKey());

                AnalyticsManager.getInstance().resultSizeSelected(size.getKey());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // With one size or none there is nothing to switch between.
        if (response.getImages().size() <= 1) {
            sizePickerSpinner.setEnabled(false);
        }

        final String finalActiveSizeKey = activeSizeKey;
        // Posting to the scroll view defers the call until after layout, so displayResult sees a
        // nonzero width and height; called directly here it would return at its size check.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                displayResult(finalActiveSizeKey);
            }
        });

        // Stays hidden until a PDF size is displayed.
        pdfViewContainer.setVisibility(View.GONE);

        AnalyticsManager.getInstance().resultShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog left open by a running task so its window does not outlive the
        // activity.
        dismissDialogIfShown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionChecker then invokes the callback that save registered.
        permissionChecker.onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // activeSize is still null if nothing has been displayed yet; the recreated activity then
        // falls back to "regular".
        if (activeSize != null) {
            outState.putString(SIZE_KEY, activeSize.getKey());
        }
    }

    /**
     * Sorts the sizes by key string so the spinner order does not depend on the map's order, e.g.
     * keys "small" and "regular" become "regular", "small".
     */
    private ArrayList<EffectRequestResponseSizeJson> getSizesArray(EffectRequestResponseJson response) {
        ArrayList<EffectRequestResponseSizeJson> sizes = new ArrayList<>(response.getImages().values());
        Collections.sort(sizes, new Comparator<EffectRequestResponseSizeJson>() {
            @Override
            public int compare(final EffectRequestResponseSizeJson lhs, final EffectRequestResponseSizeJson rhs) {
                return lhs.getKey().compareTo(rhs.getKey());
            }
        });
        return sizes;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.result_menu, menu);

        shareItem = menu.findItem(R.id.share);
        // The menu may be built before or after a file is ready; setActiveFile enables the item
        // later if it already exists.
        shareItem.setEnabled(activeFile != null);
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

        return true;
    }

    /**
     * Besides storing the file, this refreshes the share provider's intent so the action bar's
     * share target always points at the file currently shown.
     */
    private void setActiveFile(File file) {
        activeFile = file;
        if (shareItem != null) {
            shareItem.setEnabled(true);
        }

        if (shareActionProvider != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // activeSize was set to this file's size by displayResult before the file was
            // displayed, so the MIME type matches the file.
            shareIntent.setType(PDF.equals(activeSize.getFormat()) ? "application/pdf" : "image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "DalnoRo");
            // FileProvider turns the cache file into a content URI, and the read-grant flag lets
            // the receiving app open it.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.dalnoro.android.fileprovider", file));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            shareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.share) {
            share();
            return true;
        } else if (item.getItemId() == R.id.save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void share() {
        // Needs a non-null activeFile; the share item is enabled by setActiveFile, and the PDF
        // open button is wired up only after setActiveFile has run.
        Uri uri = FileProvider.getUriForFile(this, "com.dalnoro.android.fileprovider", activeFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(PDF.equals(activeSize.getFormat()) ? "application/pdf" : "image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "DalnoRo");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(shareIntent);
    }

    private void save() {
        // Saving asks for the storage permission first; a grant runs performSave and a denial
        // shows a translated alert.
        permissionChecker.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionChecker.PermissionCheckerCallback() {
            @Override
            public void onPermissionGranted() {
                performSave();
            }

            @Override
            public void onPermissionNotGranted() {
                Util.showAlert(
                        ResultActivity.this,
                        PFApp.getApplication().getTranslationManager().getString(
                                Translation.Section.messages,
                                "storage_permission_denied"
                        ),
                        PFApp.getApplication().getTranslationManager().getString(
                                Translation.Section.headings,
                                "error"
                        )
                );
            }
        });
    }

    /**
     * Copies the shown file into a public folder on a background thread behind a non-cancelable
     * spinner, then has the media scanner index it.
     */
    private void performSave() {
        (new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                dialog = new ProgressDialog(ResultActivity.this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage(PFApp.getApplication().getTranslationManager().getString(Translation.Section.labels, "processing"));
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(final Void... params) {
                // No file is shown yet when the first download failed, so there is nothing to copy.
                if (activeFile == null) {
                    return null;
                }
                // The name is the current time to the second plus the size's format as its
                // extension.
                String filename = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "." + activeSize.getFormat();
                File saveFile;
                try {
                    // getResultsFolder throws when the folder cannot be created; that failure and
                    // a copy error both return null.
                    saveFile = new File(getResultsFolder(activeSize.getFormat()), filename);
                    Util.copy(activeFile, saveFile);
                } catch (IOException ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                    return null;
                } catch (PFCantCreateFileException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return null;
                }
                return saveFile.getAbsolutePath();
            }

            @Override
            protected void onPostExecute(String path) {
                // A null path covers a missing file, a folder error and a copy error; each shows
                // the generic error alert.
                if (path == null) {
                    dismissDialogIfShown();
                    Util.showErrorAlert(ResultActivity.this, PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "unknown"), null);
                    return;
                }
                // Scanning makes the new file visible to other apps. The dialog stays up until the
                // scan reports back, and only then is success shown.
                MediaScannerConnection.scanFile(ResultActivity.this, new String[]{path}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(final String path, final Uri uri) {
                                // The scan callback is not guaranteed to run on the main thread,
                                // so dismissing the dialog and showing the toast are posted to the
                                // UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialogIfShown();
                                        Util.showToast(ResultActivity.this, getSuccessMessageForFormat(activeSize.getFormat()));
                                    }
                                });
                            }
                        }
                );
            }
        }).execute();
    }

    /**
     * Does nothing when no dialog has been created or it is already closed.
     */
    private void dismissDialogIfShown() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void displayResult(String key) {
        // Fitting an image needs the view's real size; before layout this returns, and the
        // deferred call in onCreate repeats the request afterwards.
        if (scrollView.getWidth() == 0 || scrollView.getHeight() == 0) {
            return;
        }

        if (activeSize != null && activeSize.getKey().equals(key)) {
            return;
        }

        // activeSize is set before loading, so a later save, share or saved instance state refers
        // to the newly chosen size.
        EffectRequestResponseSizeJson size = response.getImages().get(key);
        activeSize = size;

        if (tryToDisplayFromCache(size)) {
            return;
        }
        // Load the result
        downloadResult(size);
    }

    /**
     * Returns false when the cache path cannot be built or the file is absent. Once the file
     * exists it returns true even if rendering then fails, and in that case an error alert has
     * already been shown.
     */
    private boolean tryToDisplayFromCache(EffectRequestResponseSizeJson size) {
        final String filePath;
        try {
            filePath = filePathForSize(size);
        } catch (PFCantCreateFileException e) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        setActiveFile(file);
        // PDFs use their own container in place of the zoomable image view.
        if (size.getFormat().equals(PDF)) {
            scrollView.setVisibility(View.GONE);
            pdfViewContainer.setVisibility(View.VISIBLE);

            // From Lollipop up, the PDF is rendered in place; older versions show a label and an
            // open button that hands the file to another app through share.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                try {
                    ((PdfView) findViewById(R.id.pdfView)).setPdfFile(file);
                } catch (IOException e) {
                    Util.showErrorAlert(this, PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "unknown"), null);
                    e.printStackTrace();
                }
            } else {
                ((TextView) findViewById(R.id.pdfNotAvailableLabel)).setText(PFApp.getApplication().getTranslationManager().getString(
                        Translation.Section.messages,
                        "unsupported_media"
                ).replace(
                        "%format%",
                        size.getFormat().toUpperCase()
                ));
                // The %format% placeholder above takes the upper-cased format, e.g. "pdf" becomes
                // "PDF".
                Button button = (Button) findViewById(R.id.pdfNotAvailableOpen);
                button.setText(
                        PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "open").toUpperCase()
                );
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        share();
                    }
                });
            }
        } else {
            scrollView.setVisibility(View.VISIBLE);
            pdfViewContainer.setVisibility(View.GONE);
            try {
                PFImage pfImage = PFImage.decodeFile(file);
                // A null decode leaves the image view unchanged and shows no alert.
                if (pfImage != null) {
                    displayImage(pfImage);
                }
            } catch (IOException e) {
                Util.showErrorAlert(this, PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "unknown"), null);
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Downloads into a temporary file and renames it to the size's cache path. An interrupted
     * download therefore leaves no file at the path that tryToDisplayFromCache treats as complete.
     */
    private void downloadResult(final EffectRequestResponseSizeJson size) {
        (new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                dialog = new ProgressDialog(ResultActivity.this);
                // A horizontal bar with an empty number format shows the fill without a count;
                // progress is set in percent against the default maximum of 100.
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    dialog.setProgressNumberFormat("");
                }
                dialog.setIndeterminate(false);
                dialog.setMessage(PFApp.getApplication().getTranslationManager().getString(Translation.Section.labels, "loading"));
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(final Void... params) {
                String resultResourcePath;
                File resultResource;
                try {
                    resultResourcePath = filePathForTemp();
                    resultResource = new File(resultResourcePath);

                    DataLoader.getInstance().loadDataToFile(size.getUrl(), resultResource, new DataLoader.LoadDataCallback() {
                        @Override
                        public void onProgressChanged(double progress) {
                            // A fraction such as 0.42 becomes 42 percent.
                            dialog.setProgress((int) (progress * 100));
                        }
                    });

                    String filePath = filePathForSize(size);
                    File resultFile = new File(filePath);
                    resultResource.renameTo(resultFile);
                } catch (PFCantCreateFileException | DataLoadingException | FileNotFoundException | PFDataWritingException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissDialogIfShown();
                if (result) {
                    // The renamed file now sits at the cache path, so displaying goes through the
                    // same cache route as a cache hit.
                    tryToDisplayFromCache(size);
                } else {
                    Util.showErrorAlert(ResultActivity.this, PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "unknown"), null);
                }
            }
        }).execute();
    }

    /**
     * Fits the image to the view below the action bar, and allows zooming from that fit up to
     * three times it.
     */
    private void displayImage(PFImage image) {
        int minScale = 1;
        if (isTablet()) {
            minScale = 2;
        }

        // The action bar overlays the content, so its height is kept clear at the top.
        scrollView.setEdgeInsets(new EdgeInsets(getSupportActionBar().getHeight(), 0, 0, 0));
        imageView.setImage(image);

        // Uses the smaller of the two ratios so the whole image fits. E.g. a 1080x1920 view with a
        // 168 bar and a 2160x2880 image: 1080/2160 = 0.5, 1752/2880 ≈ 0.61, so 0.5.
        float scale = Math.min(
                ((float) scrollView.getWidth() / image.getWidth()),
                (((float) scrollView.getHeight()- scrollView.getEdgeInsets().top) / image.getHeight())
        );

        // Limit the upscaling of small images
        if (scale > minScale * 2) {
            // E.g. on a phone a 300-wide image in a 1080-wide view gives 3.6, which exceeds 2, so
            // it is shown at 1; on a tablet the limit is 4 and the fallback is 2.
            scale = minScale;
        }

        scrollView.setMinScale(scale);
        scrollView.setScale(scale);
        scrollView.setMaxScale(scale * 3);
    }

    /**
     * One cache file per size, named by key and format, e.g. key "regular" with format "jpg"
     * becomes results/regular.jpg.
     */
    public static String filePathForSize(EffectRequestResponseSizeJson size) throws PFCantCreateFileException {
        return new File(getCacheFolder(), size.getKey() + "." + size.getFormat()).getAbsolutePath();
    }

    /**
     * A fixed temporary name in the cache folder that every download writes to before renaming.
     */
    public static String filePathForTemp() throws PFCantCreateFileException {
        return new File(getCacheFolder(), "result_sfile.tmp").getAbsolutePath();
    }

    /**
     * Creates the results cache folder on demand and reports a failed creation as
     * PFCantCreateFileException.
     */
    private static File getCacheFolder() throws PFCantCreateFileException {
        File folder = new File(PFApp.getApplication().getPFCacheDir(), "results");
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                throw new PFCantCreateFileException("Can't create folder " + folder);
            }
        }
        return folder;
    }

    private static File getResultsFolder(String format) throws PFCantCreateFileException {
        // PDFs go to Downloads; every other format goes to Pictures. Both are saved under a
        // "Dalnoro" subfolder.
        final File publicFolder = Environment.getExternalStoragePublicDirectory(getPublicDirectoryTypeForFormat(format));

        // The public folder is chosen by getPublicDirectoryTypeForFormat.
        File resultsFolder = new File(publicFolder, "Dalnoro");
        if (!resultsFolder.exists()) {
            if (!resultsFolder.mkdirs()) {
                throw new PFCantCreateFileException("Can't create folder " + resultsFolder);
            }
        }
        return resultsFolder;
    }

    private static String getPublicDirectoryTypeForFormat(String format) {
        if (format.equals(PDF)) {
            return Environment.DIRECTORY_DOWNLOADS;
        }
        return Environment.DIRECTORY_PICTURES;
    }

    private static String getSuccessMessageForFormat(String format) {
        if (format.equals(PDF)) {
            return PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "pdf_saved");
        }
        return PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "image_saved");
    }

    /**
     * Deletes every entry listed directly in the cache folder, including the temporary download
     * file. Because getCacheFolder creates a missing folder, a missing folder ends up created and
     * empty.
     */
    public static void clearResultsCache() {
        File folder;
        try {
            folder = getCacheFolder();
        } catch (PFCantCreateFileException e) {
            return;
        }

        if (!folder.isDirectory() || !folder.exists()) {
            return;
        }

        String[] children = folder.list();
        // list returns null when the folder cannot be read, and then nothing is deleted.
        if (children == null) {
            return;
        }

        for (String fileName : children) {
            File file = new File(folder, fileName);
            file.delete();
        }
    }
}
