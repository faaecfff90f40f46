package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.logging.Logger;
import app.logging.LoggerProvider;

/**
 * Builds intent extra keys and actions that are unique to a class, and starts the common view
 * and mail intents.
 */
public abstract class ExtraKeyBuilder {

  private static final Logger log = LoggerProvider.getLogger("ExtraKeyBuilder");

  /** The key {@code <full class name>.<name>}. */
  public static String build(final Class<?> owner, final String name) {
    return owner.getName() + "." + name;
  }

  public static String buildKey(final Class<?> owner, final String name) {
    return build(owner, name);
  }

  public static String classKey(final Class<?> owner, final String name) {
    return build(owner, name);
  }

  public static String createKey(final Class<?> owner, final String name) {
    return build(owner, name);
  }

  /** The key {@code <enum class name>.<constant name>}. */
  public static String enumKey(final Enum<?> value) {
    return build(value.getDeclaringClass(), value.name());
  }

  /** The constant whose {@link #enumKey} is {@code key}, or null. */
  public static <E extends Enum<E>> E enumFromKey(final Class<E> type, final String key) {
    for (E value : type.getEnumConstants()) {
      if (enumKey(value).equals(key)) {
        return value;
      }
    }
    return null;
  }

  /** The broadcast action that belongs to the class of {@code source}. */
  public static String createAction(final Object source) {
    return build(source.getClass(), "ACTION");
  }

  public static Intent createViewIntent(final Uri uri) {
    return new Intent(Intent.ACTION_VIEW, uri);
  }

  /** Starts the intent; returns false if no activity can handle it. */
  public static boolean startActivitySafely(final Context context, final Intent intent) {
    try {
      if (!(context instanceof android.app.Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      log.warnThrowable("no activity for %s", e, intent);
      return false;
    }
  }

  public static boolean openUrl(final Context context, final String url) {
    if (url == null) {
      return false;
    }
    return startActivitySafely(context, createViewIntent(Uri.parse(url)));
  }

  /** Opens the mail app with a {@code mailto:} uri (subject and body as its query). */
  public static boolean composeEmail(final Context context, final String mailtoUri) {
    return startActivitySafely(context, new Intent(Intent.ACTION_SENDTO, Uri.parse(mailtoUri)));
  }
}
