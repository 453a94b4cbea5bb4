/*
 * Startup screen that first deals with any saved error log or start-up exception, then loads the
 * app config and the category list before handing over to the category list screen. When an error
 * file exists, onCreate shows a dialog and init runs only after the user answers. A start
 * exception instead shows an alert that finishes the activity when closed. init fetches the config
 * on a background task and saves it even when null. It then starts a CategoryListLoader whose
 * callbacks either open CategoryListActivity or show a retry dialog.
 */
package com.dalnoro.android.splash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.categorylist.CategoryListActivity;
import com.dalnoro.android.categorylist.obj.Category;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.tasks.CategoryListLoader;
import com.dalnoro.android.obj.Config;
import com.dalnoro.android.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class SplashActivity extends PFActivity implements CategoryListLoader.Callback {
	private View _loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState,false);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    Exception startException = PFApp.getApp().getStartException();
	    // tryToSendBug is evaluated first, so its dialog appears even when a start exception is
	    // also set; in either case init is not called here.
	    if(tryToSendBug() || startException != null){
	    	if(startException != null){
	    		Util.showAlert(this, startException.getMessage(), R.string.error, new Util.FinishOnCloseListener(this));
		    }
	    }else{
	    	init();
	    }
	}
	
	private void init(){
		setContentView(R.layout.splash);
	    ImageView splashImg = (ImageView)findViewById(R.id.splash_img);
	    // Splash size is picked from the screen width in pixels: 600 and up xlarge, 320 to 599
	    // medium, below 320 small.
	    int width = getResources().getDisplayMetrics().widthPixels;
	    if(width >= 600){//large img
	    	splashImg.setImageResource(R.drawable.splash_xlarge);
	    }else if(width < 600 && width >= 320){
	    	splashImg.setImageResource(R.drawable.splash_med);
	    }else{
	    	splashImg.setImageResource(R.drawable.splash_small);
	    }
	    _loadingView = findViewById(R.id.loading);
	    _loadingView.setVisibility(View.VISIBLE);
	    new AsyncTask<Void, Void, Config>(){
	    	@Override
	    	protected Config doInBackground(Void... params) {
	    		Config config;
	    		try {
					config = OnlineDAO.getInstance().loadConfig();
				} catch (PFException ex) {
					Log.e("config_loading_error", "", ex);
					config = null;
				}
	    		return config;
	    	}
	    	
	    	@Override
	    	protected void onPostExecute(Config config) {
	    		// onPostExecute runs on the UI thread, so the config is saved and the loader
	    		// started from there.
	    		PFApp.getApp().saveConfig(config);
	    		new CategoryListLoader(SplashActivity.this, SplashActivity.this).start();
	    	};
	    }.execute();
	}

	@Override
	public void onLoadingError(final String error, final int errorResId) {
		// runOnUiThread lets this callback build views and the dialog whatever thread calls it.
		runOnUiThread(new Runnable() {
				public void run() {
					if(_loadingView != null){
						_loadingView.setVisibility(View.INVISIBLE);
					}
					// errorResId is passed to setTitle as a string resource id. The dialog is not
					// cancelable, so the user must retry or close.
					new AlertDialog.Builder(SplashActivity.this)
						.setMessage(error)
						.setTitle(errorResId)
						.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Retry shows the loading view again and starts a fresh loader
								// with this activity as callback.
								_loadingView.setVisibility(View.VISIBLE);
								new CategoryListLoader(SplashActivity.this, SplashActivity.this).start();
							}
						}).setCancelable(false)
						.setNegativeButton(R.string.close, new Util.FinishOnCloseListener(SplashActivity.this))
						.show();
				}
			});
	}

	@Override
	public void onLoadingComplete(ArrayList<Category> categoryList) {
		// The splash is finished so it does not stay in the back stack behind the category list.
		finish();
		Intent intent = new Intent(this, CategoryListActivity.class);
		intent.putExtra(CategoryListActivity.EXTRAS_CATEGORY_LIST, categoryList);
		startActivity(intent);
	}
	
	private boolean tryToSendBug(){
		// Returns true whenever an error file exists, telling onCreate to wait; each button
		// deletes the file and then calls init.
		final File errFile = PFApp.getApp().getErrorFile();
		if(errFile != null){
			new AlertDialog.Builder(this)
				.setMessage(getString(R.string.errorlog_ask_send))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BufferedReader reader = null;
						try{
							reader = new BufferedReader(new FileReader(errFile));
							StringBuffer buff = new StringBuffer();
							String line = "";
							while((line = reader.readLine()) != null){
								// Each line is re-joined with a newline before the whole log is
								// sent in one call.
								buff.append(line+"\n");
							}
							OnlineDAO.getInstance().sendError(buff.toString());	
						}catch(IOException ex){
						}finally{
							Util.closeQuietly(reader);
						}
						// An IOException while reading is ignored and the file is still deleted
						// before init runs.
						errFile.delete();
						SplashActivity.this.init();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						errFile.delete();
						SplashActivity.this.init();
					}
				})
				.setCancelable(false)
				.show();
			return true;
		}else{
			return false;
		}
	}
}
