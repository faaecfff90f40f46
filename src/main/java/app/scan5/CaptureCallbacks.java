/*
 * Lists what a barcode capture component needs from its host: camera manager, viewfinder view,
 * Handler, Activity, and hooks for decoded results and viewfinder redraws.
 */
package app.scan5;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.client.android.ViewfinderView;

import camera.CameraManager;

import com.google.zxing.Result;

public interface CaptureCallbacks {
	CameraManager getCameraManager();

	ViewfinderView getViewfinderView();
	
	void handleDecode(Result result, Bitmap barcode, float scaleFactor);
	
	void drawViewfinder();
	
	Handler getHandler();
	
	Activity getActivity();
}
