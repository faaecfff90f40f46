/*
 * Host callbacks that reset the camera and report whether it is ready.
 */
package app.adapter;

public interface CameraEvents {
  void onReset();

  boolean isReady();
}
