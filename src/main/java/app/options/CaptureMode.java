package app.options;

/**
 * Where the form page's image field takes its picture from, as its "captureMode" parameter names
 * it: ask the user, the camera, or the gallery.
 */
public enum CaptureMode {
    ask,
    camera,
    gallery
}
