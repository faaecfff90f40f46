/*
 * Keeps the app's managed-configuration restrictions and answers whether they are usable. The
 * constructor only logs whether any active device admin is a profile owner. refreshRestrictions
 * must run before getRestrictions returns anything but an empty bundle. All three synchronized
 * methods lock the same instance, so a refresh and a read never interleave.
 */
package appsupport;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Build;
import android.os.Bundle;

import com.milerio.android.TApplication;

import app.logging.Logger;
import app.logging.LoggerProvider;

import java.util.List;

public final class ManagedConfig {

    public static final Logger LOG = LoggerProvider.getLogger("ACME " + ManagedConfig.class.getSimpleName());

    /* Singleton instance. */
    public static ManagedConfig instance;

            /* App related. */
    public final Context appContext;

            /* Restrictions. */
    public Bundle restrictions;


        /* --------------------------------------------------------------------------------------------- */
        /* Constructor. */
        /* --------------------------------------------------------------------------------------------- */

    public ManagedConfig(final TApplication application) {
        // Save context.
        appContext = application.getApplicationContext();

        // Initialize data.
        restrictions = null;

        // Log mgmt model.
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) application.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A null list means there are no active admins, so the profile check is skipped.
        List<ComponentName> activeAdmins = devicePolicyManager.getActiveAdmins();
        if (activeAdmins != null) {
            for (ComponentName admin : activeAdmins) {
                String adminPackageName = admin.getPackageName();
                // Stops at the first admin that owns the profile, so the message is logged at most
                // once.
                if (devicePolicyManager.isProfileOwnerApp(adminPackageName)) {
                    LOG.debug("-- Running in work or managed profile.");
                    break;
                }
            }
        }
    }

    public synchronized Bundle getRestrictions() {
        // Hands out a copy, or an empty bundle before the first refresh, so callers cannot replace
        // the stored bundle.
        return this.restrictions == null ? new Bundle() : new Bundle(restrictions);
    }

    public synchronized boolean isConfigValid() {
        // The config is valid below API 22, before any refresh, or when the "restrictions_pending"
        // flag is absent or false. Only a true flag on newer systems makes it invalid.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) || (this.restrictions == null)
                || !this.restrictions.getBoolean("restrictions_pending", false);
    }

    public synchronized void refreshRestrictions() {
        // Replaces the stored bundle with the current restrictions. An invalid result is still
        // kept and only logged.
        this.restrictions = ((RestrictionsManager) appContext.getSystemService(Context.RESTRICTIONS_SERVICE)).getApplicationRestrictions();
        if (!this.isConfigValid()) {
            LOG.notice("App configuration is invalid.");
        }
    }
}
