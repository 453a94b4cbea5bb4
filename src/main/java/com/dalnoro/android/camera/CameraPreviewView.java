/*
 * Surface view that owns the camera for the capture screen and drives it from the surface
 * lifecycle. It opens the camera and attaches the preview when the surface is created, reapplies
 * parameters and restarts the preview on each size change, and releases the camera when the
 * surface goes away. takePhoto autofocuses, applies the rotation and triggers a capture. The JPEG
 * arrives at the callback given to setCollbackObj, which has to be set before a photo is taken.
 */
package com.dalnoro.android.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalnoro.android.R;

import java.io.IOException;

public class CameraPreviewView extends SurfaceView implements
		SurfaceHolder.Callback {

	SurfaceHolder _holder;
	private Camera.PictureCallback _callbackObj;
	Camera _camera;

	public CameraPreviewView(Context context) {
		super(context);
		init();

	}

	public CameraPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public CameraPreviewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	private void init() {
		_holder = getHolder();
		_holder.addCallback(this);
		// Push buffers are needed for a camera preview on older platform versions; newer ones
		// ignore this setting.
		_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() with no id opens the first back-facing camera and returns null when
			// there is none, which is why a front-only device opens by id instead.
			if (hasDeviceJustFrontCamera()) {
				// the only camera of the device has id 0
				_camera = Camera.open(0);
			} else {
				_camera = Camera.open();
			}
			try {
				_camera.setPreviewDisplay(holder);

			} catch (IOException exception) {
				_camera.release();
				_camera = null;
			}
		} catch (Exception exception) {
		}
		// Without a camera no photo can be taken, so the screen closes with the error result that
		// CameraActivity returns.
		if (_camera == null && getContext() instanceof Activity) {
			Activity activity = (Activity) getContext();
			activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra(CameraActivity.EXTRAS_ERROR_MSG,
					getResources().getString(R.string.error_system)));
			activity.finish();
		}
	}

	private boolean hasDeviceJustFrontCamera() {
		int numberOfCameras = Camera.getNumberOfCameras();
		if (numberOfCameras == 1) {
			CameraInfo cameraInfo = new CameraInfo();
			Camera.getCameraInfo(0, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
				return true;
			}
		}
		return false;

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (_camera != null) {
			_camera.stopPreview();
			_camera.release();
			_camera = null;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (_camera != null) {
			// Parameters are changed with the preview stopped, and the preview is restarted
			// afterwards.
			_camera.stopPreview();
			CameraParametersSetter setter = getSetterIfAvailable();
			if (setter != null) {
				final Camera.Parameters newParams = setter.setParams(_camera, w,
						h);
				_camera.setParameters(newParams);
			}
			_camera.startPreview();
		}
	}

	public void takePhoto(final int rotation) {
		try {
			_camera.autoFocus(new AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// A failed focus takes no picture, so the user has to tap again.
					if (success) {
						takePictureImpl(rotation);
					}
				}
			});
		} catch (RuntimeException e) {
			// When autoFocus throws, the photo is taken without focusing.
			takePictureImpl(rotation);
		}
	}

	private void takePictureImpl(int rotation) {
		CameraParametersSetter setter = getSetterIfAvailable();
		if (setter != null) {
			Parameters params = setter.setRotation(_camera, rotation);
			_camera.setParameters(params);
		}
		_camera.takePicture(null, null, _callbackObj);
	}

	public CameraParametersSetter getSetterIfAvailable() {
		CameraParametersSetter setter;
		try {
			// The strategy depends on whether Camera.Parameters has getSupportedPreviewSizes, and
			// the JPEG-only strategy is used where it is missing; each call makes a new instance.
			Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
			setter = new CameraParametersSetter20();
		} catch (NoSuchMethodException e) {
			setter = new CameraParametersSetter16();
		}
		return setter;
	}

	public void setCollbackObj(Camera.PictureCallback callbackObj) {
		_callbackObj = callbackObj;
	}

}
