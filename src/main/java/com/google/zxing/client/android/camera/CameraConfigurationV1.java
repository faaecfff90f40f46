/*
 * Camera setup for the oldest platform path. Flash is switched through static calls on j instead
 * of camera parameters, autofocus and display orientation report false, and camera selection
 * returns c_2.a(-1). The preview size comes from parsing the raw preview-size string in the
 * parameters.
 */
package com.google.zxing.client.android.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;

import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class CameraConfigurationV1 implements c_2.a_2 {

	/**
	 * Splits the size list, e.g. "640x480,320x240".
	 */
	private static final Pattern commaPattern = Pattern.compile(",");

	@Override
	public boolean a(Camera.Parameters parameters, final k flashMode) {
		if (flashMode == k.ON) {
			j.b();
		}
		else {
			j.a();
		}
		return true;
	}
	
	@Override
	public boolean a(Camera.Parameters parameters, boolean autoFocus) {
		return false;
	}
	
	@Override
	public boolean a(Camera camera, Display display) {
		return false;
	}

	@Override
	public com.google.zxing.client.android.camera.a.b_2 a() {
		return com.google.zxing.client.android.camera.a.c_2.a(-1);
	}

	/**
	 * Picks the supported preview size that most closely matches the screen
	 * size.
	 * 
	 * @return The closest size found (as a {@link Point}).
	 */
	@Override
	public Point a(Camera.Parameters parameters, Point screenResolution) {
		// Falls back to the singular key when the plural one is absent.
		String previewSizeValueString = parameters.get("preview-size-values");
		if (previewSizeValueString == null) {
			previewSizeValueString = parameters.get("preview-size-value");
		}

		Point cameraResolution = null;

		if (previewSizeValueString != null) {
			Log.d("CameraConfigurationV1", "preview-size-values parameter: " + previewSizeValueString);
			
			int bestX = 0;
			int bestY = 0;
			int difference = Integer.MAX_VALUE;
			
			String[] previewSizeValues = commaPattern.split(previewSizeValueString);
			for (String previewSizeValue : previewSizeValues) {
				previewSizeValue = previewSizeValue.trim();
				
				// Split width and height by 'x' character
				int dimPosition = previewSizeValue.indexOf('x');
				if (dimPosition < 0) {
					Log.w("CameraConfigurationV1", "Bad preview-size: " + previewSizeValue);
					continue;
				}
				int newX;
				int newY;
				try {
					newX = Integer.parseInt(previewSizeValue.substring(0, dimPosition));
					newY = Integer.parseInt(previewSizeValue.substring(dimPosition + 1));
				}
				catch (NumberFormatException nfe) {
					Log.w("CameraConfigurationV1", "Bad preview-size: " + previewSizeValue);
					continue;
				}
				
				// Calculate the difference 
				int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
				if (newDiff == 0) {
					// Exact value
					bestX = newX;
					bestY = newY;
					break;
				}
				else if (newDiff < difference) {
					// Closer value
					bestX = newX;
					bestY = newY;
					difference = newDiff;
				}
				
			}
			// Stays 0x0 when every entry was malformed, which leads to the fallback below.
			if (bestX > 0 && bestY > 0) {
				cameraResolution = new Point(bestX, bestY);
			}
		}

		if (cameraResolution == null) {
			// Ensure that the camera resolution is a multiple of 8
			cameraResolution = new Point((screenResolution.x >> 3) << 3, (screenResolution.y >> 3) << 3);
		}

		return cameraResolution;
	}

}
