/*
 * Declares an abstract class with no members or behaviour.
 */
package app.model;

public abstract class UploadStatusMap {
}
