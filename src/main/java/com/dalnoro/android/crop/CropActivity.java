/*
 * Lets the user move, scale and rotate a prompt photo in a CropView and returns the result to the
 * calling activity. onCreate takes the Prompt from the intent and the CroppedImage from saved
 * state or the intent, and pushes its offsets, scale and angle into the view. It then downloads an
 * http or https source to the cache dir, or decodes a local one directly. The decode uses a sample
 * size derived from the image's longer side and MAX_LENGTH. On OK the crop is written as a JPEG,
 * the view state is copied back into the CroppedImage, and both extras return with RESULT_OK.
 */
package com.dalnoro.android.crop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.preview.obj.CroppedImage;
import com.dalnoro.android.preview.obj.Prompt;
import com.dalnoro.android.util.FontUtil;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.network.NetworkStateUtil;
import com.dalnoro.android.util.visual.ZoomPossibilityChangeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop activity used for adjust prompt photo
 *
 */
public class CropActivity extends PFActivity implements ZoomPossibilityChangeListener{
	/**
	 * Target longest side in pixels, used to derive the decode sample size.
	 */
	private static int MAX_LENGTH = 768;
	/**
	 * Bundle key for the CroppedImage saved with the current view state.
	 */
	private static String SAVED_CROPPED_IMG = "cropped_img";

