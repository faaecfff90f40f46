package com.milerio.android.bluescanner;

import android.content.Context;
import android.os.Bundle;

import app.dispatch2.NotificationData;

/** The message a notification hands to NotificationActivity as its "Message" bundle. */
public final class NotificationMessage {

    private NotificationMessage() {
    }

    /**
     * Reads the bundle under the keys that the notifications write. String ids of 0 mean none; a
     * null bundle gives a message without title, text or link.
     */
    public static final class Parser {
        public final int title;
        public final int message;
        public final String[] arguments;
        public final int linkTextResId;
        public final int linkUrlResId;

        public Parser(Bundle bundle) {
            Bundle extras = bundle != null ? bundle : Bundle.EMPTY;
            this.title = extras.getInt("KEY_CONTENT_TITLE");
            this.message = extras.getInt("KEY_EXTENDED_MESSAGE");
            this.arguments = extras.getStringArray("KEY_ARGUMENTS");
            this.linkTextResId = extras.getInt("KEY_LINK_TEXT");
            this.linkUrlResId = extras.getInt("KEY_LINK_URL");
        }

        /** The string of the given id, filled with the message's arguments; "" for id 0. */
        public String resolve(Context context, int resId) {
            return NotificationData.formatString(context, resId, arguments);
        }
    }
}
