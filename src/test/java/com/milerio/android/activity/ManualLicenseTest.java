/*
 * Opens the ManualLicense screen, types a code, runs the check and waits for the result dialog. It
 * then asserts the refusal message, the failure flag and that the app is still unlicensed. The
 * execute button stays disabled until a code is entered.
 */
package com.milerio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Manual licence entry: the code is checked by the licence service, which grants nothing here. */
@RunWith(RobolectricTestRunner.class)
public class ManualLicenseTest {

    @Test
    public void aCodeIsValidatedAndTheRefusalShown() throws Exception {
        ManualLicense activity = Robolectric.buildActivity(ManualLicense.class).setup().get();
        TApplication app = (TApplication) activity.getApplication();
        Button execute = activity.findViewById(R.id.manual_license_btExecute);
        String deviceId = ((TextView) activity.findViewById(R.id.manual_license_tvDeviceId)).getText().toString();
        assertTrue(deviceId, deviceId.length() > 0);
        assertFalse(execute.isEnabled());

        ((EditText) activity.findViewById(R.id.manual_license_edCode)).setText("ABCD-1234");
        assertTrue(execute.isEnabled());
        execute.performClick();

        // The dialog appears only once the check finishes. The loop idles the main looper and
        // sleeps 100 ms between tries, for up to 100 tries or about 10 seconds.
        Dialog result = null;
        for (int i = 0; i < 100 && result == null; i++) {
            ShadowLooper.idleMainLooper();
            result = ShadowDialog.getLatestDialog();
            if (result == null) {
                Thread.sleep(100);
            }
        }
        assertNotNull(result);
        // The expected message is the unknown-licence string formatted with the entered code.
        assertEquals(activity.getString(R.string.commons_manual_license_msg_license_unknown, "ABCD-1234"), activity.dialogMessage);
        assertFalse(activity.dialogSuccess);
        assertFalse(app.appLauncher.isLicensed());
    }
}
