/*
 * Checks what the Application does at start. Where a licence check is allowed, no rating prompt is
 * set up and no launch is counted. A managed configuration set on the device's RestrictionsManager
 * is read at start, and read again when the restrictions-changed broadcast arrives.
 * managedSettings wraps name-value settings in the XML and bundle shape the app reads from the
 * restrictions.
 */
package com.milerio.android.bluescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;

import app.camera.AppRatingHelper;
import app.config.AppConfiguration;
import com.milerio.android.TApplication;
import rate.AppRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

/** What the Application sets up at start: the rating prompt and the managed configuration. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLeavesTheRatingPromptOutWhereTheAppMayCheckItsLicence() {
        Context app = RuntimeEnvironment.getApplication();
        // INTERNET, granted at installation, lets the app check its licence
        assertTrue(((TApplication) app).isLicenseCheckAllowed());
        assertFalse(AppRatingHelper.instance.ratingAvailable);
        // A launch counter of 0 means the rating library counted no start.
        assertEquals(0, AppRate.getPreferences(app).getInt("android_rate_launch_times", 0));
    }

    /** Names and values, in turn. */
    private static Bundle managedSettings(String... namesAndValues) {
        StringBuilder xml = new StringBuilder("<preference_file version=\"1.0\"><milerio_preferences product=\"0\">");
        // Steps by two, reading a name and then its value, so the arguments must come in pairs. An
        // odd count throws ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            xml.append("<setting name=\"").append(namesAndValues[i]).append("\">").append(namesAndValues[i + 1]).append("</setting>");
        }
        Bundle settings = new Bundle();
        // The XML goes into a nested bundle as preferencesXml, and that bundle goes into the
        // restrictions under its own key.
        settings.putString("preferencesXml", xml.append("</milerio_preferences></preference_file>").toString());
        Bundle restrictions = new Bundle();
        restrictions.putBundle("milerio.settings", settings);
        return restrictions;
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void theManagedConfigurationIsAppliedAtStartAndWhenItChanges() {
        // the device's administrator sets the app's restrictions before the app starts
        RestrictionsManager device = Shadow.newInstanceOf(RestrictionsManager.class);
        shadowOf(device).setApplicationRestrictions(managedSettings("BLUESCANNER.ASK_FOR_SETTINGS", "false"));

        // With LazyApplication ON, the Application is created here, after the restrictions were
        // set, so its start-up reads them.
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(AppConfiguration.getInstance().askForSettings());

        shadowOf(device).setApplicationRestrictions(managedSettings("BLUESCANNER.DISPLAY_NAME", "Front desk"));
        // The broadcast makes the app read the new restrictions. Idling the main looper lets its
        // receiver run before the device name is checked.
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        ShadowLooper.idleMainLooper();

        assertEquals("Front desk", AppConfiguration.getInstance().getDeviceName());
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aManagedConfigurationWithALegacyBluetoothScannerIsApplied() {
        // the legacy scanner without its connection and data settings
        RestrictionsManager device = Shadow.newInstanceOf(RestrictionsManager.class);
        shadowOf(device).setApplicationRestrictions(managedSettings("BLUESCANNER.ASK_FOR_SETTINGS", "false", "IN-BLUETOOTH",
                "[\"2\",\"com.milerio.getblue.android.to.BluetoothClientTO\",0,false,false,4,\"Office PC\",\"00:11:22:33:44:55\",false,\"\",true]"));

        // Called only to create the Application. Its start applies the restrictions, including the
        // IN-BLUETOOTH value, without throwing.
        RuntimeEnvironment.getApplication();

        assertFalse(AppConfiguration.getInstance().askForSettings());
    }
}
