/*
 * Provides a form control made of a choose-photo button and a square thumbnail. The button opens a
 * dialog offering camera, gallery or social sources, and the chosen source activity is started
 * from the parent activity. The host must forward activity results to `onActivityResult`. That
 * method sends the picked image to `CropActivity`, and when the crop returns it stores the
 * `CroppedImage` as the control's value and redraws the thumbnail. `setPromptObj` should be called
 * before use: it sets the prompt passed to the crop screen and the request codes, which are all 0
 * until then. Tapping the thumbnail reopens the crop screen for the current image.
 */
package com.dalnoro.android.util.visual;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.crop.CropActivity;
import com.dalnoro.android.preview.obj.CroppedImage;
import com.dalnoro.android.preview.obj.Prompt;
import com.dalnoro.android.social.SocialListActivity;
import com.dalnoro.android.util.FontUtil;
import com.dalnoro.android.util.GoogleAnalyticsHelper;
import com.dalnoro.android.util.OnActivityResultListener;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.icontextlistadapter.IconTextListAdapter;
import com.dalnoro.android.util.icontextlistadapter.IconTextListItem;
import com.dalnoro.android.util.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PFImgButtonView extends LinearLayout implements PFControl, OnActivityResultListener {

	/**
	 * Sizes in dip, converted to pixels in `init`.
	 */
	private static final int PREVIEW_WIDTH = 36;
	private static final int PREVIEW_HEIGHT = 36;
	private static final int PREVIEW_MARGIN = 4;

	private PFActivity _parentActivity;

	private ImageView _photoPreview;
	private Button _chooseImgButton;
	private RelativeLayout _previewLayout;

	/**
	 * Current value. Null means no picture, and the thumbnail then shows the default image.
	 */
	private CroppedImage _croppedImage;

    /**
     * Per-prompt request codes used to route results in `onActivityResult`. They are set only by
     * `setPromptObj`.
     */
    private int _requestCameraCode;
    private int _requestGallaryCode;
    private int _requestCropCode;
    private int _requestNetworkImageCode;
    private Prompt _prompt;


	public PFImgButtonView(Context context) {
		super(context);
		init();
	}

	private void init() {
		Context ctx = getContext();
		// `_parentActivity` stays null when the context is not a `PFActivity`. Only
		// `photoPreviewOnClick` checks for that.
		if( ctx != null ) {
			if( ctx instanceof PFActivity ) {
				_parentActivity = (PFActivity) ctx;
			}
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();

		setId(hashCode());
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));

		int margin = Util.getPxFromDip(dm, 2);
		int previewWidth = Util.getPxFromDip(dm, PREVIEW_WIDTH);
		int previewHeight = Util.getPxFromDip(dm, PREVIEW_HEIGHT);

		_chooseImgButton = new Button( ctx );
        _chooseImgButton.setId(_chooseImgButton.hashCode());

		LinearLayout.LayoutParams llparams;
		// On older API levels the button is exactly as tall as the preview. On newer ones 8 dip is
		// added to its height.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {
			llparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, previewHeight);
		} else {
			int h = previewHeight + Util.getPxFromDip(dm, 8); //form approximately real h for android ics
			llparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, h);
		}
		llparams.setMargins(0,0, Util.getPxFromDip(dm, PREVIEW_MARGIN),0);
		_chooseImgButton.setLayoutParams(llparams);

		_chooseImgButton.setText(R.string.btn_choose_photo);
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {
			_chooseImgButton.setGravity(Gravity.CENTER_VERTICAL);
			_chooseImgButton.setBackgroundResource(R.drawable.choose_phot_btn_selector);
			_chooseImgButton.setTextSize(18);
			_chooseImgButton.setTextColor(getResources().getColor(R.color.btn_text));
            _chooseImgButton.setTypeface(FontUtil.getBoldFont(getContext()));
			_chooseImgButton.setGravity(Gravity.CENTER);
		} else {
            _chooseImgButton.setTypeface(FontUtil.getNormalFont(getContext()));
		}

		// The button gets the prompt width minus the preview width, two margins and the preview
		// margin, so button and thumbnail share one row. In dip that is 36 + 2 * 2 + 4 = 44 taken
		// off, each term converted separately.
		int btnWidth =PromptUtil.getPromptWidth(getContext()) - previewWidth - margin * 2 - Util.getPxFromDip(dm, PREVIEW_MARGIN);
		_chooseImgButton.setWidth(btnWidth);
		_chooseImgButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showActionMenuDialog();
			}
		});

		_previewLayout = new RelativeLayout(ctx);
		// Sized to the preview plus the padding set on the image below: one margin on the right,
		// and one margin each on top and bottom.
		_previewLayout.setLayoutParams(new ViewGroup.LayoutParams(previewWidth + margin, previewHeight + margin * 2));

		_photoPreview = new ImageView(ctx);
		_photoPreview.setId(_photoPreview.hashCode());
		_photoPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_photoPreview.setAdjustViewBounds(true);
		_photoPreview.setPadding(0, margin, margin, margin);
		_photoPreview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				photoPreviewOnClick();
			}
		});
        _previewLayout.addView(_photoPreview);

        addView(_chooseImgButton);
        addView(_previewLayout);
	}

	/**
	 * Only an image that still has its source URI can be re-cropped. The existing `CroppedImage`
	 * is passed in so the crop screen can start from the current crop.
	 */
	private void photoPreviewOnClick() {
		if( _parentActivity != null ) {
			if( _croppedImage != null ) {
			    if (_croppedImage.getSrcImgUri() != null) {
                    Intent intent = new Intent(getContext(), CropActivity.class);
                    intent.putExtra("prompt", _prompt);
                    intent.putExtra("cropped_image", _croppedImage);
                    _parentActivity.startActivityForResult(intent, _requestCropCode);
                    GoogleAnalyticsHelper.getInstance(_parentActivity).trackEditImagePressed();
                }
			}
		}
	}

	@Override
	public CroppedImage getValue() {
		return _croppedImage;
	}

	/**
	 * Null clears the value, and any type other than `CroppedImage` throws
	 * `IllegalArgumentException`. The preview is refreshed after every accepted value.
	 */
	@Override
	public void setValue(Object val) {
		if( val == null ) {
			_croppedImage = null;
		} else {
            if( val instanceof CroppedImage ) {
                _croppedImage = (CroppedImage) val;
            } else {
                throw new IllegalArgumentException();
            }
		}

		loadPicToPreview();
	}

	/**
	 * Decodes the cropped file from its path and centre-crops it to a square. For a 400x300
	 * bitmap: dx = 300, dwX = 50, dhX = 0, so a 300x300 square starting at x = 50 is taken. On
	 * `OutOfMemoryError` the uncropped bitmap is kept. A null bitmap falls back to the default
	 * resource, and the button text is switched only when a bitmap is shown.
	 */
	private void loadPicToPreview() {
		Bitmap bmp = null;
		if( _croppedImage != null ) {
			if ( _croppedImage.getImgUri() != null) {
				bmp = BitmapFactory.decodeFile(_croppedImage.getImgUri().getPath());
				if( bmp != null ) {
					int dx = Math.min(bmp.getWidth(), bmp.getHeight());
					int dwX = (bmp.getWidth() - dx) / 2;
					int dhX = (bmp.getHeight() - dx) / 2;
					if( dx > 0 ) {
						try {
							bmp = Bitmap.createBitmap(bmp, dwX, dhX, dx, dx);
						} catch (OutOfMemoryError err) {
						}
					}
				}
			}
		}

		if( bmp == null ) {
			_photoPreview.setImageResource(R.drawable.user_image);
		} else {
			_photoPreview.setImageBitmap(bmp);
			_chooseImgButton.setText(R.string.btn_change_photo_title);
		}
	}

	/**
	 * Camera appears only when the app reports a camera, gallery always, and social from FROYO on.
	 * Older API levels get icons and an explicit cancel row. Newer ones get a Holo dialog theme
	 * and no icons.
	 */
	private void showActionMenuDialog() {
        List<IconTextListItem> itemList = new ArrayList<IconTextListItem>();
        boolean isNewStyle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;

	    if( PFApp.getApp().isHaveCamera() ) {
	        itemList.add(new IconTextListItem(getResources().getString(R.string.dialog_choose_photo_camera), isNewStyle ? null : R.drawable.icon_camera,  IconTextListItem.ID_CHOOSE_PHOTO_CAMERA));
    	}
        itemList.add(new IconTextListItem(getResources().getString(R.string.dialog_choose_photo_gallery), isNewStyle ? null : R.drawable.icon_gallery, IconTextListItem.ID_CHOOSE_PHOTO_GALLERY));

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            itemList.add(new IconTextListItem(getResources().getString(R.string.dialog_choose_social), null, IconTextListItem.ID_CHOOSE_PHOTO_SOCIAL));
        }

		android.view.ContextThemeWrapper ctw = null;
		if (isNewStyle) {
			ctw = new android.view.ContextThemeWrapper(_parentActivity, android.R.style.Theme_Holo_Light_Dialog);
		} else {
			itemList.add(new IconTextListItem(getResources().getString(android.R.string.cancel), R.drawable.icon_cancel, IconTextListItem.ID_CANCEL));
		}

        showChooseDialog(ctw, itemList);
    }

    private void showChooseDialog(ContextThemeWrapper ctw, List<IconTextListItem> itemList) {
        final IconTextListAdapter adapter = new IconTextListAdapter(_parentActivity, itemList);
        new AlertDialog.Builder(ctw == null ? _parentActivity : ctw)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The clicked row's id is read through the adapter, so `pickPhoto` does
                        // not depend on row order.
                        pickPhoto(adapter.getItem(which).getId());
                    }
                })
                .setTitle(R.string.dialog_choose_photo_title)
                .show();
    }

    private void showSocialListActivity() {
        Intent intent = new Intent(_parentActivity, SocialListActivity.class);
        _parentActivity.startActivityForResult(intent, _requestNetworkImageCode);
    }

    /**
     * The cancel id deliberately does nothing.
     */
    private void pickPhoto(int id) {
        if (id == IconTextListItem.ID_CANCEL) {
        } else if (id == IconTextListItem.ID_CHOOSE_PHOTO_CAMERA) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri outputFileUri;
            try {
                // The camera writes to a fixed file in the cache dir, which `onActivityResult`
                // looks for under the same name. From N on, the file is shared as a `FileProvider`
                // content URI; before N, as a plain file URI.
                File path = new File(PFApp.getApp().getOurCacheDir(), "temp_camera.tmp");
                outputFileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(getContext(), "com.dalnoro.android.fileprovider", path) : Uri.fromFile(path);
            } catch (PFNotFoundException e) {
                Util.showAlert(getContext(), e.getMessage(), R.string.error, null);
                e.printStackTrace();
                return;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            // Lets the camera app write to the given output URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            _parentActivity.startActivityForResult(intent, _requestCameraCode);
            GoogleAnalyticsHelper.getInstance(_parentActivity).trackImageSelectFrom("Camera");

        } else if (id == IconTextListItem.ID_CHOOSE_PHOTO_GALLERY) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");
            _parentActivity.startActivityForResult(photoPickerIntent, _requestGallaryCode);
            GoogleAnalyticsHelper.getInstance(_parentActivity).trackImageSelectFrom("Gallery");

        } else if (id == IconTextListItem.ID_CHOOSE_PHOTO_SOCIAL) {
            showSocialListActivity();
            GoogleAnalyticsHelper.getInstance(_parentActivity).trackImageSelectFrom("Social");
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == android.app.Activity.RESULT_OK) {
			// Results from any of the three sources lead to the crop screen.
			if (requestCode == _requestCameraCode || requestCode == _requestGallaryCode || requestCode == _requestNetworkImageCode) {
				Uri imageUri = null;
				if (requestCode == _requestCameraCode) {
					File outputFile;
					try {
						outputFile = new File(PFApp.getApp().getOurCacheDir(), "temp_camera.tmp");
					} catch (PFNotFoundException e) {
						Util.showAlert(_parentActivity, e.getMessage(), R.string.error, null);
						e.printStackTrace();
						return;
					}
					// If the camera wrote the temp file it is used. Otherwise the URI returned in
					// the result data is used.
					if (outputFile.exists()) {
						imageUri = Uri.fromFile(outputFile);
					} else {
						imageUri = data.getData();
					}
				} else if (data.getData() != null && !data.getData().toString().startsWith("http")) {
					File outputFile = saveIntentDataToImageFile(data, System.currentTimeMillis() + ".jpg");
					if (outputFile == null) {
						Util.showAlert(_parentActivity, R.string.error_cant_open_ph_dir, R.string.error, null);
						return;
					}
					imageUri = Uri.fromFile(outputFile);
				} else {
					imageUri = data.getData();
				}

				if (imageUri != null) {
					Intent intent = new Intent(getContext(), CropActivity.class);
                    // A fresh `CroppedImage` carries the source URI and its EXIF rotation into the
                    // crop screen.
                    CroppedImage croppedImage = new CroppedImage();
                    croppedImage.setSrcImgUri(imageUri);
                    croppedImage.setRotateAngle(getRotateAngleFromUri(imageUri));
					intent.putExtra("cropped_image", croppedImage);
                    intent.putExtra("prompt", _prompt);
					_parentActivity.startActivityForResult(intent, _requestCropCode);
				}
			} else if( requestCode == _requestCropCode ) {
				CroppedImage imgCrop = (CroppedImage) data.getParcelableExtra("cropped_image");

				// a previous source file ending in .glr is removed once it is replaced
				if(_croppedImage != null) {
					if (_croppedImage.getSrcImgUri() != null) {
						if (_croppedImage.getSrcImgUri().getLastPathSegment().endsWith(".glr")) {
							// The old `.glr` source is deleted only when the new crop uses a
							// different source path, so re-cropping the same source keeps its
							// file.
							if (!_croppedImage.getSrcImgUri().getPath().equals(imgCrop.getSrcImgUri().getPath())) {
								File f = new File(_croppedImage.getSrcImgUri().getPath());
								if (f.exists()) {
									f.delete();
								}
							}
						}
					}
				}
				_croppedImage = imgCrop;

				loadPicToPreview();
			}
		} else if (resultCode == android.app.Activity.RESULT_CANCELED) {
			if (data != null) {
				// Any error text sent back with a cancelled result is shown in an alert.
				// Exceptions while building or showing the alert are swallowed.
				if (data.getExtras() != null && !"".equals(data.getExtras().getString("error"))) {
					try {
						new AlertDialog.Builder(_parentActivity)
								.setMessage(data.getExtras().getString("error"))
								.setTitle(_parentActivity.getString(R.string.error))
								.setNeutralButton(_parentActivity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.show();
					} catch (Exception e) {
						//ignore to show alert
					}
				}
			}
		}
	}

	/**
	 * Maps the EXIF orientation tag at the URI's path to degrees. All other orientation values,
	 * and any `IOException`, give 0.
	 */
	private int getRotateAngleFromUri(Uri uri) {
		int rotate = 0;
		try {
			ExifInterface exif = new ExifInterface(uri.getPath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
			}
		} catch (IOException e) {
			rotate = 0;
		}

		return rotate;
	}

	/**
	 * The target path is built from the canonical cache dir plus `fileName`. Null is returned only
	 * if building that path throws. Stream errors are printed, and the `File` object is still
	 * returned.
	 */
	private File saveIntentDataToImageFile(Intent data, String fileName) {
		File newFile = null;
		try {
			String newFilePath = PFApp.getApp().getOurCacheDir().getCanonicalFile() + "/" + fileName;
			newFile = new File(newFilePath);
			InputStream in = null;
			OutputStream out = null;
			try {
				in = getContext().getContentResolver().openInputStream(data.getData());
				out = new FileOutputStream(newFile);

				byte[] buffer = new byte[1024];
				int read;
				// Copies in 1024-byte chunks until `read` returns 0 or -1 at end of stream.
				while ((read = in.read(buffer, 0, buffer.length)) > 0) {
					out.write(buffer, 0, read);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The nested `finally` closes the output stream even when closing the input
					// stream throws.
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			Logger.error(e.getMessage(), e);
		} catch (PFNotFoundException e) {
			Logger.error(e.getMessage(), e);
		}
		return newFile;
	}

    /**
     * Each source gets its own block: promptId 7 gives 1007, 2007, 3007 and 4007. The blocks stay
     * apart only while promptId is between 0 and 999.
     */
    public void setPromptObj(int promptId, Prompt prompt) {
        _prompt = prompt;
        _requestCameraCode = 1000 + promptId;
        _requestGallaryCode = 2000 + promptId;
        _requestCropCode = 3000 + promptId;
        _requestNetworkImageCode = 4000 + promptId;
    }

    public Prompt getPromptObj() {
        return _prompt;
    }
}
