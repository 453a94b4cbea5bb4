/*
 * Shows a progress screen while a photo request is uploaded for processing and the processed image
 * is downloaded, then hands off to the result screen. onCreate reads the request and an optional
 * background image from the intent, then starts upload(). upload() runs one AsyncTask whose
 * success chains into downloadRegularImage(), which runs a second task; executeAsyncTask records
 * whichever task is current so onDestroy can cancel it. Both tasks report progress through
 * setProgressPercent and setProgressSpinning. Any failure ends in an error alert instead of the
 * result screen.
 */
package com.dalnoro.android.activity.process;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.PFBaseActivity;
import com.dalnoro.android.activity.result.ResultActivity;
import com.dalnoro.android.analytics.AnalyticsManager;
import com.dalnoro.android.data.DataLoader;
import com.dalnoro.android.data.DataLoadingException;
import com.dalnoro.android.data.model.Request;
import com.dalnoro.android.data.model.Translation;
import com.dalnoro.android.data.model.json.EffectRequestResponseJson;
import com.dalnoro.android.data.model.json.EffectRequestResponseSizeJson;
import com.dalnoro.android.data.server.ProcessingException;
import com.dalnoro.android.data.server.ServerAccessor;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.exceptions.PFCantCreateFileException;
import com.dalnoro.android.util.exceptions.PFDataWritingException;

import java.io.File;
import java.io.FileNotFoundException;

import retrofit.RetrofitError;

public class ProcessActivity extends PFBaseActivity {

  /**
   * Intent extra key for the Parcelable Request that onCreate reads and upload() sends.
   */
  public static final String REQUEST = "request";
  /**
   * Intent extra key for an optional file path; when it is absent the background is plain black
   * instead.
   */
  public static final String BACKGROUND_IMAGE_PATH = "BACKGROUND_IMAGE_PATH";