	private CropView _view;
	private Button _zoomInBtn;
	private Button _zoomOutBtn;
	private Button _okBtn;
	private Prompt _prompt;
	/**
	 * Holds the source and result URIs plus offsets, scale and rotation; it is the object saved
	 * across recreation and returned to the caller.
	 */
	private CroppedImage _croppedImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false, false);

		// The theme and the overlay action bar feature are set before setContentView, since
		// requestFeature fails once content has been added.
		if (PFApp.getApp().isNewUiEnabled()) {
			this.setTheme(android.R.style.Theme_Holo);
			this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		}

		this.setContentView(R.layout.crop);

		if (PFApp.getApp().isNewUiEnabled()) {
			initActionBar();
			// In the new UI the OK button and button row are hidden, because the action bar menu
			// offers rotate and OK.
			hideControls();
		}

		_view = (CropView) this.findViewById(R.id.imageViwer);
		_zoomInBtn = (Button) this.findViewById(R.id.zoomInButton);
		_zoomOutBtn = (Button) this.findViewById(R.id.zoomOutButton);

		// The launching intent must carry the Prompt and, unless state is being restored, the
		// CroppedImage, since both are used below.
		_prompt = (Prompt) getIntent().getExtras().get(EXTRAS_PROMPT);
		
		//try to load photo if it has been cropped earlier
		if(savedInstanceState != null) {
			// Saved state wins over the intent, so adjustments made before recreation are kept.
			_croppedImage = savedInstanceState.getParcelable(SAVED_CROPPED_IMG);
		} else {
			_croppedImage = (CroppedImage) getIntent().getExtras().get(EXTRAS_CROPPED_IMAGE);
		}

        // Stored offsets, scale and angle reach the view before its bitmap is set.
        sendParamsToView();

        // Zoom buttons are hidden when multi-touch is supported or the prompt has no fixed
        // destination size; otherwise zoom out starts disabled until zoomChanged enables it.
        if(PFApp.getApp().isMultiTouchSupported() || (_prompt.getDestHeight() == 0 || _prompt.getDestWidth() == 0)) {
            findViewById(R.id.zoomPanel).setVisibility(View.GONE);
        } else {
            _zoomOutBtn.setEnabled(false);
        }

		_okBtn = (Button) findViewById(R.id.ok);
		if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ){
			_okBtn.setTypeface(FontUtil.getNormalFont(this));
		} else {
			_okBtn.setTypeface(FontUtil.getBoldFont(this));
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 53 dp height and 36 dp side padding, converted to pixels for this screen's density.
		_okBtn.setHeight(Util.getPxFromDip(dm, 53));
		_okBtn.setPadding(Util.getPxFromDip(dm, 36), 0, Util.getPxFromDip(dm, 36), 0);		
		_okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cropAndSavePicture();
			}
		});
		
		Uri imgUri = _croppedImage.getSrcImgUri();
		
		// Remote images are fetched to a local file first, because loadBitmap opens the URI
		// through the ContentResolver.
		if("http".equals(imgUri.getScheme()) || "https".equals(imgUri.getScheme())) {
			downloadImage(imgUri);
		} else {		
			//check if we can load image right now
			setImageToView();
		}
	}
	
	/**
	 * Downloads the remote image into the app cache dir on an AsyncTask behind a non-cancelable
	 * spinner, then points _croppedImage at the file and loads it. With no network it shows a
	 * dialog: Retry calls this method again, and Close finishes the activity.
	 */
	private void downloadImage(final Uri imgUri) {
		if(NetworkStateUtil.isNetworkAvailable(getApplicationContext())) {
			AsyncTask<Void, Void, Uri> task = new AsyncTask<Void, Void, Uri>() {
				android.app.ProgressDialog dialog;
	
				@Override protected void onPreExecute() {
					super.onPreExecute();
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						dialog = new ProgressDialog(CropActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
					} else {
						dialog = new ProgressDialog(CropActivity.this);
					}
					
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setMessage("Loading...");
					dialog.setCancelable(false);
					
					// Dialogs are shown or dismissed only while the activity is active.
					if(_isActivityActive) {
						dialog.show();
					}
				}
	
				@Override protected Uri doInBackground(Void... params) {
					Uri uri = null;
					
					File outImg;
					try {
						// The current time in milliseconds gives each download its own file name.
						outImg = new File(PFApp.getApp().getOurCacheDir(), System.currentTimeMillis() + ".glr");
						
						OnlineDAO.getInstance().loadImageToFile(imgUri.toString(), outImg, null);
						
						uri = Uri.fromFile(outImg);
					} catch (final PFNotFoundException e) {
						// Alerts have to be shown on the UI thread, so the error is posted there;
						// uri stays null.
						CropActivity.this.runOnUiThread(new Runnable() {							
							@Override public void run() {								
								Util.showAlert(CropActivity.this, e.getMessage(), R.string.error, null);
							}
						});						
						
						e.printStackTrace();
					} catch (final PFException e) {
						CropActivity.this.runOnUiThread(new Runnable() {							
							@Override public void run() {								
								Util.showAlert(CropActivity.this, e.getMessage(), R.string.error, null);
							}
						});						
						
						e.printStackTrace();
					}
					
					return uri;
				}
	
				@Override protected void onPostExecute(Uri result) {
					super.onPostExecute(result);
					// After a failure result is null, so the source URI is cleared; loadBitmap
					// then returns null and the view stays hidden.
					_croppedImage.setSrcImgUri(result);
					
					if(_isActivityActive) {
						dialog.dismiss();						
					}
					
					setImageToView();
				}
			};
	
			task.execute();
		} else {
			this.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					if(_isActivityActive) {
						new AlertDialog.Builder(CropActivity.this)
							.setMessage(R.string.cant_connect)
							.setTitle(R.string.error_connection)
							.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									downloadImage(imgUri);
								}
							})
							.setCancelable(false)
							.setNegativeButton(R.string.close, 
									new Util.FinishOnCloseListener(CropActivity.this)).show();
					}
				}
			});				
		}
	}
	
	private void initActionBar() {		
		ActionBarHelper helper = new ActionBarHelper(this);
		helper.setIcon(R.drawable.actionbar_icon);
		helper.setDisplayHomeAsUpEnabled(true);
		helper.setBackgroundDrawable(getResources().getDrawable(R.drawable.result_backgraund));
		
		this.setTitle(null);
	}
	
	private void hideControls() {
		Button ok = (Button) findViewById(R.id.ok);	
		ok.setVisibility(View.INVISIBLE);
		
		LinearLayout llButtons = (LinearLayout) findViewById(R.id.llButtons);
		llButtons.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The crop menu is inflated only in the new UI.
		if(PFApp.getApp().isNewUiEnabled()) {
			// Inflate the menu; this adds items to the action bar if it is present.
			MenuInflater inflater = getMenuInflater();	
			inflater.inflate(R.menu.menu_crop_activity, menu);		
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Left and right rotate the image and ok finishes the same way as the on-screen button.
		if (item.getItemId() == R.id.left) {
			onActionCCW(null);
		} else if (item.getItemId() == R.id.right) {
			onActionCW(null);
		} else if (item.getItemId() == R.id.ok) {
			cropAndSavePicture();
		}
		
		return super.onOptionsItemSelected(item);
	}	
	
	/**
	 * Decodes the current source and passes it to the CropView with the prompt's target size. If
	 * decoding throws, an alert is shown whose close finishes the activity.
	 */
	private void setImageToView() {		
		//try to load picture
		Bitmap bmp = null;
		try {
			bmp = loadBitmap(getContentResolver(), _croppedImage.getSrcImgUri());
		} catch (PFException e) {
			Util.showAlert(this, 
					R.string.error_cant_open_image, R.string.error, 
					new Util.FinishOnCloseListener(this));
		}
		
		if(bmp != null) {
			int cropWidth = _prompt.getDestWidth();
			int cropHeight = _prompt.getDestHeight();

            // A zero width or height means free crop using the bitmap's own size; e.g. a prompt of
            // 0x600 with a 1024x768 bitmap inits the view at 1024x768 with isFree true.
            boolean isFree = cropHeight == 0 || cropWidth == 0;

            if(isFree) {
                cropWidth = bmp.getWidth();
                cropHeight = bmp.getHeight();
            }

			_view.init(bmp, cropWidth, cropHeight, isFree);
			_view.setZoomListener(this);
			_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Two-pass decode: the first pass reads only the bounds to size the sample, and the second
	 * decodes the pixels from the same descriptor. Returns null if the URI or resolver is null,
	 * and throws PFException if the file cannot be opened or its bounds cannot be read.
	 */
	private Bitmap loadBitmap(ContentResolver cr, Uri uri) throws PFException {
        Bitmap bitmap = null;
		if ((uri != null) && (cr != null)) {            
            ParcelFileDescriptor pfd = null;
            try {
                pfd = cr.openFileDescriptor(uri, "r");
            } catch (FileNotFoundException e) {
            	throw new PFException(getResources().getString(R.string.error_system));
            }

            byte[] byteArrayForBitmap = new byte[16*1024];

            BitmapFactory.Options options = new BitmapFactory.Options();
            
            // With inJustDecodeBounds set no pixels are allocated; only outWidth and outHeight are
            // filled, and they are -1 when the data cannot be decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
            
            if(options.mCancel || options.outWidth == -1 || options.outHeight == -1){
            	Util.closeQuietly(pfd);
            	throw new PFException(getResources().getString(R.string.error_system));
            }
            
            int sampleSize;
            int maxLength = Math.max(options.outWidth, options.outHeight);
            
            // Example: a 3000x2000 image gives 3000 / 768 = 3, and because 768 * 3 = 2304 < 3000
            // it is rounded up to 4.
            sampleSize = maxLength / MAX_LENGTH;
            
            if(MAX_LENGTH * sampleSize < maxLength) {
            	sampleSize++;
            }
            
            //use the max pow of 2
            sampleSize = Util.getMaxPowOf2(sampleSize / 2);
            
            // A reusable 16 KB temp buffer is given to the decoder, and ARGB_8888 keeps full
            // colour depth.
            options.inTempStorage = byteArrayForBitmap;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            System.gc();
            bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
            Util.closeQuietly(pfd);
		}
		return bitmap;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {	
		super.onSaveInstanceState(outState);
		
		loadParamsFromView();
		outState.putParcelable(SAVED_CROPPED_IMG, _croppedImage);
	}
	
	private void loadParamsFromView() {
		_croppedImage.setOffsetX(_view.getOffsetX());
		_croppedImage.setOffsetY(_view.getOffsetY());
		_croppedImage.setScale(_view.getScale());
		_croppedImage.setRotateAngle(_view.getCurAngle());
	}
	/**
	 * Mirror of loadParamsFromView; it does nothing when there is no CroppedImage.
	 */
	private void sendParamsToView() {
		if(_croppedImage != null) {
			_view.setOffsetX(_croppedImage.getOffsetX());
			_view.setOffsetY(_croppedImage.getOffsetY());
			_view.setScale(_croppedImage.getScale());
			_view.setCurAngle(_croppedImage.getRotateAngle());
		}
	}
	
	/**
	 * Writes the view's cropped bitmap as a quality 80 JPEG named param_ plus the prompt key in
	 * the cache dir, then finishes with RESULT_OK. When the view returns no bitmap, both URIs are
	 * cleared so the caller receives no image.
	 */
	private void cropAndSavePicture() {
		//crop original bitmap and save snapshot to JPEG file
		Bitmap croppedBmp = _view.getCroppedBitmap();
		File file = null;
		
		if(croppedBmp != null) {			
			//save image
			file = new File(getCacheDir(), "param_" + _prompt.getKey() + ".jpg");

			try {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					croppedBmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				} finally {
					// The stream is closed in finally even if compress throws.
					fos.close();
				}
			} catch (IOException e) {
				Util.showAlert(this, R.string.error_writing_tmp_file, R.string.error);
			}
			
			//free memory
			croppedBmp.recycle();
		}  
		
		Intent result = new Intent();
		if(file != null) {
			_croppedImage.setImgUri(Uri.fromFile(file));				
			// Keeps the final adjustments so the crop can be reopened where the user left it.
			loadParamsFromView();
		} else {
			_croppedImage.setImgUri(null);	
			_croppedImage.setSrcImgUri(null);
		}
		
		result.putExtra(EXTRAS_PROMPT, _prompt);
		result.putExtra(EXTRAS_CROPPED_IMAGE, _croppedImage);
		
		setResult(RESULT_OK, result);
		finish();
	}
	
	@Override
	public void zoomChanged(boolean isCanZoomIn, boolean isCanZoomOut){
		_zoomInBtn.setEnabled(isCanZoomIn);
		_zoomOutBtn.setEnabled(isCanZoomOut);
	}

	public void onActionZoomOut(View target) {
		_view.changeScale(0.9f);
	}

	public void onActionZoomIn(View target) {
		_view.changeScale(1.1f);
	}	
	/**
	 * Also called from the action bar menu with a null view.
	 */
	public void onActionCW(View target) {
		_view.rotateCW();
	}
	
	public void onActionCCW(View target) {
		_view.rotateCCW();
	}
}
