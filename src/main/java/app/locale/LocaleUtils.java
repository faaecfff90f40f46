package app.locale;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides function to retrieve a {@link Locale} for the given {@code languageTag}.
 */
public abstract class LocaleUtils {

  static {
    new ConcurrentHashMap();
    new ConcurrentHashMap();
  }

  /**
   * Tells whether {@code s} looks like a language code, i.e., two or three lowercase letters.
   *
   * @param s a string.
   * @return {@code true} if {@code s} looks like a language code.
   */
  public static boolean isLanguageCode(final String s) {
    // Null or empty is never a code.
    if (s == null || s.length() == 0) {
      return false;
    }
    for (int i = 0, length = s.length(); i < length; ++i) {
      // Character.isLowerCase accepts any Unicode lowercase letter, not only a to z.
      if (!Character.isLowerCase(s.charAt(i))) {
        return false;
      }
    }
    // Length is checked after the letters, so "deu" passes and "d" or "deut" fail.
    return s.length() == 2 || s.length() == 3;
  }

  /**
   * Tells whether {@code s} looks like a numeric region code, i.e., three digits.
   *
   * @param s a string.
   * @return {@code true} if {@code s} looks like a region code.
   */
  public static boolean isNumericRegionCode(final String s) {
    if (s == null || s.length() == 0) {
      return false;
    }
    for (int i = 0, length = s.length(); i < length; ++i) {
      // Character.isDigit accepts any Unicode digit, not only 0 to 9.
      if (!Character.isDigit(s.charAt(i))) {
        return false;
      }
    }
    return s.length() == 3;
  }

  /**
   * Tells whether {@code s} looks like a country code, i.e., two uppercase letters.
   *
   * @param s a string.
   * @return {@code true} if {@code s} looks like a country code.
   */
  public static boolean isCountryCode(final String s) {
    if (s == null || s.length() == 0) {
      return false;
    }
    for (int i = 0, length = s.length(); i < length; ++i) {
      if (!Character.isUpperCase(s.charAt(i))) {
        return false;
      }
    }
    return s.length() == 2;
  }

  /**
   * Parses a locale of the form:
   *
   * <pre>
   *    lang or lang_COUNTRY or lang_COUNTRY_variant.
   * </pre>
   *
   * A dash may be used instead of the underscore.
   *
   * @param languageTag Either &quot;&quot;, &quot;lang&quot;, &quot;lang_COUNTRY&quot;, &quot;_COUNTRY&quot; or &quot;_COUNTRY_variant&quot;.
   * @return The corresponding {@code Locale} or {@code null} if {@code languageTag} is {@code null}.
   * @throws IllegalArgumentException If {@code languageTag} is a string which does not represent a valid locale.
   */
  public static Locale parseLocale(final String languageTag) {
    if (languageTag == null) {
      return null;
    } else if (languageTag.isEmpty()) {
      // The empty tag gives a locale with empty language and country.
      return new Locale("", "");
    } else if (languageTag.contains("#")) {
      throw new IllegalArgumentException("Invalid locale format: " + languageTag);
    }
    final int count = languageTag.length();
    // A single character is never valid, for example "d" or "_".
    if (count < 2) {
      throw new IllegalArgumentException("Invalid locale format: " + languageTag);
    }
    final char firstChar = languageTag.charAt(0);
    // A leading separator means a country-only tag: "_GB" or "_GB_POSIX".
    if (firstChar == '_' || firstChar == '-') {
      if (count < 3) {
        throw new IllegalArgumentException("Invalid locale format: " + languageTag);
      }
      final char secondChar = languageTag.charAt(1);
      final char thirdChar = languageTag.charAt(2);
      if (!Character.isUpperCase(secondChar) || !Character.isUpperCase(thirdChar)) {
        throw new IllegalArgumentException("Invalid locale format: " + languageTag);
      }
      // "_GB" gives country "GB" with no language.
      if (count == 3) {
        return new Locale("", languageTag.substring(1, 3));
      }
      // Length 4, such as "_GB_", would leave an empty variant and is rejected.
      if (count < 5) {
        throw new IllegalArgumentException("Invalid locale format: " + languageTag);
      }
      // The second separator must match the first, so "-GB_POSIX" is rejected.
      if (languageTag.charAt(3) != firstChar) {
        throw new IllegalArgumentException("Invalid locale format: " + languageTag);
      }
      // "_GB_POSIX" gives country "GB" and variant "POSIX".
      return new Locale("", languageTag.substring(1, 3), languageTag.substring(4));
    } else if (isLanguageCode(languageTag)) {
      // A bare language code such as "de" or "deu".
      return new Locale(languageTag);
    } else {
      // Underscore wins when present, so "en-US_x" is split on '_' and the dash stays inside a
      // part.
      final char separator = languageTag.indexOf('_') == -1 ? '-' : '_';
      // A limit of 3 keeps later separators inside the variant: "en_US_a_b" gives variant "a_b".
      final String[] parts = languageTag.split(String.valueOf(separator), 3);
      final String language = parts[0];
      if (parts.length == 2) {
        final String country = parts[1];
        // A three-digit region such as "419" is accepted without checking the language part.
        if ((isLanguageCode(language) && isCountryCode(country)) || isNumericRegionCode(country)) {
          return new Locale(language, country);
        }
      } else if (parts.length == 3) {
        final String country = parts[1];
        final String variant = parts[2];
        if (isLanguageCode(language)
            && (country.isEmpty() || isCountryCode(country) || isNumericRegionCode(country)) && !variant.isEmpty()) {
          return new Locale(language, country, variant);
        }
      }
      // Every other shape ends here, including a single part that is no language code, such as
      // "EN".
      throw new IllegalArgumentException("Invalid locale format: " + languageTag);
    }
  }

}
