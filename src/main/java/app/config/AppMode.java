/*
 * Two app modes; AppConfiguration.resolveAppMode passes WIRELESS as its default.
 */
package app.config;

public enum AppMode {
  WIRELESS, OFFICE
}
