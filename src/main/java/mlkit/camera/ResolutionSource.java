/*
 * Where a Resolution came from; fromName gives NONE for AUTO or unknown names.
 */
package mlkit.camera;

public enum ResolutionSource {
    NONE,
    USE_CASE,
    CAPTURE_RESULT
}
