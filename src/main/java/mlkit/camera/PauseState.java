/*
 * A three-valued pause state, from busy through a wanted pause to paused.
 */
package mlkit.camera;

public enum PauseState {
    BUSY,
    WANT_PAUSE,
    PAUSED
}
