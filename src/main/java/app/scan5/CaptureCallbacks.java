package app.scan5;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.client.android.ViewfinderView;

import camera.CameraController;

import session.SessionSettings;

/**
 * The capture code uses its host for the camera, viewfinder, handler, activity and result display.
 */
public interface CaptureCallbacks {
	CameraController getCameraManager();

	ViewfinderView getViewfinderView();
	
	void renderResult(SessionSettings currentSession, Bitmap result, float scaleFactor);
	
	void restartPreview();
	
	Handler getHandler();
	
	Activity getActivity();
}
