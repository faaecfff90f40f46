/*
 * Holds the two shared channel descriptors. AccountNotification posts to ACCOUNTS_CHANNEL and
 * EncryptionNotification to ENCRYPTION_CHANNEL. The constructor only forwards its arguments to
 * BaseNotification.
 */
package app.notification;

import app.dispatch2.BaseNotification;

import com.milerio.android.bluescanner.TApplicationBase;

public final class AccountNotificationChannel extends BaseNotification {
    public static final channels.NotificationType ACCOUNTS_CHANNEL;
    public static final channels.NotificationType ENCRYPTION_CHANNEL;

    static{
        ACCOUNTS_CHANNEL = new channels.NotificationType("Accounts", 1000);
        ENCRYPTION_CHANNEL = new channels.NotificationType("EncryptionChanged", 0);
    }

    public AccountNotificationChannel(TApplicationBase application, String channelId, String channelName, String channelDescription) {
        super(application, channelId, channelName, channelDescription);
    }
}
