package app.util;

import android.hardware.Camera;
import android.util.Log;
import app.camera2.CameraFacing;
import app.datalogic.ImageBlock;

public abstract class CameraOpener {

  /**
   * Opens a camera and wraps it together with its index, facing and orientation.
   *
   * @param cameraId index of the camera to open; a negative value selects the first back-facing
   *   camera, or camera 0 if there is none
   * @return the opened camera, or null if there are no cameras, the index is out of range or
   *   {@link Camera#open(int)} returned null
   */
  public static ImageBlock openCamera(int cameraId) {

    int cameraCount = Camera.getNumberOfCameras();
    int target = 0;

    if (cameraCount == 0) {
      Log.w("r7.x6", "No cameras!");
      return null;
    }
    else if (cameraId >= cameraCount) {
      Log.w("r7.x6", "Requested camera does not exist: " + cameraId);
      return null;
    }
    else if (cameraId > -1) {
      target = cameraId;
    }
    else {
      Camera.CameraInfo info;
      int defaultBackCamera;
      for (defaultBackCamera = 0; defaultBackCamera < cameraCount; defaultBackCamera++) {
        info = new Camera.CameraInfo();
        Camera.getCameraInfo(defaultBackCamera, info);
        // Indexing values() by info.facing requires CameraFacing to list its constants in the
        // order of the CameraInfo facing codes.
        if ((CameraFacing.values())[info.facing] == CameraFacing.BACK) break;
      }
      // defaultBackCamera equals cameraCount if no back camera exists
      if (defaultBackCamera == cameraCount) {
        Log.i("r7.x6", "No camera facing " + CameraFacing.BACK + "; returning camera #" + 0);
      }
      else {
        target = defaultBackCamera;
      }
    }

    Log.i("r7.x6", "Opening camera #" + target);

    // Facing and orientation are read for the chosen index before opening and are stored with the
    // camera.
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(target, info);
    Camera camera = Camera.open(target);

    if (camera == null) {
      return null;
    }
    else {
      return new ImageBlock(target, camera, (CameraFacing.values())[info.facing], info.orientation);
    }
  }

}
