/*
 * Turns encryption state changes for a sheet connection into notification data on the encryption
 * channel. Each constant holds resource ids for a title, a short text, a detail message and a
 * link. createNotification uses the connection's own notification id and passes the connection's
 * display name and add-in id as arguments. Its content intent opens NotificationActivity. The
 * intent carries every resource id and the arguments in a bundle, so that activity can show the
 * detailed message and link without looking up the constant.
 */
package app.notification;

import app.dispatch2.NotificationData;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.milerio.android.bluescanner.notification.NotificationActivity;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.office.connections.SheetConnection2;

public enum EncryptionNotification {
    /**
     * All three constants use the same more-info caption and link resources. They differ only in
     * title, text and detail message.
     */
    KEYS_CHANGED(
            R.string.notification_encryption__keys_changed_title,
            R.string.notification_encryption__keys_changed_text,
            R.string.notification_encryption__keys_changed_detailMessage,
            new LinkDetails(R.string.notification_encryption__btMoreInfo_caption, R.string.notification_encryption__btMoreInfo_url)
    ),
    ENABLED(R.string.notification_encryption__enabled_title, R.string.notification_encryption__enabled_text, R.string.notification_encryption__enabled_detailMessage, new LinkDetails(R.string.notification_encryption__btMoreInfo_caption, R.string.notification_encryption__btMoreInfo_url)),
    DISABLED(R.string.notification_encryption__disabled_title, R.string.notification_encryption__disabled_text, R.string.notification_encryption__disabled_detailMessage, new LinkDetails(R.string.notification_encryption__btMoreInfo_caption, R.string.notification_encryption__btMoreInfo_url));

    private final int m_resIdTitle;
    private final int m_resIdText;
    private final int m_resIdDetailMessage;
    private final LinkDetails m_linkDetails;

    EncryptionNotification(int title, int text, int detailMessage, LinkDetails linkDetails) {
        this.m_resIdTitle = title;
        this.m_resIdText = text;
        this.m_resIdDetailMessage = detailMessage;
        this.m_linkDetails = linkDetails;
    }

    public final NotificationData createNotification(Context applicationContext, SheetConnection2 connection) {
        Intent intent;
        // The same id serves as both the notification id and the PendingIntent request code. This
        // keeps intents for different connections apart.
        int notificationId = connection.getNotificationId();
        String[] arguments = new String[]{connection.getDisplayName(), connection.getAddinId()};
        NotificationData notificationData = new NotificationData(
                AccountNotificationChannel.ENCRYPTION_CHANNEL,
                notificationId,
                this.m_resIdTitle,
                this.m_resIdText,
                arguments
        );

        // The bundle keys must match the ones NotificationActivity reads; the link values are
        // resource ids, not resolved strings.
        Intent intent2 = new Intent(applicationContext, NotificationActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("KEY_NOTIFICATION_ID", notificationId);
        extras.putInt("KEY_CONTENT_TITLE", this.m_resIdTitle);
        extras.putInt("KEY_CONTENT_TEXT", this.m_resIdText);
        extras.putInt("KEY_EXTENDED_MESSAGE", this.m_resIdDetailMessage);
        extras.putStringArray("KEY_ARGUMENTS", arguments);
        extras.putInt("KEY_LINK_TEXT", this.m_linkDetails.linkTextResId);
        extras.putInt("KEY_LINK_URL", this.m_linkDetails.linkUrlResId);
        // putExtra returns the same Intent, so intent and intent2 refer to one object.
        intent = intent2.putExtra("Message", extras);
        // The flags are the same as in AccountNotification. With FLAG_UPDATE_CURRENT, a later
        // notification for the same connection replaces the extras of its existing PendingIntent.
        if (Build.VERSION.SDK_INT >= 23) {
            notificationData.contentIntent = PendingIntent.getActivity(applicationContext, notificationId, intent, 201326592);
        } else {
            notificationData.contentIntent = PendingIntent.getActivity(applicationContext, notificationId, intent, 134217728);
        }
        return notificationData;
    }
}
