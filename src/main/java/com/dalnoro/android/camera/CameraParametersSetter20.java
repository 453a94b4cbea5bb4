/*
 * Fills camera parameters with the supported preview size nearest the requested surface size, a
 * JPEG picture format and a picture rotation in 0..359. Each method reads fresh Parameters from
 * the camera and returns them modified, leaving the caller to apply them.
 */
package com.dalnoro.android.camera;

import java.util.List;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

public class CameraParametersSetter20 implements CameraParametersSetter {

	/**
	 * Takes the supported preview size closest to the surface size.
	 */
	@Override
	public Parameters setParams(Camera c, int width, int height) {
		Parameters parameters = c.getParameters();
		List<Size> sizes = parameters.getSupportedPreviewSizes();
		Size best = null;
		if (sizes != null) {
			for (Size size : sizes) {
				// Distance is the sum of the width and height differences; strict less-than keeps
				// the earliest of equal candidates.
				if (best == null || Math.abs(size.width - width) + Math.abs(size.height - height)
						< Math.abs(best.width - width) + Math.abs(best.height - height)) {
					best = size;
				}
			}
		}
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
		}
		parameters.setPictureFormat(ImageFormat.JPEG);
		return parameters;
	}

	/**
	 * Rotation comes as 0, 90, 180 or -90 and goes to the parameters as 0..270.
	 */
	@Override
	public Parameters setRotation(Camera c, int rotation) {
		Parameters parameters = c.getParameters();
		// Folds negatives into range, for example -90 gives (-90 + 360) % 360 = 270.
		parameters.setRotation((rotation % 360 + 360) % 360);
		return parameters;
	}

}
