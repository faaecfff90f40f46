/*
 * Where an image should come from: ask the user, camera, or gallery.
 */
package app.ui;

public enum ImageSource {
    ask,
    camera,
    gallery,
}
