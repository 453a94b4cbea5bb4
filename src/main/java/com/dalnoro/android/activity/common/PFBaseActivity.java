/*
 * Base activity that, on creation, sets the recents-screen label, icon and colour on Lollipop and
 * later, and offers helpers for tablet detection, a portrait lock on phones and a no-connection
 * panel. The panel is driven two ways: executeWithFailView runs a task and shows or hides the
 * panel from the task's completion result, wiring retry to rerun the same task, while showFailView
 * shows it at once and routes retry to an overridable hook. Both require the current layout to
 * contain the no_connection views.
 */
package com.dalnoro.android.activity.common;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.data.model.Translation;

public class PFBaseActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        updateTaskDescription();
    }

    private void updateTaskDescription()
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        ActivityManager.TaskDescription tDesc = new ActivityManager.TaskDescription(getString(R.string.app_name), icon, getResources().getColor(R.color.task_manager_orange));
        setTaskDescription(tDesc);
      }
    }

    protected boolean isTablet()
    {
      // Reads a boolean resource, so the answer follows whichever resource set the platform
      // selects for the current configuration.
      return this.getResources().getBoolean(R.bool.isTablet);
    }

    protected void requestPortraitForPhone()
    {
      if (!isTablet())
      {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
    }

    public interface TaskForFailViewCompletion
    {
      void complete(boolean isSuccess);
    }

    public interface TaskForFailView
    {
      void runWithCompletion(TaskForFailViewCompletion completion);
    }

    protected void executeWithFailView(final TaskForFailView task)
    {
        ((TextView)findViewById(R.id.no_connection_title)).setText(PFApp.getApplication().getTranslationManager().getString(Translation.Section.labels, "no_connection"));
        ((TextView)findViewById(R.id.no_connection_text)).setText(PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "no_connection"));

        final Button noConnectionRetryButton = (Button)findViewById(R.id.no_connection_retry);
        noConnectionRetryButton.setText(PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "try_again"));
        // The retry button stays disabled while the task runs, so it cannot start a second run
        // before completion.
        noConnectionRetryButton.setEnabled(false);
        noConnectionRetryButton.setClickable(false);

        // The task must call complete on the main thread, since the callback changes views; until
        // it is called the panel keeps its previous visibility.
        task.runWithCompletion(new TaskForFailViewCompletion() {
            @Override
            public void complete(boolean isSuccess)
            {
                noConnectionRetryButton.setEnabled(true);
                noConnectionRetryButton.setClickable(true);

                final View failView = findViewById(R.id.no_connection);

                if (!isSuccess)
                {
                    failView.setVisibility(View.VISIBLE);

                    // Retry reruns this whole method with the same task, which disables the button
                    // again and leaves the panel visible until the new result arrives.
                    noConnectionRetryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            executeWithFailView(task);
                        }
                    });
                } else {
                    failView.setVisibility(View.GONE);
                }

            }
        });
    }

  /**
   * Hook for subclasses, called when the retry button shown by showFailView is pressed.
   */
  protected void onFailViewRetryButtonPressed()
  {
    // do nothing by default
  }

  protected void showFailView()
    {
      View failView = findViewById(R.id.no_connection);
      ((TextView) findViewById(R.id.no_connection_title)).setText(PFApp.getApplication().getTranslationManager().getString(Translation.Section.labels, "no_connection"));
      ((TextView) findViewById(R.id.no_connection_text)).setText(PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "no_connection"));

      final Button noConnectionRetryButton = (Button) findViewById(R.id.no_connection_retry);
      noConnectionRetryButton.setText(PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "try_again"));
      noConnectionRetryButton.setEnabled(true);
      noConnectionRetryButton.setClickable(true);

      noConnectionRetryButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Disabled on press; it stays disabled until showFailView or a completion from
          // executeWithFailView enables it again.
          noConnectionRetryButton.setEnabled(false);
          noConnectionRetryButton.setClickable(false);
          onFailViewRetryButtonPressed();
        }
      });

      failView.setVisibility(View.VISIBLE);
  }
}
