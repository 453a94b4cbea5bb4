/*
 * Strategy for camera parameters: one call sets preview size and format, the other sets picture
 * rotation.
 */
package com.dalnoro.android.camera;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;

public interface CameraParametersSetter {

	public Parameters setParams(Camera c, int width, int height);

	public Parameters setRotation(Camera c, int rotation);
}
