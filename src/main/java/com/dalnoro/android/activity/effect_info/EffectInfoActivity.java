/*
 * Shows one effect's details and starts processing it. The effect key and title come from the
 * launching intent. onCreate starts a chain of background loads: first the per-user favourite flag
 * and visit count are read from the database, and only if that succeeds is the effect itself
 * loaded, from the local database or else from the server. The loaded effect fills the
 * description, labels, prompts fragment and preview grid. The preview image is also blurred into a
 * cache file used as the processing screen's background. The toolbar favourite item flips state at
 * once and saves it in the background. The OK item checks the required prompts, builds a Request
 * and starts ProcessActivity.
 */
package com.dalnoro.android.activity.effect_info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.PFBaseActivity;
import com.dalnoro.android.activity.common.PFImage;
import com.dalnoro.android.activity.effect_info.labels.EffectLabelsView;
import com.dalnoro.android.activity.effect_info.models.RequestGenerator;
import com.dalnoro.android.activity.examples.ExamplesActivity;
import com.dalnoro.android.activity.process.ProcessActivity;
import com.dalnoro.android.analytics.AnalyticsManager;
import com.dalnoro.android.data.DataLoader;
import com.dalnoro.android.data.DataLoadingException;
import com.dalnoro.android.data.ImageCache;
import com.dalnoro.android.data.db.DBHelper;
import com.dalnoro.android.data.imageloader.PFImageLoader;
import com.dalnoro.android.data.imageloader.PFImageLoaderRequest;
import com.dalnoro.android.data.imageloader.PFImageLoaderTarget;
import com.dalnoro.android.data.model.EffectExample;
import com.dalnoro.android.data.model.EffectInfo;
import com.dalnoro.android.data.model.EffectPrompt;
import com.dalnoro.android.data.model.EffectUserInfo;
import com.dalnoro.android.data.model.Request;
import com.dalnoro.android.data.model.Translation;
import com.dalnoro.android.util.BitmapUtil;
import com.dalnoro.android.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the preview view's delegate, so taps on the preview or an example image arrive here and
 * open the examples screen.
 */
public class EffectInfoActivity extends PFBaseActivity implements EffectPreviewView.EffectPreviewViewDelegate {

  /**
   * Intent extra keys: EFFECT_KEY selects the effect to load, and EFFECT_TITLE is shown as the
   * toolbar title before anything has loaded.
   */
  public static final String EFFECT_KEY = "EFFECT_KEY";
  public static final String EFFECT_TITLE = "EFFECT_TITLE";

  /**
   * Request code passed to startActivityForResult when launching ProcessActivity.
   */
  public static final int REQUEST_RESULT = 1;
  /**
   * Stays null until loadEffectInfo succeeds; isAllValuesValid and showExamples check it, so taps
   * or OK before loading do nothing.
   */
  private EffectInfo effectInfo;
  private String effectKey;
  /**
   * Read from the database, then flipped on the main thread before each database write, so the
   * icon never waits for storage.
   */
  private boolean isFav;
  /**
   * Read together with isFav and raised by one after each successful effect load, then written
   * back.
   */
  private int visitCount;
  private EffectPromptsFragment promptsFragment;
  private TextView _descriptionText;
  private View _previewScroll;
  private EffectLabelsView _labelsView;
  private View activityIndicator;
  /**
   * Written on a background thread once the blurred preview has been saved. It is null until then,
   * and go adds no background extra while it is null.
   */
  private String filePathForProcessBackground;
  /**
   * Null until onCreateOptionsMenu runs; user info can arrive before or after the menu exists, so
   * every icon update checks it.
   */
  private Menu menu;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    effectKey = getIntent().getStringExtra(EFFECT_KEY);
    String effectTitle = getIntent().getStringExtra(EFFECT_TITLE);

    setContentView(R.layout.effect_info_activity);
    requestPortraitForPhone();

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(effectTitle);

    _previewScroll = findViewById(R.id.preview_scroll);
    _labelsView = (EffectLabelsView) findViewById(R.id.labelsList);
    _descriptionText = (TextView) findViewById(R.id.descriptionText);
    activityIndicator = findViewById(R.id.activityIndicator);
    promptsFragment = (EffectPromptsFragment) getSupportFragmentManager().findFragmentById(R.id.prompts_fragment);
    EffectPreviewView previewView = (EffectPreviewView) findViewById(R.id.previewView);
    previewView.setDelegate(this);

