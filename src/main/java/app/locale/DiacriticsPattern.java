/*
 * Holds DEFAULT as zero; class loading also compiles a combining-diacritical-marks regex.
 */
package app.locale;

import java.util.regex.Pattern;

public abstract class DiacriticsPattern {

  public static final int DEFAULT;

  static {
    DEFAULT = 0;
    Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
  }

}
