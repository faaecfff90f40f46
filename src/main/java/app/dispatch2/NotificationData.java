package app.dispatch2;

import android.app.PendingIntent;
import android.content.Context;

/** One notification to post: its kind, id, title and text resources with their arguments. */
public final class NotificationData {

  public final Object type;
  public final int id;
  public final int titleResId;
  public final int textResId;
  public final String[] args;
  public PendingIntent contentIntent;

  public NotificationData(final Object type, final int id, final int titleResId, final int textResId,
      final String[] args) {
    this.type = type;
    this.id = id;
    this.titleResId = titleResId;
    this.textResId = textResId;
    this.args = args;
  }

  /** The string resource filled with the arguments; "" for resource 0. */
  public static String formatString(final Context context, final int resId, final String[] args) {
    if (resId == 0) {
      return "";
    }
    return args == null ? context.getString(resId) : context.getString(resId, (Object[]) args);
  }
}
