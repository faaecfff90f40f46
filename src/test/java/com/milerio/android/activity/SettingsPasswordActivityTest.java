/*
 * Runs SettingsPasswordActivity in its change and enter modes and presses the dialog's positive
 * button. Changing needs the new and confirm fields to match. On a match the activity stores an
 * encoded password in the default preferences, finishes, and sends a local PASSWORD_CHANGED
 * broadcast, which the test's receiver collects. Entering then accepts only the password just set.
 */
package com.milerio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cf.PasswordDialogMode;
import app.cf.PasswordResult;
import app.prefs.CommonKeys;
import app.util.ExtraKeyBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The settings password: setting it (confirmation must match) and entering it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPasswordActivityTest {

    private static SettingsPasswordActivity open(PasswordDialogMode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsPasswordActivity.class)
                .putExtra(SettingsPasswordActivity.MODE_KEY, mode);
        SettingsPasswordActivity activity = Robolectric.buildActivity(SettingsPasswordActivity.class, intent).setup().get();
        // Idles the main looper so work posted during setup has run before the test touches the
        // dialog.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void changeStoresTheEncodedPasswordAndEnterChecksIt() {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { results.add(intent); }
        }, new IntentFilter(ExtraKeyBuilder.createAction(PasswordResult.PASSWORD_CHANGED)));

        SettingsPasswordActivity change = open(PasswordDialogMode.CHANGE_PASSWORD);
        change.newPwdEdit.setText("secret");
        change.confirmPwdEdit.setText("other");
        change.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A mismatch shows the different-password view and keeps the activity open.
        assertEquals(View.VISIBLE, change.differentPwdView.getVisibility());
        assertFalse(change.isFinishing());

        change.confirmPwdEdit.setText("secret");
        change.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(change.isFinishing());
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString(CommonKeys.KEY_PASSWORD, "");
        assertFalse(stored.isEmpty());
        // The stored value is non-empty and differs from the typed text, so the password is not
        // kept as typed.
        assertFalse(stored.equals("secret"));
        // LocalBroadcastManager delivers through the main looper, so the broadcast is counted only
        // after idling. Exactly one arrives because the mismatched attempt sent none.
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());

        SettingsPasswordActivity enter = open(PasswordDialogMode.ENTER_PASSWORD);
        enter.pwdEdit.setText("wrong");
        enter.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong password shows the invalid view, and the same dialog then accepts the right one.
        assertEquals(View.VISIBLE, enter.invalidPwdView.getVisibility());
        enter.pwdEdit.setText("secret");
        enter.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(enter.isFinishing());
    }
}
