/*
 * Shows the pending permissions in a list with done, settings and accept-all buttons, working with
 * AskPermissionManager and PendingPermissions. onCreate reads the START_PREFERENCES extra. Without
 * it, and with no permission groups to request, onCreate sends the manager's finished callback and
 * closes. Otherwise it inflates the list layout and binds a PermissionListAdapter over the pending
 * list. Permission results with code 999900 and every onResume refresh that list, and onResume
 * also reattaches the license validator as its own listener and disables the accept-all button.
 */
package com.milerio.android.permission;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.Button;

import androidx.camera.core.impl.p1_2;

import app.device.TaggedLogger;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

import support.IterationErrors;

import app.permission.PermissionDefaults;
import app.permission.PendingPermissions;
import app.permission.AskPermissionManager;
import app.permission.ActivityClickListener;
import app.permission.CallbackClickListener;
import app.permission.PermissionListAdapter;
import app.permission.PermissionGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import app.license.LicenseInfo;
import app.license.LicenseValidator;

/**
 * Activity used to display a Permission Window for every missing permission.
 */
@Deprecated
public class AskPermissionsActivity extends ListActivity {

    public static final int NO_REQUEST = 0;

    public AskPermissionManager manager;
    public PermissionListAdapter adapter;
    public Button acceptAllButton;
    public boolean startPreferences;

    public AskPermissionsActivity() {
        // no AskPermissionConfiguration is available, so construction always fails
        int configurationId = PermissionDefaults.configurationId;
        throw new NullPointerException("Internal Error: AskPermissionConfiguration instance must be created before use!");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The title is formatted with the TaggedLogger instance's tag and is set before
        // super.onCreate runs.
        setTitle(getResources().getString(R.string.commons_preferences_permissions_settings_activity_title,
                TaggedLogger.getInstance().tag));

        super.onCreate(savedInstanceState);

        // The manager is looked up with the application context rather than this activity.
        manager = AskPermissionManager.getInstance(getApplicationContext());

        // False when the extra is absent, which enables the early-close check below.
        startPreferences = getIntent().getBooleanExtra("START_PREFERENCES", false);

        List pendingPermissionList = PendingPermissions.getPendingPermissions();
        if (pendingPermissionList != null) {
            Collections.sort(pendingPermissionList, new p1_2(this));
        }
        Iterator iterator = pendingPermissionList.iterator();
        if (iterator.hasNext()) {
            throw IterationErrors.unexpectedElement(iterator);
        }

        if (!startPreferences) {
            PendingPermissions.logger.info("Permission List Size=" + PendingPermissions.getPendingPermissions().size());

            EnumSet<PermissionGroup> requestGroups = EnumSet.noneOf(PermissionGroup.class);
            Iterator pendingIterator = PendingPermissions.getPendingPermissions().iterator();
            if (pendingIterator.hasNext()) {
                throw IterationErrors.unexpectedElement(pendingIterator);
            }

            if (requestGroups.isEmpty()) {
                // nothing to do for this activity
                AskPermissionManager.sendFinishedCallback();
                // Finishing in onCreate sends the activity straight to onDestroy without onResume,
                // which matters because adapter and acceptAllButton are only assigned after this
                // point.
                finish();
                return;
            }
        }

        setContentView(R.layout.commons_ask_permission_window_list_activity);
        // The adapter gets this activity in both of its first two arguments, plus the live pending
        // list.
        adapter = new PermissionListAdapter(this, this, PendingPermissions.getPendingPermissions());

        Button button = (Button) findViewById(R.id.commons_permissions_done_button);
        // Done and accept-all both use ActivityClickListener, told apart by code 0 and 1; the
        // settings button uses a CallbackClickListener instead.
        button.setOnClickListener(new ActivityClickListener(this, 0));

        button = (Button) findViewById(R.id.commons_permissions_settings_button);
        button.setOnClickListener(new CallbackClickListener());

        acceptAllButton = (Button) findViewById(R.id.commons_permissions_accept_all_button);
        acceptAllButton.setOnClickListener(new ActivityClickListener(this, 1));

        setListAdapter(adapter);
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissionIdentifiers, final int[] grantResults) {
        // Empty arrays, as delivered for an interrupted request, are ignored.
        if (permissionIdentifiers.length > 0 && grantResults.length > 0) {
            // Results for any other request code are not handled here.
            if (requestCode == 999900) {
                for (int index = 0; index < permissionIdentifiers.length; index++) {
                    PermissionGroup.checkIdentifier(permissionIdentifiers[index]);
                    Iterator iterator = PendingPermissions.getPendingPermissions().iterator();
                    if (iterator.hasNext()) {
                        throw IterationErrors.unexpectedElement(iterator);
                    }
                }
                // The list is refreshed once, after all identifiers have been processed.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onResume() {
        // On every resume the validator is set as the listener of its own listenerHolder, cast to
        // LicenseInfo.
        LicenseValidator validator = ((TApplication) getApplication()).appLauncher;
        ((LicenseInfo) validator.listenerHolder).listener = validator;

        // touches the pending permission list so that it is initialized
        ArrayList pendingPermissions = PendingPermissions.pendingPermissions;

        PendingPermissions.logger.info("Permission List Size=" + PendingPermissions.getPendingPermissions().size());

        EnumSet.noneOf(PermissionGroup.class);
        Iterator iterator = PendingPermissions.getPendingPermissions().iterator();
        if (iterator.hasNext()) {
            throw IterationErrors.unexpectedElement(iterator);
        }

        Iterator neededIterator = PendingPermissions.getPendingPermissions().iterator();
        if (neededIterator.hasNext()) {
            throw IterationErrors.unexpectedElement(neededIterator);
        }

        // Accept-all is disabled each time the activity comes back to the front.
        acceptAllButton.setEnabled(false);

        adapter.notifyDataSetChanged();

        // super.onResume runs only after the list has been refreshed.
        super.onResume();
    }
}
