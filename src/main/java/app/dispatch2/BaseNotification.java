/*
 * Registers a notification channel when built and posts notifications into it. On API 26 and later
 * the constructor creates the channel with default importance; below that the channel id is only
 * passed to the builder. post formats the title and the text from string resources with the same
 * arguments and posts them under the data's id.
 */
package app.dispatch2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.logging.Logger;
import app.logging.LoggerProvider;

/** A notification channel of the app; {@link #post} shows a notification in it. */
public class BaseNotification {

  private static final Logger log = LoggerProvider.getLogger("BaseNotification");

  public final Context context;
  public final String channelId;

  public BaseNotification(final Context context, final String channelId, final String channelName,
      final String channelDescription) {
    this.context = context;
    this.channelId = channelId;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      final NotificationChannel channel =
          new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
      channel.setDescription(channelDescription);
      ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
          .createNotificationChannel(channel);
    }
  }

  public void post(final NotificationData data) {
    // Formatted once, the text serves both as the collapsed line and as the expanded big-text
    // body.
    final String text = NotificationData.formatString(context, data.textResId, data.args);
    final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
        .setSmallIcon(context.getApplicationInfo().icon)
        .setContentTitle(NotificationData.formatString(context, data.titleResId, data.args))
        .setContentText(text)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
        .setContentIntent(data.contentIntent)
        .setAutoCancel(true);
    // A SecurityException from notify is only logged with the id, so a post that fails never
    // reaches the caller.
    try {
      NotificationManagerCompat.from(context).notify(data.id, builder.build());
    } catch (SecurityException e) {
      log.warn("notification %d not shown: %s", data.id, e.getMessage());
    }
  }
}
