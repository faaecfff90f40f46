/*
 * Camera setup through the Camera.Parameters API. Flash and focus modes are taken from the
 * camera's supported lists in order of preference, display orientation reports false, and camera
 * selection returns c_2.a(-1). The preview size is chosen among supported sizes whose area lies
 * between 320x240 and 854x480. It tries an exact screen match first, then the closest aspect
 * ratio, then the current preview size.
 */
package com.google.zxing.client.android.camera;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;

import java.util.Collection;
import java.util.List;

/**
 * Contains the camera configuration methods compatible with platform below
 * version 9 and above version 5.
 */
@TargetApi(5)
public class CameraConfigurationV5 implements c_2.a_2 {

  /**
   * For k.ON, torch is preferred over on. Returns false and leaves flash unchanged when the
   * supported list is null or holds none of the wanted modes.
   */
  @Override
	public boolean a(Camera.Parameters parameters, final k flashMode) {
		String flashModeString;
		if (flashMode == k.ON) {
			String[] modes = new String[] { Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON };
			flashModeString = findSupportedValue(parameters.getSupportedFlashModes(), modes);
		}
		else {
			flashModeString = findSupportedValue(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_OFF);
		}
		if (flashModeString != null) {
			parameters.setFlashMode(flashModeString);
			return true;
		}
		return false;
	}

  @Override
	public boolean a(Camera.Parameters parameters, boolean autoFocus) {
    // Auto is preferred and macro is the fallback. The autoFocus flag is not read, so both values
    // request the same mode.
    String focusModeString = findSupportedValue(parameters.getSupportedFocusModes(),
        Camera.Parameters.FOCUS_MODE_AUTO,
        Camera.Parameters.FOCUS_MODE_MACRO);

		if (focusModeString != null) {
			parameters.setFocusMode(focusModeString);
			return true;
		}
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
	 * Finds the supported preview size that best matches the screen
	 * resolution.
	 * 
	 * @param baseParameters
	 *            Base parameter as a {@link Camera.Parameters}.
   * @param screenResolution
   *            Screen resolution as a {@link Point}.
	 * @return The closest size found (as a {@link Point}).
	 */
	@Override
	public Point a(Camera.Parameters baseParameters, Point screenResolution) {
    List<Camera.Size> rawSupportedSizes = baseParameters.getSupportedPreviewSizes();
    if (Log.isLoggable("CameraConfigurationV5", Log.INFO)) {
      StringBuilder previewSizesString = new StringBuilder();
      for (Camera.Size size : rawSupportedSizes) {
        previewSizesString.append(size.width).append('x').append(size.height).append(' ');
      }
      Log.i("CameraConfigurationV5", "Supported preview sizes: " + previewSizesString);
    }

    // Look for a size matching the screen resolution exactly
    for (Camera.Size size : rawSupportedSizes) {
      int realWidth = size.width;
      int realHeight = size.height;
      int resolution = realWidth * realHeight;
      // Sizes with an area outside 76800 to 409920 pixels are skipped, in this pass and the next.
      if (resolution < 320 * 240 || resolution > 854 * 480) {
        continue;
      }

      // Portrait sizes are compared with width and height swapped, but the returned Point keeps
      // the camera's order; e.g. 480x800 matches a screen of 800x480 and returns 480x800.
      boolean isCandidatePortrait = realWidth < realHeight;
      int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
      int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;

      // Resolution exists, just return it
      if (maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y) {
        return new Point(realWidth, realHeight);
      }
    }

    // Otherwise pick the size whose aspect ratio is closest to the screen's
    Point resultResolution = null;
    int bestDifference = Integer.MAX_VALUE;
    for (Camera.Size size : rawSupportedSizes) {
      int realWidth = size.width;
      int realHeight = size.height;
      int resolution = realWidth * realHeight;
      if (resolution < 320 * 240 || resolution > 854 * 480) {
        continue;
      }

      boolean isCandidatePortrait = realWidth < realHeight;
      int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
      int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;

      // Compares aspect ratios by cross-multiplying instead of dividing: a screen of 800x480
      // against 640x480 gives |384000 - 307200| = 76800, and an equal ratio gives 0 and returns at
      // once.
      int difference = Math.abs(screenResolution.x * maybeFlippedHeight - screenResolution.y * maybeFlippedWidth);
      if (difference == 0) {
        return new Point(realWidth, realHeight);
      }
      if (difference < bestDifference) {
        // Strict less-than keeps the first size on ties.
        resultResolution = new Point(realWidth, realHeight);
        bestDifference = difference;
      }
    }

    // Fall back to the current preview size
    if (resultResolution == null) {
      Camera.Size defaultSize = baseParameters.getPreviewSize();
      resultResolution = new Point(defaultSize.width, defaultSize.height);
      Log.i("CameraConfigurationV5", "No suitable preview sizes, using default: " + resultResolution);
    }

    return resultResolution;
	}

  /**
   * Returns the first desired value found in supportedValues, so argument order sets priority.
   * Returns null when supportedValues is null or nothing matches.
   */
  private static String findSupportedValue(Collection<String> supportedValues, String... desiredValues) {
    Log.i("CameraConfigurationV5", "Supported values: " + supportedValues);
    String result = null;
    if (supportedValues != null) {
      for (String desiredValue : desiredValues) {
        if (supportedValues.contains(desiredValue)) {
          result = desiredValue;
          break;
        }
      }
    }
    Log.i("CameraConfigurationV5", "Settable value: " + result);
    return result;
  }

}
