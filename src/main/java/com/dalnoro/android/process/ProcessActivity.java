/*
 * Runs an effect request in two steps and reports progress on screen. upload sends the Request
 * from the intent through OnlineDAO and stores the reply in the shared _response field; only when
 * that reply is ok does download fetch the default result file into the response's cache path, and
 * only after that succeeds does the screen open ResultActivity with the response and effect and
 * finish. Both steps hand ResultHandler to OnlineDAO, and its messages drive the status text and,
 * in the new UI, the progress bar. Failures end in an alert that finishes the screen when closed.
 */
package com.dalnoro.android.process;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.obj.Response;
import com.dalnoro.android.preview.obj.Request;
import com.dalnoro.android.result.ResultActivity;
import com.dalnoro.android.util.AsyncHelper;
import com.dalnoro.android.util.FontUtil;
import com.dalnoro.android.util.GoogleAnalyticsHelper;
import com.dalnoro.android.util.Util;

import java.io.File;

public class ProcessActivity extends PFActivity {

    public static final String EFFECT = "effect";
    public static final String REQUEST = "request";

    private ProgressBar _progressBar;
    private TextView _statusTextView;
    private AsyncHelper _uploadAsyncTask;
    private AsyncHelper _downloadAsyncTask;
    private ResultHandler _resultHandler;
    private Effect _effect;

    /**
     * Written by the upload task and read later by the download task and the result intent, so it
     * links the two steps.
     */
    private Response _response = null;
    private Request _request;
    private boolean _isResultShown = false;

    /**
     * Turns three message kinds into status text: what 0 is upload progress, 1 download progress
     * and 2 the sending notice, each percentage in arg1; other codes are ignored.
     */
    public class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {

                if (PFApp.isNewUiEnabled()) {
                    _progressBar.setIndeterminate(false);
                    _progressBar.setProgress(msg.arg1);
                }

                _statusTextView.setText(
                        String.format(
                                getResources().getString(R.string.uploading), msg.arg1
                        )
                );
                _statusTextView.invalidate();
                // At 100 percent the upload text is replaced by the processing text and the bar
                // turns indeterminate. Example: arg1 100 first formats the uploading text with
                // 100, then overwrites it.
                if (msg.arg1 == 100) {
                    _statusTextView.setText(getResources()
                            .getString(R.string.processing));
                    if (PFApp.isNewUiEnabled()) {
                        _progressBar.setIndeterminate(true);
                    }
                }
                _statusTextView.invalidate();
            } else if (msg.what == 1) {
                // A negative arg1 is handled as an unknown amount: a plain downloading text and an
                // indeterminate bar are shown instead of a percentage.
                if (msg.arg1 >= 0) {
                    if (PFApp.isNewUiEnabled()) {
                        _progressBar.setIndeterminate(false);
                        _progressBar.setProgress(msg.arg1);
                    }

                    _statusTextView.setText(
                            String.format(
                                    getResources().getString(R.string.downloading), msg.arg1
                            )
                    );
                } else {
                    _statusTextView.setText(getResources().getString(
                            R.string.downloading_text));

                    if (PFApp.isNewUiEnabled()) {
                        _progressBar.setIndeterminate(true);
                    }
                }
                _statusTextView.invalidate();
            } else if (msg.what == 2) {
                _statusTextView.setText(String.format(getResources().getString(R.string.sending)));
                _statusTextView.invalidate();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls restore on each task that has been created; either may still be null if its step
        // never started.
        if (_uploadAsyncTask != null) {
            _uploadAsyncTask.restore();
        }
        if (_downloadAsyncTask != null) {
            _downloadAsyncTask.restore();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, true);

        setContentViewWithAd(R.layout.result_load);

        if (PFApp.isNewUiEnabled()) {
            _progressBar = (ProgressBar) findViewById(R.id.progressbar_new_iu);
            _progressBar.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.progressbar_old_iu).setVisibility(View.VISIBLE);
        }

        _request = getIntent().getParcelableExtra(REQUEST);
        _effect = getIntent().getParcelableExtra(EFFECT);
        // Without both extras there is nothing to send, so an alert is shown and the screen
        // finishes before the handler is created or the upload starts.
        if (_request == null || _effect == null) {
            Util.showAlert(this, R.string.error_system,
                    R.string.error);
            finish();
            return;
        }

        this._resultHandler = new ResultHandler();
        _statusTextView = (TextView) findViewById(R.id.result_status_text);

