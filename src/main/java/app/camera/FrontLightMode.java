package app.camera;

/**
 * The torch setting of the ZXing capture screen, stored by its name.
 */
public enum FrontLightMode {
    ON,
    AUTO,
    OFF
}
