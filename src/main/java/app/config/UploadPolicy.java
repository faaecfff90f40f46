/*
 * Three upload choices: never, only on error, or always.
 */
package app.config;

public enum UploadPolicy {
  NEVER, ON_ERROR, ALWAYS
}
