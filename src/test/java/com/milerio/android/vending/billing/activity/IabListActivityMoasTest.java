/*
 * Covers the licence paths of IabListActivity in the MOAS flavour. A licence file is chosen
 * through the document picker, an activation file is read when the activity starts, an activation
 * code is typed into a dialog, and a licence arrives through managed app restrictions. Each test
 * reads the record LicenseManager leaves once its pending task ends, through waitForQuery. Every
 * test expects status Invalid. The two server tests open RefusingLicenseServer on port 8766 and
 * read the code from its first recorded request.
 */
package com.milerio.android.vending.billing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.billing.ui.ActivationKeyDialog;
import app.license2.LicenseManager;
import app.license2.LicenseRecord;
import app.license2.LicenseStatus;
import app.license2.LicenseType;
import licensing.RefusingLicenseServer;
import ui.dialog.BaseDialog;

/**
 * The MOAS flavour's store list (mvn -Pmoas): a licence file picked from the menu, an activation
 * file beside the app and a typed activation code. The key of the file does not verify and the
 * licence server (on this machine) refuses each code: the app stays unlicensed.
 */
@RunWith(RobolectricTestRunner.class)
public class IabListActivityMoasTest {

    /**
     * Idles to let the query start, blocks on the manager's pending task and idles again to
     * deliver its results. It then waits long enough for the delayed error text before the last
     * idle. The record is read from sslSettings after all of that, so it reflects the finished
     * query.
     */
    private static LicenseRecord waitForQuery(IabListActivity list) throws Exception {
        ShadowLooper.idleMainLooper();
        LicenseManager.instance.pendingTask.get();
        ShadowLooper.idleMainLooper();
        // the error text is shown from a timer 50 ms later
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        return (LicenseRecord) LicenseManager.instance.sslSettings.record;
    }

    /**
     * Writes the XML as UTF-8, replacing any file of that name, and returns the file so its URI
     * can be handed back as a picked document.
     */
    private static File write(File dir, String name, String xml) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void licenceFileMustBeNamedSoAndItsKeyIsRefused() throws Exception {
        IabListActivity list = Robolectric.buildActivity(IabListActivity.class).setup().get();
        // The startup query is let finish first, so the record read later belongs to the picked
        // file.
        waitForQuery(list);
        File dir = RuntimeEnvironment.getApplication().getExternalCacheDir();
        // The hash attribute of the license element turns up as the record's code, as the
        // assertions after the second pick show.
        String xml = "<license_file version=\"1.0\"><milerio_license_list product=\"0\" kind=\"1\">"
                + "<license device_id=\"other\" licensee_id=\"L1\" hash=\"00FF\"/></milerio_license_list></license_file>";

        list.onOptionsItemSelected(new RoboMenuItem(R.id.commons_billing_menu_itMoasFile));
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Picked under the name licence.xml, the file leads to the dlgMoasFileError dialog. The
        // same content saved as license.moas below is read instead. The dialog is dismissed before
        // the second pick.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(write(dir, "licence.xml", xml))));
        ShadowLooper.idleMainLooper();
        BaseDialog error = (BaseDialog) list.getSupportFragmentManager().findFragmentByTag("dlgMoasFileError");
        assertNotNull(error);
        error.dismiss();

        list.onOptionsItemSelected(new RoboMenuItem(R.id.commons_billing_menu_itMoasFile));
        pick = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(write(dir, "license.moas", xml))));
        // The file is read as a LicenseFile record with code "00FF", but it does not verify, so
        // the status is Invalid and hasValidLicense stays false.
        LicenseRecord record = waitForQuery(list);
        assertEquals(LicenseType.LicenseFile, record.type);
        assertEquals("00FF", record.code);
        assertEquals(LicenseStatus.Invalid, record.status);
        assertFalse(LicenseManager.instance.hasValidLicense());
    }

    @Test
    public void activationFileCodeIsSentAndRefused() throws Exception {
        // Try-with-resources closes the server when the test ends, even after a failed assertion,
        // so port 8766 is free for the next test.
        try (RefusingLicenseServer server = new RefusingLicenseServer(8766)) {
            // The activation file is written into the root of the app's external files directory
            // before the activity is built, so it is there when the activity starts.
            write(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "activation.moas",
                    "<activation_file version=\"1.0\"><milerio_activation product=\"0\" kind=\"1\" key=\"AB12CD34\"/>"
                            + "</activation_file>");
            IabListActivity list = Robolectric.buildActivity(IabListActivity.class).setup().get();
            LicenseRecord record = waitForQuery(list);
            // The key attribute of the activation file is sent unchanged as the code of the first
            // request.
            assertEquals("AB12CD34", server.requests.get(0).get("code"));
            assertEquals(LicenseStatus.Invalid, record.status);
            // The server's refusal reaches the screen as this text in the error view.
            assertEquals("Request rejected by server",
                    ((TextView) list.findViewById(R.id.commons_billing_activity_tvError)).getText().toString());
        }
    }

    @Test
    public void typedActivationCodeIsRefusedByTheServer() throws Exception {
        try (RefusingLicenseServer server = new RefusingLicenseServer(8766)) {
            // the code is taken only online
            ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            // The shadow of ConnectivityManager is given capabilities for its active network that
            // include NET_CAPABILITY_INTERNET.
            NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
            shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
            IabListActivity list = Robolectric.buildActivity(IabListActivity.class).setup().get();
            waitForQuery(list);
            list.onOptionsItemSelected(new RoboMenuItem(R.id.commons_billing_menu_itMoasKey));
            ShadowLooper.idleMainLooper();
            // The menu item opens ActivationKeyDialog under the tag dlg_activation_key; the idle
            // above lets that fragment be added.
            ActivationKeyDialog dialog = (ActivationKeyDialog) list.getSupportFragmentManager().findFragmentByTag("dlg_activation_key");
            // The typed value " ef56-gh78 " is sent as "ef56gh78": the surrounding spaces and the
            // hyphen are removed, and the lower case is kept.
            dialog.activationKeyInput.setText(" ef56-gh78 ");
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            LicenseRecord record = waitForQuery(list);
            assertEquals("ef56gh78", server.requests.get(0).get("code"));
            assertEquals(LicenseStatus.Invalid, record.status);
            assertEquals("Request rejected by server",
                    ((TextView) list.findViewById(R.id.commons_billing_activity_tvError)).getText().toString());
        }
    }

    @Test
    public void managedConfigurationLicenceTakesTheMenusOver() throws Exception {
        // The licence is a nested bundle holding licenseKey_deviceIndependent "KEY1" and licensee
        // "L1". It is set as the application restrictions before the activity starts.
        Bundle licence = new Bundle();
        licence.putString("licenseKey_deviceIndependent", "KEY1");
        licence.putString("licensee", "L1");
        Bundle restrictions = new Bundle();
        restrictions.putBundle("milerio.license_deviceIndependent", licence);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(RestrictionsManager.class))
                .setApplicationRestrictions(restrictions);
        IabListActivity list = Robolectric.buildActivity(IabListActivity.class).setup().get();
        LicenseRecord record = waitForQuery(list);
        // A licence from the restrictions is recorded as LicenseConfig with its key as code, and
        // it is still Invalid.
        assertEquals(LicenseType.LicenseConfig, record.type);
        assertEquals("KEY1", record.code);
        assertEquals(LicenseStatus.Invalid, record.status);

        // With a configured licence present, the licence-file menu item shows the dlgMoasAppConfig
        // dialog.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.commons_billing_menu_itMoasFile));
        ShadowLooper.idleMainLooper();
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("dlgMoasAppConfig"));
    }
}
