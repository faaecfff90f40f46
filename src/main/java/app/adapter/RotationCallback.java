package app.adapter;

/**
 * Receives view rotation changes in degrees. The first call can pass -1 as the old rotation.
 */
public interface RotationCallback {

  /**
   * @param rotation The new view rotation.
   * @param oldViewRotation The old view rotation.
   */
  void onRotationChanged(final int rotation, int oldViewRotation);
}
