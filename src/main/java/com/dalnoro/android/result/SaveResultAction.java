/*
 * Saves the chosen result size into the app's result directory under a unique name and has the
 * media scanner index the copy so the gallery lists it. performAction resolves the directory,
 * checks the source file, builds the name from the effect title, a millisecond timestamp and the
 * source extension, copies the file, then connects a MediaScannerConnection. The scanner callbacks
 * post their toasts through runOnUiThread so they show on the UI thread whichever thread calls
 * them. The connection is kept in _msc so both callbacks can reach it to scan and disconnect.
 */
package com.dalnoro.android.result;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.obj.Response;
import com.dalnoro.android.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveResultAction extends ResultAction {

    private Effect _effect;
    /**
     * Set before connect and read inside both callbacks.
     */
    private MediaScannerConnection _msc;

    public SaveResultAction(Activity context, Response response) {
        super(context, response);
    }

    @Override
    protected void performAction(String filePath) {
        File res1 = null;
        try {
            // If the directory can't be resolved, an alert is shown and nothing is saved.
            res1 = PFApp.getApp().getOurResultDir();
        } catch (PFNotFoundException e) {
            Util.showAlert(_context, e.getMessage(), R.string.error, null);
            e.printStackTrace();
            return;
        }
        final File resultDir = res1;

        // The directory lookup runs first, so a missing directory is reported even when the path
        // is null.
        if (filePath == null)
            return;

        final File res = new File(filePath);
        if (!res.exists()) {
            return;
        }

        String srcFullPath = filePath;
        // The extension keeps its dot; for example "/cache/img.jpg" gives ".jpg".
        String extension = srcFullPath.substring(srcFullPath.lastIndexOf("."), srcFullPath.length());

        // setEffect must be called before process because the title is read here; spaces become
        // underscores, so a title "Old Film" gives "PF_Old_Film_<timestamp>.jpg".
        final File dest = new File(resultDir, "PF_" + _effect.getTitle().replaceAll(" ", "_") + "_" + getCurTime() + extension);
        try {
            Util.copyFile(res, dest);
            final String galleryPath = dest.getPath();

            _msc = new MediaScannerConnection(_context, new MediaScannerConnection.MediaScannerConnectionClient() {

                @Override
                public void onMediaScannerConnected() {
                    // Ask the media scanner to index the copied file so it appears in the gallery
                    try {
                        // A null mime type lets the scanner infer the type from the file
                        // extension.
                        _msc.scanFile(galleryPath, null);
                    } catch (IllegalStateException ex) {
                        // If the scanner rejects the call, the connection is closed and a toast
                        // names the copied path; the copy stays on disk.
                        _msc.disconnect();
                        final String msg = String.format(_context.getResources().getString(R.string.error_saving_to_gallery), galleryPath);
                        _context.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Util.showToast(_context, msg);
                                    }
                                });
                    }
                }

                @Override
                public void onScanCompleted(String s, Uri uri) {
                    // Each save opens its own connection, so it is closed after its one scan
                    // completes.
                    _msc.disconnect();
                    final String msg = _context.getResources().getString(R.string.image_saved_info);
                    _context.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Util.showToast(_context, msg);
                                }
                            });
                }

            });
            _msc.connect();

        } catch (IOException e) {
            // A failed copy shows a generic system error and no scan starts.
            Util.showAlert(_context, R.string.error_system, R.string.error);
        }
    }

    private String getCurTime() {
        // The pattern yields 17 digits down to milliseconds, so saves made in different
        // milliseconds get distinct names.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmssSSS");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public Effect getEffect() {
        return _effect;
    }

    public void setEffect(Effect _effect) {
        this._effect = _effect;
    }
}
