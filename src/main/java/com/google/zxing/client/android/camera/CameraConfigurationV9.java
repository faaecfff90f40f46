/*
 * Adds camera selection and display orientation on top of the V5 configuration. Selection scans
 * for a back-facing camera, falling back to camera 0. Orientation turns the display rotation into
 * degrees for setDisplayOrientation, reading the shared cameraInfo that selection fills. It
 * therefore works from the last camera loaded, and before any selection it sees default values.
 */
package com.google.zxing.client.android.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;

/**
 * Contains the camera configuration methods compatible with platform started
 * since version 9.
 */
@TargetApi(9)
public class CameraConfigurationV9 extends CameraConfigurationV5 {

  private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

  public CameraConfigurationV9() {
    super();
  }

	@Override
	public boolean a(Camera camera, Display display) {
		int degrees;
		switch (display.getRotation()) {
			case Surface.ROTATION_90 :
				degrees = 90;
				break;
			case Surface.ROTATION_180 :
				degrees = 180;
				break;
			case Surface.ROTATION_270 :
				degrees = 270;
				break;
			default :
				degrees = 0;
		}

		int rotation;
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: a front camera at 270 with the display at 0 gives 270, then 90 after the
			// mirror step.
			rotation = (cameraInfo.orientation + degrees) % 360;
			rotation = (360 - rotation) % 360; // compensate the mirror
		}
		else { // back-facing
			// Example: a back camera at 90 with the display at 90 gives 0.
			rotation = (cameraInfo.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(rotation);
		return true;
	}

	@Override
	public com.google.zxing.client.android.camera.a.b_2 a() {
		int preferCameraID = -1;
		int availableCameras = Camera.getNumberOfCameras();

		if (availableCameras <= 0) {
			// Returns null when the device reports no cameras.
			return null;
		}

		// Search for back-facing camera
		for (int i = 0; preferCameraID < 0 && i < availableCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);

			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				preferCameraID = i;
			}
		}

		// Use first camera if no back-facing camera was found.
		if (preferCameraID < 0) {
			preferCameraID = 0;
		}
		return com.google.zxing.client.android.camera.a.c_2.a(preferCameraID);
	}

}
