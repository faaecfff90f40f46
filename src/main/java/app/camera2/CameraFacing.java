/*
 * Two-value choice between the back and the front camera.
 */
package app.camera2;

public enum CameraFacing {
    BACK,
    FRONT;

    CameraFacing() {
    }
}
