/*
 * Shows a notification message passed in under the "Message" bundle extra, filling the title and
 * message views through NotificationMessage.Parser, and shows a more-info button only when a link
 * is present. One click handler serves both buttons: close finishes the activity, and more-info
 * opens the link URL stored during onCreate.
 */
package com.milerio.android.bluescanner;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.milerio.android.bluescanner.office.R;

import app.util.ExtraKeyBuilder;

public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {

	public Button moreInfoButton;
	public Button closeButton;
	public String linkUrl;

	@Override

	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_message);

		Toolbar toolbar = (Toolbar) findViewById(R.id.activity_notification__toolbar);
		setSupportActionBar(toolbar);

		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("Message");
		NotificationMessage.Parser parser = new NotificationMessage.Parser(bundle);

		((TextView)findViewById(R.id.activity_notification_tvTitle)).setText(parser.resolve(this, parser.title));
		((TextView)findViewById(R.id.activity_notification_tvMessage)).setText(parser.resolve(this, parser.message));

		this.moreInfoButton = findViewById(R.id.activity_notification_btMoreInfo);
		// A link resource id of 0 means there is no link, so linkUrl stays null and the button is
		// hidden in the else branch.
		this.linkUrl = parser.linkUrlResId != 0 ? getString(parser.linkUrlResId) : null;
		if (!TextUtils.isEmpty(this.linkUrl)) {
			// A link text id of 0 leaves the button with no text, even though the link is shown.
			moreInfoButton.setText(parser.linkTextResId != 0 ? getString(parser.linkTextResId) : null);
			moreInfoButton.setOnClickListener(this);
			moreInfoButton.setVisibility(View.VISIBLE);
		}
		else {
			moreInfoButton.setVisibility(View.GONE);
		}

		closeButton = findViewById(R.id.activity_notification_btClose);
		closeButton.setOnClickListener(this);
	}

	@Override
	public final void onClick(final View v) {
		// The buttons are matched by identity. The more-info branch can only fire when a link
		// exists, because its listener is set only in that case.
		if (v == closeButton) {
			finish();
		}
		else if (v == moreInfoButton) {
			ExtraKeyBuilder.openUrl(NotificationActivity.this, this.linkUrl);
		}
	}

}
