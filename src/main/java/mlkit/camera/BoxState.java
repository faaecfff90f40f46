/*
 * Three states of a detected box; OverlayPaints chooses colors from each.
 */
package mlkit.camera;

public enum BoxState {
    DEFAULT,
    SELECTED,
    BLACKLISTED
}
