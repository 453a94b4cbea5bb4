/*
 * Base for actions applied to a processed result image that may exist in several sizes. process()
 * shows a dialog listing each size name, or with a single size calls onClick for index 0 directly,
 * so both paths end in onClick. onClick resolves the cache path for the chosen size key, runs
 * performAction at once if that file exists, and otherwise downloads it in a background task
 * behind a non-cancelable spinner, calling performAction from onPostExecute. Subclasses supply
 * only performAction and receive the cached file path.
 */
package com.dalnoro.android.result;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.dalnoro.android.R;
import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.obj.Response;
import com.dalnoro.android.obj.ResponseItem;
import com.dalnoro.android.util.GoogleAnalyticsHelper;
import com.dalnoro.android.util.Util;

import java.io.File;

public abstract class ResultAction implements DialogInterface.OnClickListener {

    /**
     * Protected so subclasses can show dialogs and start activities from the same activity.
     */
    protected Activity _context;
    private Response _response;

    public ResultAction(Activity context, Response response) {
        _context = context;
        _response = response;
    }

    public void process() {
        final int num_items = _response.getItemList().size();
        if (num_items > 1) {
            // Names are filled in item-list order, so the index the dialog passes to onClick maps
            // straight back to the same ResponseItem.
            final String[] list_items = new String[num_items];
            int count = 0;
            for (ResponseItem item : _response.getItemList()) {
                list_items[count] = item.getName();
                count++;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            builder.setTitle(R.string.dialog_choose_size_title);
            builder.setItems(list_items, this);
            builder.show();
        } else {
            // A null dialog and index 0 stand for the only size; the item list must hold at least
            // one item because onClick reads element 0.
            onClick(null, 0);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, final int which) {
        // The item's key, not its display name, selects the cached file and is what gets tracked.
        final String resizeType = _response.getItemList().get(which).getKey();
        GoogleAnalyticsHelper.getInstance(_context).trackResultSizeSelected(resizeType);
        String matchingFilePath = null;
        try {
            matchingFilePath = _response.getCachePathByType(resizeType);
        } catch (PFNotFoundException e) {
            // With no cache path for the key, the error is shown and no action runs.
            Util.showAlert(_context, e.getMessage(), R.string.error, null);
            e.printStackTrace();
            return;
        }
        final String resPath = matchingFilePath;

        File res = new File(resPath);
        // An already cached file skips the download entirely.
        if (res.exists()) {
            performAction(matchingFilePath);
        } else {
            // Download the selected size into the cache, then perform the action
            new AsyncTask<String, Void, ResultActionLoaderResult>() {
                String errMsg;
                ProgressDialog dialog;

                @Override
                protected void onPreExecute() {
                    dialog = new ProgressDialog(_context);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setMessage("Loading...");
                    // Not cancelable, so the user cannot dismiss it mid-download; it closes only
                    // in onPostExecute.
                    dialog.setCancelable(false);
                    dialog.show();
                }

                @Override
                protected ResultActionLoaderResult doInBackground(String... params) {
                    ResultActionLoaderResult rr;
                    // The remote source is looked up from the same index captured from onClick,
                    // while the destination is the cache path passed to execute as params[0].
                    String sizeKey = _response.getItemList().get(which).getKey();
                    String from = _response.getPathByType(sizeKey);
                    String path = params[0];
                    File file = new File(path);
                    try {
                        OnlineDAO.getInstance().loadImageToFile(from, file,null);
                        // On success result holds the file path and on failure the error message;
                        // ok tells onPostExecute which one it got.
                        rr = new ResultActionLoaderResult(true, file.getPath());
                    } catch (PFException e) {
                        e.printStackTrace();
                        rr = new ResultActionLoaderResult(false, e.getMessage());
                    }
                    return rr;
                }

                protected void onPostExecute(ResultActionLoaderResult result) {
                    // dismiss can throw if the activity's window is already gone; that is ignored
                    // so the result is still handled.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    if (result.ok) {
                        performAction(result.result);
                    } else {
                        Util.showAlert(_context, result.result, R.string.error, null);
                    }
                }
            }.execute(resPath);
        }
    }

    /**
     * Carries the outcome from doInBackground to onPostExecute.
     */
    class ResultActionLoaderResult {
        public boolean ok;
        public String result;

        public ResultActionLoaderResult(boolean _ok, String _result) {
            ok = _ok;
            result = _result;
        }
    }

    /**
     * Called on the UI thread, either from onClick or from onPostExecute, with the path of the
     * cached file for the chosen size.
     */
    protected abstract void performAction(String filePath);
}
