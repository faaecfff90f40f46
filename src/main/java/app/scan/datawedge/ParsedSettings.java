/*
 * Copies five loosely typed HostConfig fields into typed final fields once, at construction.
 */
package app.scan.datawedge;

import config.HostConfig;

public final class ParsedSettings {

  public final Long size;

  public final SettingsSource source;

  public final Boolean visible;

  public final Boolean ready;

  public final Boolean locked;

  /**
   * Each cast throws ClassCastException on a wrong type; null values pass through unchanged.
   */
  public ParsedSettings(HostConfig config) {
    this.size = (Long) config.size;
    this.source = (SettingsSource) config.source;
    this.visible = (Boolean) config.visible;
    this.ready = (Boolean) config.ready;
    this.locked = (Boolean) config.locked;
  }
}
