/*
 * Shows one message screen. The title, body and optional link button come from an ImageBlock
 * rebuilt from the "Message" bundle extra of the launching intent. onCreate looks up the views and
 * hands the block to bindMessage, and onNewIntent rebinds the same views when a new intent reaches
 * the running instance. moreInfoUrl is written by bindMessage and read by onClick, so the button
 * opens the link of the last bound message. Finishing while this is the task root first starts the
 * app's launcher activity in a new task.
 */
package com.milerio.android.bluescanner.notification;

import app.datalogic.ImageBlock;
import app.dispatch2.NotificationData;
import app.notification.LinkDetails;
import app.util.ExtraKeyBuilder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.milerio.android.bluescanner.office.R;

public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int INITIAL_VALUE = 0;
    public Button closeButton;
    public Button moreInfoButton;
    public TextView messageView;
    public TextView titleView;
    /**
     * Set only by bindMessage; it is null when the message has no link resource.
     */
    public String moreInfoUrl;
    
    /**
     * Title and body are both formatted with the block's data array as arguments: id selects the
     * title text and width the body text. A LinkDetails resource id of 0 means not set and yields
     * null. The button is shown only when the resolved URL is non-empty, and a link with a URL but
     * no text resource shows the button without text.
     */
    public final void bindMessage(final ImageBlock imageBlock) {
        this.titleView.setText(NotificationData.formatString(this, imageBlock.id, (String[])imageBlock.data));
        this.messageView.setText(NotificationData.formatString(this, imageBlock.width, (String[])imageBlock.data));
        final LinkDetails linkDetails = (LinkDetails)imageBlock.source;
        if (linkDetails != null) {
            String string;
            if (linkDetails.linkUrlResId != 0) {
                string = this.getString(linkDetails.linkUrlResId);
            }
            else {
                string = null;
            }
            this.moreInfoUrl = string;
            if (!TextUtils.isEmpty(this.moreInfoUrl)) {
                String string2;
                if (linkDetails.linkTextResId != 0) {
                    string2 = this.getString(linkDetails.linkTextResId);
                }
                else {
                    string2 = null;
                }
                this.moreInfoButton.setText(string2);
                this.moreInfoButton.setVisibility(View.VISIBLE);
                // Returning here skips the hide that follows, which is reached only for an empty
                // or missing URL.
                return;
            }
            this.moreInfoButton.setVisibility(View.GONE);
        }
        else {
            this.moreInfoUrl = null;
            this.moreInfoButton.setVisibility(View.GONE);
        }
    }
    
    @Override
    public final void finish() {
        // The launcher intent is started only when no other activity remains in this task;
        // FLAG_ACTIVITY_NEW_TASK is set because the start goes through the application context
        // rather than an activity.
        if (this.isTaskRoot()) {
            final Intent launchIntentForPackage = this.getPackageManager().getLaunchIntentForPackage(this.getApplicationContext().getPackageName());
            if (launchIntentForPackage != null) {
                this.getApplicationContext().startActivity(launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        super.finish();
    }
    
    @Override
    public final void onClick(final View view) {
        final Button closeButton = this.closeButton;
        if (view == closeButton) {
            this.finish();
        }
        else if (view == this.moreInfoButton) {
            ExtraKeyBuilder.openUrl(this, this.moreInfoUrl);
        }
    }
    
    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_notification_message);
        this.setSupportActionBar((Toolbar)this.findViewById(R.id.activity_notification__toolbar));
        // Without the bundle there is nothing to show, so the activity finishes at once and the
        // views are never looked up.
        final Bundle bundleExtra = this.getIntent().getBundleExtra("Message");
        if (bundleExtra != null) {
            final ImageBlock fromBundle = ImageBlock.fromBundle(bundleExtra);
            this.titleView = (TextView)this.findViewById(R.id.activity_notification_tvTitle);
            this.messageView = (TextView)this.findViewById(R.id.activity_notification_tvMessage);
            (this.moreInfoButton = (Button)this.findViewById(R.id.activity_notification_btMoreInfo)).setOnClickListener(this);
            (this.closeButton = (Button)this.findViewById(R.id.activity_notification_btClose)).setOnClickListener(this);
            this.bindMessage(fromBundle);
        }
        else {
            this.finish();
        }
    }
    
    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the creating one;
        // an intent without the bundle leaves the current message on screen.
        this.setIntent(intent);
        final Bundle bundleExtra = intent.getBundleExtra("Message");
        if (bundleExtra != null) {
            this.bindMessage(ImageBlock.fromBundle(bundleExtra));
        }
    }
}
