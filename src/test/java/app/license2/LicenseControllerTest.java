package app.license2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.milerio.android.TApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import licensing.RefusingLicenseServer;

/**
 * A typed activation code goes to the licence server (R.string.commons_MOAS_server_url, on this
 * machine), which refuses it: the query ends with no licence and the server's reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LicenseControllerTest {

    @Test
    public void activationCodeRefusedByServerGivesNoLicence() throws Exception {
        final TApplication app = (TApplication) RuntimeEnvironment.getApplication();
        try (RefusingLicenseServer server = new RefusingLicenseServer(8766)) {
            final LicenseState state = new LicenseState(ActivationMode.ActivationCode);
            state.token = "AB12CD34";
            state.ready = true;
            final LicenseRecord[] got = new LicenseRecord[1];
            final String[] error = new String[1];
            new LicenseController(app, state, (record, message) -> {
                got[0] = record;
                error[0] = message;
            }).run();

            assertEquals("AB12CD34", server.requests.get(0).get("code"));
            assertNull(got[0].activation);
            assertNotNull(error[0]);
            assertEquals(LicenseStatus.Invalid, got[0].getStatus());
        }
    }
}