        if (PFApp.isNewUiEnabled()) {
            // In the new UI the status text gets a 250 dp width, centered horizontally below the
            // loading view and left-aligned.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    Util.getPxFromDip(getResources().getDisplayMetrics(), 250),
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.BELOW, R.id.loading);
            _statusTextView.setLayoutParams(lp);
            _statusTextView.setGravity(Gravity.LEFT);
        }

        // The custom font is only applied from API 15 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            _statusTextView.setTypeface(FontUtil.getNormalFont(this));
        }

        // Old results are deleted from the cache result directory before a new upload; if that
        // directory cannot be found the error is only printed and the upload still runs.
        try {
            File cacheFolder = PFApp.getApp().getOurCacheResultDir();
            Util.clearDirRecursive(cacheFolder);
        } catch (PFNotFoundException e) {
            e.printStackTrace();
        }
        upload();

        if(PFApp.getApp().isNewUiEnabled()) {
            new PFActivity.ActionBarHelper(this).setDisplayHomeAsUpEnabled(true);
            setTitle(null);
        } else {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_topbar);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only leaving the screen before the result opens cancels the processing; a rotation or
        // the finish that opens the result screen does not.
        if (isFinishing() && !_isResultShown) {
            GoogleAnalyticsHelper.getInstance(this).trackImageProcessingCanceled();
        }
    }

    private void upload() {
        _uploadAsyncTask = new AsyncHelper(this) {
            private String _errMsg;

            @Override
            protected boolean doActions() {
                boolean success;
                // A PFException is caught and its message saved for onClose; otherwise the
                // response is stored whatever its status.
                try {
                    _response = OnlineDAO.getInstance().sendRequest(_request,
                            _resultHandler);
                    success = true;
                } catch (PFException e) {
                    _errMsg = e.getMessage();
                    success = false;
                }

                return success;
            }

            @Override
            public void onClose(boolean isOkPressed) {
                // With isOkPressed true there are three outcomes: an ok response starts the
                // download of the default result, a response with an error shows that error, and
                // no response shows a connection error. Every alert finishes the screen when
                // closed and is skipped when the activity is not active.
                if (isOkPressed) {
                    if (_response != null && _response.isOk()) {
                        download("default");
                    } else if (_response != null && !_response.isOk()) {
                        if (_isActivityActive) {
                            Util.showAlert(ProcessActivity.this, _response.getError(), R.string.error,
                                    new Util.FinishOnCloseListener(ProcessActivity.this));
                        }
                    } else {
                        if (_isActivityActive) {
                            Util.showAlert(ProcessActivity.this,
                                    getString(R.string.error_connection), R.string.error,
                                    new Util.FinishOnCloseListener(ProcessActivity.this));
                        }
                    }
                } else {
                    // Otherwise the message saved from the PFException is shown.
                    if (_isActivityActive) {
                        Util.showAlert(ProcessActivity.this, _errMsg, R.string.error,
                                new Util.FinishOnCloseListener(ProcessActivity.this));
                    }
                }
            }
        };
        _uploadAsyncTask.start();
    }

    private void download(final String type) {
        _downloadAsyncTask = new AsyncHelper(this) {
            String errMsg;

            @Override
            protected boolean doActions() {
                boolean success = false;
                try {
                    // Both the remote path and the local cache path are looked up on the stored
                    // response by the same type key, and the file is loaded to the cache path.
                    String path = _response.getPathByType(type);
                    String cachedPath = _response
                            .getCachePathByType(type);
                    File resultFile = new File(cachedPath);
                    OnlineDAO.getInstance().loadImageToFile(path, resultFile,
                            _resultHandler);
                    success = true;
                } catch (PFException e) {
                    // Either exception leaves success false and keeps its message for
                    // processingFinishing.
                    errMsg = e.getMessage();
                } catch (PFNotFoundException e) {
                    errMsg = e.getMessage();
                }
                return success;
            }

            @Override
            public void onClose(boolean isOkPressed) {
                // Nothing happens once the task is flagged cancelled; if the activity is no longer
                // active the task is cancelled instead of finishing the flow.
                if (!_cancelFlag) {
                    if (_isActivityActive) {
                        processingFinishing(isOkPressed);
                    } else {
                        cancel();
                    }
                }
            }

            private void processingFinishing(boolean isOkPressed) {
                if (isOkPressed) {
                    startResultActivityAndFinishThis();
                } else if (errMsg != null) {
                    // The alert is posted to the UI thread and checks _isActivityActive again when
                    // it runs, because the activity may have become inactive in between.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (_isActivityActive) {
                                Util.showAlert(ProcessActivity.this, errMsg, R.string.error,
                                        new Util.FinishOnCloseListener(ProcessActivity.this));
                            }
                        }
                    });
                } else {
                    // A failure without a message finishes the screen silently.
                    finish();
                }
            }
        };
        _downloadAsyncTask.start();
    }

    private void startResultActivityAndFinishThis() {
        final Intent resultIntent = new Intent(ProcessActivity.this,
                ResultActivity.class);
        resultIntent.putExtra(ResultActivity.RESPONSE, _response);
        resultIntent.putExtra(ResultActivity.EFFECT, _effect);
        // The flag must be set before finish, since the resulting pause reads it to decide whether
        // to track a cancellation.
        _isResultShown = true;
        finish();
        startActivity(resultIntent);
    }
}
