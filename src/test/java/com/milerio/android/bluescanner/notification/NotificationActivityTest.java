/*
 * Builds the KEYS_CHANGED encryption notification for one add-in and opens NotificationActivity
 * with the intent saved in the notification's content PendingIntent, as a tap would. The title and
 * message must equal the formatted strings, the more-info button must start a view of the
 * configured URL, and the close button must finish the activity.
 */
package com.milerio.android.bluescanner.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.dispatch2.NotificationData;
import app.notification.EncryptionNotification;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.office.connections.SheetConnection2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message screen that an encryption notification opens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void showsTheNotifiedMessageWithItsLink() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationData data = EncryptionNotification.KEYS_CHANGED.createNotification(app, new SheetConnection2("addin-1"));
        // The PendingIntent shadow exposes the Intent it wraps, so the activity gets exactly the
        // extras the notification carries.
        Intent intent = shadowOf(data.contentIntent).getSavedIntent();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();

        // The expected text is formatted with null and the add-in id as format arguments.
        assertEquals(app.getString(R.string.notification_encryption__keys_changed_title, null, "addin-1"),
                activity.titleView.getText().toString());
        assertEquals(app.getString(R.string.notification_encryption__keys_changed_detailMessage, null, "addin-1"),
                activity.messageView.getText().toString());
        assertEquals(View.VISIBLE, activity.moreInfoButton.getVisibility());
        activity.moreInfoButton.performClick();
        assertEquals(app.getString(R.string.notification_encryption__btMoreInfo_url),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Closing is checked last, since a finishing activity is not used again.
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
