/*
 * Looks for the requested file in each locale-specific candidate folder in turn through the asset
 * manager and returns the first folder that lists it, otherwise the base folder; the other public
 * methods only delegate to resolveDirectory.
 */
package app.util;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Finds the localized asset folder of a page: {@code <base>-<language>-r<COUNTRY>/},
 * {@code <base>-<language>/}, or else {@code <base>/}. The folder returned ends with "/".
 */
public abstract class HtmlAssetResolver {

  public static String resolveDirectory(final Context context, final String base, final String fileName) {
    // The default locale is read on every call, so a change of locale takes effect on the next
    // lookup; for de_AT with base "help" the candidates are "help-de-rAT" and then "help-de".
    final Locale locale = Locale.getDefault();
    final String[] candidates = {
        base + "-" + locale.getLanguage() + "-r" + locale.getCountry(),
        base + "-" + locale.getLanguage(),
    };
    for (String folder : candidates) {
      try {
        // A folder that cannot be listed counts as no match, and the search moves on.
        final String[] files = context.getAssets().list(folder);
        if (files != null && Arrays.asList(files).contains(fileName)) {
          return folder + "/";
        }
      } catch (IOException ignored) {
        // not there: try the next folder
      }
    }
    // The fallback is returned without checking that the base folder holds the file.
    return base + "/";
  }

  public static String resolve(final Context context, final String base, final String fileName) {
    return resolveDirectory(context, base, fileName);
  }

  public static String resolvePath(final Context context, final String base, final String fileName) {
    return resolveDirectory(context, base, fileName);
  }

  public static String getLocalizedFolder(final Context context, final String base, final String fileName) {
    return resolveDirectory(context, base, fileName);
  }
}
