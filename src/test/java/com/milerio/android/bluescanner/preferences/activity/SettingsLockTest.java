/*
 * Sets a settings password through the lock-config screen's password dialog, then launches the
 * settings twice from a bare host activity. A wrong password starts nothing, and the right one
 * starts PreferencesActivity. The lock state lives in the AppConfiguration singleton, so it
 * carries from the first step into both launches. Each launch shows a dialog, so a call to answer
 * has to follow it before anything is asserted.
 */
package com.milerio.android.bluescanner.preferences.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.config.AppConfiguration;
import app.dialog.PasswordConfigDialog;

/** A password set on the lock screen guards the settings: only the right password opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsLockTest {

    /**
     * Fills in and confirms whichever PasswordConfigDialog the host shows under the tag
     * config_password_dialog. A null confirmation leaves the confirm field untouched, which is how
     * both launch steps call it.
     */
    private static void answer(Activity host, String password, String confirmation) {
        // Drains the main looper first so the shown dialog fragment is attached and can be found
        // by its tag.
        ShadowLooper.idleMainLooper();
        PasswordConfigDialog dialog = (PasswordConfigDialog) host.getFragmentManager()
                .findFragmentByTag("config_password_dialog");
        dialog.passwordField.setText(password);
        if (confirmation != null) {
            dialog.confirmField.setText(confirmation);
        }
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper again so the work the positive click posts, such as starting an
        // activity, has run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void passwordFromTheLockScreenGuardsTheSettings() {
        PreferencesActivity_LockConfig lockScreen = Robolectric.buildActivity(PreferencesActivity_LockConfig.class)
                .setup().get();
        // Calls the row's click listener directly instead of clicking the row, which opens the
        // set-password dialog on the lock screen.
        lockScreen.passwordPreference.getOnPreferenceClickListener().onPreferenceClick(lockScreen.passwordPreference);
        answer(lockScreen, "4711", "4711");
        assertTrue(lockScreen.passwordPreference.isChecked());
        assertTrue(AppConfiguration.getInstance().lockConfig.isSettingsLocked());

        // A plain FragmentActivity stands in as the launching screen, so any started activity can
        // only come from PreferencesActivity.launch.
        FragmentActivity scanView = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreferencesActivity.launch(scanView, false);
        answer(scanView, "0000", null);
        // With the wrong password, no activity has been queued on the host.
        assertNull(shadowOf(scanView).getNextStartedActivity());

        // Launching again shows a fresh dialog. The earlier wrong answer queued no intent, so the
        // next started activity can only come from this attempt.
        PreferencesActivity.launch(scanView, false);
        answer(scanView, "4711", null);
        Intent started = shadowOf(scanView).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());
    }
}
