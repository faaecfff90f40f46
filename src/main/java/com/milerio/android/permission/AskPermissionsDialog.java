/*
 * Shows a dialog-styled activity that names the missing permission groups and offers yes and no
 * buttons. The caller passes an EnumSet of PermissionGroup under EXTRA_MISSING_PERMISSIONS_KEY.
 * onCreate turns each group into its label string, then lists the labels sorted and
 * comma-separated in the message, each in bold. Both buttons go to DialogButtonListener, which
 * gets 0 for yes and 1 for no.
 */
package com.milerio.android.permission;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.Button;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;

import app.permission.PendingPermissions;
import app.permission.AskPermissionManager;
import app.permission.DialogButtonListener;
import app.permission.PermissionGroup;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;

import app.util.ExtraKeyBuilder;

/**
 * Android Activity used to display a permission dialog for every missing permission.
 */
@Deprecated
public class AskPermissionsDialog extends Activity {

    /**
     * The starter of this activity puts the EnumSet under this key, and onCreate reads the same
     * key back.
     */
    public static final String EXTRA_MISSING_PERMISSIONS_KEY =
            ExtraKeyBuilder.build(AskPermissionsDialog.class, "EXTRA_MISSING_PERMISSIONS");

    public AskPermissionManager manager;

    static {
        // touches the pending permission list so that it is initialized
        ArrayList pendingPermissions = PendingPermissions.pendingPermissions;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commons_ask_permission_dialog);
        // Touching outside the window finishes the activity, as with a dialog.
        setFinishOnTouchOutside(true);

        manager = AskPermissionManager.getInstance(getApplicationContext());

        // A missing extra yields null, which skips the title and message but still wires up both
        // buttons.
        EnumSet<PermissionGroup> entries = (EnumSet<PermissionGroup>) getIntent().getSerializableExtra(EXTRA_MISSING_PERMISSIONS_KEY);

        if (entries != null) {
            // The TreeSet sorts the labels alphabetically and drops duplicates when two groups
            // share one label.
            Set<String> groups = new TreeSet<String>();
            for (PermissionGroup entry : entries) {
                groups.add(getString(entry.getGroupResId()));
            }

            setTitle(R.string.commons_ask_permission_dialog_title);

            TextView messageTextView = (TextView) findViewById(R.id.commons_ask_permission_dialog_text);
            String message = getString(R.string.commons_ask_permission_dialog_text, TextUtils.join(", ", groups));

            // formats the message, making the group names bold
            SpannableString ss = new SpannableString(message);
            for (String group : groups) {
                // Each label is bolded at its first occurrence in the full message; with labels
                // Camera and Location the list reads "Camera, Location", so Location starts 8
                // characters after the start of the list.
                int index = message.indexOf(group);
                ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, index + group.length(), 0);
            }
            messageTextView.setText(ss);
        }

        Button buttonYes = (Button) findViewById(R.id.commons_ask_permission_dialog_button_yes);
        buttonYes.setOnClickListener(new DialogButtonListener(this, 0));

        Button buttonNo = (Button) findViewById(R.id.commons_ask_permission_dialog_button_no);
        buttonNo.setOnClickListener(new DialogButtonListener(this, 1));
    }

}
