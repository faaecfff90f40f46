/*
 * Builds notification data for account notifications. Each constant carries its own text resource,
 * and all of them share one title resource. createNotification places the data on the accounts
 * channel and attaches a content intent that opens SignInActivity.
 */
package app.notification;

import app.dispatch2.NotificationData;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.office.accounts.SignInActivity;

public enum AccountNotification {
    NOT_SIGNED_IN(R.string.notification_accounts__imageUpload_signIn_text),
    MISSING_SCOPES(R.string.notification_accounts__imageUpload_scopes_text),
    FOLDER_ERROR(R.string.notification_accounts__imageUpload_folder_text);

    private final int m_resIdTitle = R.string.notification_accounts__imageUpload_title;
    private final int m_resIdText;

    AccountNotification(int message) {
        this.m_resIdText = message;
    }

    public final NotificationData createNotification(Context applicationContext, String[] args) {
        Intent intent;
        // Every constant uses id 1001 for both the notification and the PendingIntent request
        // code. args are handed to NotificationData as given.
        NotificationData notificationData = new NotificationData(AccountNotificationChannel.ACCOUNTS_CHANNEL, 1001, this.m_resIdTitle, this.m_resIdText, args);
        // From API 23 the flag value combines FLAG_UPDATE_CURRENT with FLAG_IMMUTABLE. Older
        // versions lack FLAG_IMMUTABLE and use FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= 23) {
            intent = new Intent(applicationContext, SignInActivity.class);
            notificationData.contentIntent = PendingIntent.getActivity(applicationContext, 1001, intent, 201326592);
        } else {
            intent = new Intent(applicationContext, SignInActivity.class);
            notificationData.contentIntent = PendingIntent.getActivity(applicationContext, 1001, intent, 134217728);
        }
        return notificationData;
    }
}