  /**
   * Holds the upload task first and the download task once it starts, so onDestroy cancels
   * whichever stage is running.
   */
  private AsyncTask<Void, Void, ?> activeAsyncTask;
  private ProgressIndicator progressBar;
  private View statusView;
  private TextView percentTextView;
  private TextView statusTextView;
  private Request _request;
  private ImageView backgroundImageView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.process_activity);
    requestPortraitForPhone();

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(null);

    progressBar = (ProgressIndicator) findViewById(R.id.progressBar);
    statusView = findViewById(R.id.status_view);
    statusTextView = (TextView) findViewById(R.id.progress_status);
    percentTextView = (TextView) findViewById(R.id.progress_percent);
    backgroundImageView = (ImageView) findViewById(R.id.background);
    // Read before upload() below, which sends this request.
    _request = getIntent().getParcelableExtra(REQUEST);

    String backgroundImageFilePath = getIntent().getStringExtra(BACKGROUND_IMAGE_PATH);
    if (backgroundImageFilePath != null) {
      backgroundImageView.setImageBitmap(BitmapFactory.decodeFile(backgroundImageFilePath));
    } else {
      backgroundImageView.setBackgroundColor(getResources().getColor(R.color.black));
    }

    // Starts the upload as soon as the screen is built; every later step follows from this task's
    // result.
    upload();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // With false, a running doInBackground is not interrupted, but AsyncTask then skips
    // onPostExecute, so no alert or result screen opens after the activity is gone.
    activeAsyncTask.cancel(false);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    AnalyticsManager.getInstance().imageProcessingCanceled();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        // The toolbar's up button counts as a cancel, just like the back button.
        AnalyticsManager.getInstance().imageProcessingCanceled();
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void upload() {
    AsyncTask<Void, Void, EffectRequestResponseJson> uploadTask = new AsyncTask<Void, Void, EffectRequestResponseJson>() {

      // Set only when the server reports a ProcessingException, so onPostExecute can show that
      // message instead of the generic one.
      private ProcessingException processingError;

      @Override
      protected void onPreExecute() {
        statusTextView.setText(PFApp.getApplication().getTranslationManager()
            .getString(Translation.Section.labels, "sending"));
      }

      @Override
      protected EffectRequestResponseJson doInBackground(Void... params) {
        try {
          return ServerAccessor.getInstance().uploadRequest(_request,
              new ServerAccessor.UploadFileProgressHandler() {
                @Override
                public void onProgressChanged(double progress) {
                  // Above 0.99 the file is treated as fully sent and the bar switches to an
                  // indeterminate spinner while the server processes it. For example, 0.995 shows
                  // the processing label, while 0.5 shows "50 %".
                  if (progress > 0.99) {
                    statusTextView.setText(PFApp.getApplication().getTranslationManager()
                        .getString(Translation.Section.labels, "processing"));
                    setProgressSpinning(true);
                  } else {
                    setProgressSpinning(false);
                    setProgressPercent(progress);
                  }
                }
              });
        } catch (RetrofitError e) {
          // Network and data errors return null without setting processingError, which leads to
          // the generic "unknown" message.
          return null;
        } catch (DataLoadingException e) {
          return null;
        } catch (ProcessingException e) {
          processingError = e;
          return null;
        }
      }

      @Override
      protected void onPostExecute(EffectRequestResponseJson response) {
        // A null response means one of the three caught failures occurred; the status view is
        // hidden before the alert is shown.
        if (response == null) {
          statusView.setVisibility(View.GONE);

          String errorText;
          if (processingError == null) {
            errorText = PFApp.getApplication()
                .getTranslationManager()
                .getString(Translation.Section.messages, "unknown");
          } else {
            errorText = processingError.getMessage();
          }
          Util.showErrorAlert(ProcessActivity.this, errorText,
              new Util.FinishOnCloseListener(ProcessActivity.this));

        } else {
          // Only a non-null response moves on to the download stage.
          downloadRegularImage(response);
        }
      }

    };
    executeAsyncTask(uploadTask);
  }

  private void downloadRegularImage(final EffectRequestResponseJson response) {
    AsyncTask<Void, Void, Boolean> downloadRegular =
        new AsyncTask<Void, Void, Boolean>() {
          @Override
          protected Boolean doInBackground(Void... params) {
            // Only the "regular" size entry of the response's images is downloaded here.
            EffectRequestResponseSizeJson image = response.getImages()
                .get("regular");
            // Cached results are cleared before the new file path is chosen.
            ResultActivity.clearResultsCache();
            String filePath;
            try {
              filePath = ResultActivity.filePathForSize(image);
            } catch (PFCantCreateFileException e) {
              // Every failure in this task is recorded to Crashlytics and returns false, which
              // shows the generic error alert.
              FirebaseCrashlytics.getInstance().recordException(e);
              return false;
            }
            File file = new File(filePath);
            try {
              DataLoader.getInstance().loadDataToFile(image.getUrl(), file,
                  new DataLoader.LoadDataCallback() {
                    @Override
                    public void onProgressChanged(double progress) {
                      // Each progress update resets the label and turns off the spinner, which the
                      // upload stage may have left on.
                      statusTextView.setText(PFApp.getApplication().getTranslationManager()
                          .getString(Translation.Section.labels, "downloading"));
                      setProgressSpinning(false);
                      setProgressPercent(progress);
                    }
                  });
            } catch (DataLoadingException e) {
              FirebaseCrashlytics.getInstance().recordException(e);
              return false;
            } catch (FileNotFoundException e) {
              FirebaseCrashlytics.getInstance().recordException(e);
              return false;
            } catch (PFDataWritingException e) {
              FirebaseCrashlytics.getInstance().recordException(e);
              return false;
            }
            return true;
          }

          @Override
          protected void onPostExecute(Boolean success) {
            if (success) {
              // The full response, not just the file, is passed on to ResultActivity.
              startResultActivityAndFinishThis(response);
            } else {
              Util.showErrorAlert(ProcessActivity.this, PFApp.getApplication()
                      .getTranslationManager()
                      .getString(Translation.Section.messages, "unknown"),
                  new Util.FinishOnCloseListener(ProcessActivity.this));
            }
          }
        };
    executeAsyncTask(downloadRegular);
  }

  private void executeAsyncTask(AsyncTask<Void, Void, ?> task) {
    // The reference is stored before execute() so that onDestroy always cancels the stage that is
    // currently running.
    activeAsyncTask = task;
    task.execute();
  }

  private void setProgressPercent(double progress) {
    progressBar.setProgress(progress);
    // The cast truncates rather than rounds: 0.456 becomes 45, so the text reads "45 %".
    percentTextView.setText(((int) (progress * 100.0)) + " %");
  }

  private void setProgressSpinning(boolean spinning) {
    // The percent text is hidden while spinning, because no meaningful percentage exists during
    // server processing.
    percentTextView.setVisibility(spinning ? View.GONE : View.VISIBLE);
    progressBar.setInfiniteMode(spinning);
  }

  private void startResultActivityAndFinishThis(EffectRequestResponseJson response) {
    Intent intent = new Intent(this, ResultActivity.class);
    intent.putExtra(ResultActivity.RESPONSE, response);
    // Finishing this activity keeps the progress screen off the back stack, so going back from the
    // result screen does not return here.
    finish();
    startActivity(intent);
  }

}
