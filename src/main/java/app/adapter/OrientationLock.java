package app.adapter;

/** Screen orientation locking mode. */
public enum OrientationLock {
  /** Sensor based automatic rotation of screen. */
  SENSOR,
  /** Device is restricted to a specific handheld orientation. */
  LOCKED_FIXED,
  /** Screen is locked and the view follows the device rotation. */
  LOCKED_ROTATE
}
