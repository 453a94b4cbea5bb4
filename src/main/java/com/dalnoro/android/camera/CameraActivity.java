/*
 * Full-screen screen that takes one photo and returns it to the caller as an activity result.
 * While resumed, the orientation sensor keeps a rotation angle current. Tapping the button passes
 * that angle to the preview view, which focuses and shoots. The view delivers the JPEG bytes back
 * through onPictureTaken, which writes them to a cache file and finishes with either the file URI
 * or an error message.
 */
package com.dalnoro.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dalnoro.android.R;
import com.dalnoro.android.util.FontUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity implements PictureCallback,
		OnClickListener, SensorEventListener {

	/**
	 * Extra key for a readable error text returned with RESULT_CANCELED; both this screen and the
	 * preview view use it.
	 */
	public static final String EXTRAS_ERROR_MSG = "errorMsg";
	private CameraPreviewView _preview;
	private Button _takePhotoBtn;
	/**
	 * Rotation handed to the preview when a photo is taken; it stays 0 until the first sensor
	 * event arrives.
	 */
	private int orientation;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		_preview = (CameraPreviewView) findViewById(R.id.camera_preview_view);
		_takePhotoBtn = (Button) findViewById(R.id.take_photo_btn);

		_preview.setCollbackObj(this);
		_takePhotoBtn.setOnClickListener(this);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			_takePhotoBtn.setTypeface(FontUtil.getNormalFont(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor orSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sm.registerListener(this, orSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sm.unregisterListener(this);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		// Every capture reuses the same cache file name, so each photo overwrites the previous
		// one.
		File file = new File(getCacheDir(), "temp.img");

		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Intent result = new Intent();
			result.putExtra(EXTRAS_ERROR_MSG, getResources().getString(
					R.string.error_writing_tmp_file));
			setResult(RESULT_CANCELED, result);
			finish();
			return;
		}

		Intent result = new Intent();
		result.setData(Uri.fromFile(file));
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onClick(View view) {
		_preview.takePhoto(orientation);

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		if (sensorEvent.values == null || sensorEvent.values.length < 3) {
			return;
		}
		float z = sensorEvent.values[2];
		// values[2] is the roll angle in degrees, and each 90-degree band maps to one rotation: z
		// = 60 falls in (45, 135) and gives 0, z = -100 gives 180, and z = 150 or -150 gives -90.
		if (z <= 45 && z >= -45) {
			orientation = 90;
		} else if (z < -45 && z > -135) {
			orientation = 180;
		} else if (z > 45 && z < 135) {
			orientation = 0;
		} else if (z >= 135 || z <= -135) {
			orientation = -90;
		}
	}

}
