/*
 * Parameter strategy that sizes the preview to the surface with JPEG output, and leaves rotation
 * unchanged by returning the camera's current parameters.
 */
package com.dalnoro.android.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;

public class CameraParametersSetter16 implements CameraParametersSetter {

	@Override
	public Parameters setParams(Camera c, int width, int height) {
		Parameters parameters = c.getParameters();
		parameters.setPreviewSize(width, height);
		parameters.setPictureFormat(ImageFormat.JPEG);
		return parameters;
	}

	@Override
	public Parameters setRotation(Camera c, int rotation) {
		return c.getParameters();
	}

}