    // Starts with the preview visible; the first load switches the indicator on in its
    // onPreExecute.
    setLoadingModeEnabled(false);
    loadEffectUserInfo(effectKey);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.effect_info_menu, menu);

    MenuItem menuItemOk = menu.findItem(R.id.ok);
    // The OK label is taken from the translation manager's buttons section rather than from the
    // menu resource.
    menuItemOk.setTitle(PFApp.getApplication().getTranslationManager().getString(Translation.Section.buttons, "ok"));

    // Kept so later favourite changes can update the icon.
    this.menu = menu;
    resetFavIconOnActionBar();
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Called both when the menu is created and when isFav changes, so the icon matches isFav
   * whichever happens first.
   */
  private void resetFavIconOnActionBar() {
    if (menu != null) {
      setFavIconOnActionBar(menu.findItem(R.id.fav), isFav);
    }
  }

  private void setFavIconOnActionBar(MenuItem item, boolean sel) {
    if (sel) {
      item.setIcon(getResources().getDrawable(R.drawable.ab_favorite_selected));
    } else {
      item.setIcon(getResources().getDrawable(R.drawable.ab_favorite));
    }
  }

  /**
   * The indicator and the preview scroll are mutually exclusive: exactly one of them is visible.
   */
  private void setLoadingModeEnabled(boolean enabled) {
    activityIndicator.setVisibility(enabled ? View.VISIBLE : View.GONE);
    _previewScroll.setVisibility(enabled ? View.GONE : View.VISIBLE);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == R.id.fav) {
      if (isFav) {
        removeFromFav();
      } else {
        addToFav();
      }

    } else if (item.getItemId() == R.id.ok) {
      go();

    } else if (item.getItemId() == android.R.id.home) {
      // Up navigation closes the screen and consumes the event; the favourite and OK branches fall
      // through to the superclass.
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * The flag and icon change in onPreExecute on the main thread, before the database write, so the
   * UI updates immediately; the write's outcome is not reported back.
   */
  private void addToFav() {
    AnalyticsManager.getInstance().favouriteAdded();
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected void onPreExecute() {
        isFav = true;
        resetFavIconOnActionBar();
      }

      @Override
      protected Void doInBackground(Void... params) {
        DBHelper.setEffectFav(EffectInfoActivity.this, effectKey, true);
        return null;
      }
    }.execute();
  }

  private void removeFromFav() {
    AnalyticsManager.getInstance().favouriteRemoved();
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected void onPreExecute() {
        isFav = false;
        resetFavIconOnActionBar();
      }

      @Override
      protected Void doInBackground(Void... params) {
        DBHelper.setEffectFav(EffectInfoActivity.this, effectKey, false);
        return null;
      }
    }.execute();
  }

  /**
   * The counter is raised on the main thread and the new value is then written in the background,
   * e.g. a stored count of 3 becomes 4 in memory and 4 in the database.
   */
  private void increaseVisitCount() {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected void onPreExecute() {
        visitCount++;
      }

      @Override
      protected Void doInBackground(Void... params) {
        DBHelper.setEffectVisitCount(EffectInfoActivity.this, effectKey, visitCount);
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {

      }
    }.execute();
  }

  /**
   * Runs through executeWithFailView and reports false to the completion when the database returns
   * no user info. On success it copies the favourite flag and visit count and only then starts
   * loadEffectInfo, so the visit increment works from the stored count.
   */
  private void loadEffectUserInfo(final String effectKey) {

    executeWithFailView(new TaskForFailView() {
      @Override
      public void runWithCompletion(final TaskForFailViewCompletion completion) {
        new AsyncTask<Void, Void, EffectUserInfo>() {
          @Override
          protected void onPreExecute() {
            setLoadingModeEnabled(true);
          }

          @Override
          protected EffectUserInfo doInBackground(Void... params) {
            return DBHelper.getEffectUserInfo(EffectInfoActivity.this, effectKey, true);
          }

          @Override
          protected void onPostExecute(EffectUserInfo effectUserInfo) {

            setLoadingModeEnabled(false);
            if (effectUserInfo == null) {
              completion.complete(false);
              return;
            }
            isFav = effectUserInfo.isFav();
            visitCount = effectUserInfo.getVisitCount();
            resetFavIconOnActionBar();
            loadEffectInfo(effectKey);
            completion.complete(true);
          }
        }.execute();
      }
    });

  }

  /**
   * Tries the local database first. Only if the effect is missing does it show the loading state,
   * fetch the effect from the server into the database and read it back. A DataLoadingException
   * yields null, which reports failure to the completion.
   */
  private void loadEffectInfo(final String effectKey) {
    executeWithFailView(new TaskForFailView() {
      @Override
      public void runWithCompletion(final TaskForFailViewCompletion completion) {
        new AsyncTask<Void, Void, EffectInfo>() {

          @Override
          protected EffectInfo doInBackground(Void... params) {
            EffectInfo effectInfo = EffectInfoLoader.effectInfoFromDb(EffectInfoActivity.this, effectKey);
            if (effectInfo != null) {
              return effectInfo;
            }

            // doInBackground runs off the UI thread, so the loading-mode switch is posted to the
            // main looper instead of touching views directly.
            Handler mainHander = new Handler(getMainLooper());
            mainHander.post(new Runnable() {
              @Override
              public void run() {
                setLoadingModeEnabled(true);
              }
            });

            try {
              DataLoader.getInstance().loadEffectInfoFromServerToDb(EffectInfoActivity.this, effectKey);
              return EffectInfoLoader.effectInfoFromDb(EffectInfoActivity.this, effectKey);
            } catch (DataLoadingException e) {
              e.printStackTrace();
              return null;
            }

          }

          @Override
          protected void onPostExecute(EffectInfo loadedEffectInfo) {
            if (loadedEffectInfo == null) {
              setLoadingModeEnabled(false);
              completion.complete(false);
              return;
            }
            // The visit count rises only when an effect was actually loaded, whether from the
            // database or the server.
            increaseVisitCount();
            effectInfo = loadedEffectInfo;
            fillUIWithEffectInfo(loadedEffectInfo);
            setLoadingModeEnabled(false);
            completion.complete(true);
          }
        }.execute();
      }
    });

  }

  /**
   * Collects the prompt values keyed by prompt key. If validation fails, the alert shown by
   * isAllValuesValid is the only result.
   */
  private void go() {
    HashMap<String, Object> promptValues = promptsFragment.detachPromptsValues();
    if (isAllValuesValid(promptValues)) {

      Request request = new RequestGenerator().generate(effectInfo, promptValues);
      Intent intent = new Intent(this, ProcessActivity.class);
      intent.putExtra(ProcessActivity.REQUEST, request);
      // The background path is absent when the blurred preview has not been saved yet or the
      // preview never loaded.
      if (filePathForProcessBackground != null) {
        intent.putExtra(ProcessActivity.BACKGROUND_IMAGE_PATH, filePathForProcessBackground);
      }
      startActivityForResult(intent, REQUEST_RESULT);
    }
  }

  /**
   * Checks every required prompt in order and stops at the first missing one with a localized
   * alert. Image prompts only need a non-null value, while other prompts must be a non-empty
   * String. For example, a required text prompt holding "" fails, but an optional one holding ""
   * passes.
   */
  private boolean isAllValuesValid(HashMap<String, Object> promptValues) {
    if (effectInfo == null) return false;

    for (EffectPrompt prompt : effectInfo.getPrompts()) {

      if (prompt.getRequired()) {
        Object value = promptValues.get(prompt.getKey());
        boolean isValueValid = value != null;
        if (isValueValid && !prompt.isImage()) {
          isValueValid &= (((String) value).length() != 0);
        }

        if (!isValueValid) {
          Util.showAlert(this, PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "required_field_missing"), null);
          return false;
        }
      }
    }
    return true;
  }

  /**
   * The preview request has two targets: the preview image view and
   * ProcessActivityBackgroundCreator. One load therefore feeds both the screen and the blurred
   * background.
   */
  private void fillUIWithEffectInfo(EffectInfo effectInfo) {

    promptsFragment.setEffectInfo(effectInfo);


    String description = effectInfo.getDescription();
    _descriptionText.setText(description);

    _labelsView.setLabelString(effectInfo.getLabels());

    EffectPreviewView previewView = (EffectPreviewView) findViewById(R.id.previewView);
    PFImageLoaderRequest loaderRequest = new PFImageLoaderRequest.Builder(effectInfo.getPreviewPath())
        .addPFImageViewTarget(previewView.getPreviewView())
        .addTarget(new ProcessActivityBackgroundCreator())
        .usingCacheType(ImageCache.Type.PREVIEWS).build();

    PFImageLoader.getInstance().executeRequest(loaderRequest);


    // Example slots are filled by position: the first four examples go to the four example views,
    // extra examples get no slot, and unused slots are left unloaded.
    if (effectInfo.getExamples() != null) {
      if (effectInfo.getExamples().size() > 0) {
        EffectExample example = effectInfo.getExamples().get(0);
        PFImageLoaderRequest loaderRequest2 = new PFImageLoaderRequest.Builder(example.getPreviewPath())
            .addPFImageViewTarget(previewView.getExampleView1())
            .usingCacheType(ImageCache.Type.EXAMPLE_PREVIEW).build();
        PFImageLoader.getInstance().executeRequest(loaderRequest2);
      }
      if (effectInfo.getExamples().size() > 1) {
        EffectExample example = effectInfo.getExamples().get(1);
        PFImageLoaderRequest loaderRequest2 = new PFImageLoaderRequest.Builder(example.getPreviewPath())
            .addPFImageViewTarget(previewView.getExampleView2())
            .usingCacheType(ImageCache.Type.EXAMPLE_PREVIEW).build();
        PFImageLoader.getInstance().executeRequest(loaderRequest2);
      }
      if (effectInfo.getExamples().size() > 2) {
        EffectExample example = effectInfo.getExamples().get(2);
        PFImageLoaderRequest loaderRequest2 = new PFImageLoaderRequest.Builder(example.getPreviewPath())
            .addPFImageViewTarget(previewView.getExampleView3())
            .usingCacheType(ImageCache.Type.EXAMPLE_PREVIEW).build();
        PFImageLoader.getInstance().executeRequest(loaderRequest2);
      }
      if (effectInfo.getExamples().size() > 3) {
        EffectExample example = effectInfo.getExamples().get(3);
        PFImageLoaderRequest loaderRequest2 = new PFImageLoaderRequest.Builder(example.getPreviewPath())
            .addPFImageViewTarget(previewView.getExampleView4())
            .usingCacheType(ImageCache.Type.EXAMPLE_PREVIEW).build();
        PFImageLoader.getInstance().executeRequest(loaderRequest2);
      }
    }
  }

  /**
   * Opens the examples screen with the whole example list and the tapped position as the
   * selection.
   */
  private void showExamples(int index) {
    // Taps before the effect info has loaded, or for an effect without an example list, are
    // ignored.
    if (effectInfo == null || effectInfo.getExamples() == null) return;
    AnalyticsManager.getInstance().exampleOpened(index);
    Intent intent = new Intent(this, ExamplesActivity.class);
    intent.putExtra(ExamplesActivity.SELECTED, index);
    intent.putParcelableArrayListExtra(ExamplesActivity.EXAMPLES, new ArrayList<Parcelable>(effectInfo.getExamples()));
    startActivity(intent);
  }

  @Override
  public void onExampleTapped(int index) {
    showExamples(index);
  }

  @Override
  public void onPreviewTapped() {
    // A tap on the main preview opens the examples screen at the first example.
    showExamples(0);
  }

  /**
   * Image loader target that produces the processing screen's background from the loaded preview;
   * the start and failure callbacks do nothing, so a failed preview leaves no background path.
   */
  private class ProcessActivityBackgroundCreator implements PFImageLoaderTarget {
    @Override
    public void onPFImageLoadingWillStart() {
    }

    @Override
    public void onPFImageLoadingFailed() {
    }

    @Override
    public void onPFImageLoadingFinished(final PFImage pfImage) {
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
          // Runs on a background thread, because blurring and JPEG encoding are too slow for the
          // UI thread; a preview without a bitmap is skipped.
          Bitmap bitmap = pfImage.getBitmap();
          if (bitmap == null) return null;

          Bitmap blurBitmap = BitmapUtil.blurBitmap(bitmap);
          // Each finished preview load gets a fresh uniquely named file in the app cache
          // directory, written as JPEG at quality 80.
          File dstFile = Util.generateUniqueFile(PFApp.getApplication().getPFCacheDir());
          try {
            OutputStream os = new FileOutputStream(dstFile);
            blurBitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.close();
          } catch (IOException e) {
          }
          filePathForProcessBackground = dstFile.getAbsolutePath();
          return null;
        }
      }.execute();

    }
  }
}
