/*
 * Exercises the Sheets and Drive calls of DriveService against the google fixture built per test,
 * with the provider's static root URLs pointed at it. Each call is a callable submitted to the
 * provider's executor and awaited with get(), so a failure inside it arrives wrapped in an
 * ExecutionException. The tests read a spreadsheet and append rows, create and then find the image
 * folder, and check that a signed-out service fails.
 */
package cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.auth.NotSignedInException;
import com.google.api.services.drive.model.File;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.ValueRange;
import googleapis.GoogleApisStandIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Sheets export and Drive folder creation through the google-api-services clients, against the
 * stand-in Google servers, for the account signed in through the stand-in sign-in service.
 */
@RunWith(RobolectricTestRunner.class)
public class SheetsExportTest {

    private GoogleApisStandIn google;
    private DriveService service;

    @Before
    public void signIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the same account name the google fixture is built for.
        Shadows.shadowOf(AccountManager.get(context)).addAccount(new Account("scanner@example.com", "com.google"));
        google = new GoogleApisStandIn("scanner@example.com");
        // The root URLs are static and outlive a test, so they are set again for each new fixture.
        SheetsDriveProvider.sheetsRootUrl = google.rootUrl();
        SheetsDriveProvider.driveRootUrl = google.rootUrl();
        service = DriveService.instance;
        // DriveService.instance is shared across tests, and the last test shows that signIn on a
        // signed-in service signs it out. A service left signed in is therefore toggled off first,
        // before the final signIn.
        if (service.state.isSignedIn()) {
            service.signIn();
        }
        service.signIn();
    }

    @After
    public void stop() {
        google.stop();
    }

    @Test
    public void rowsAreAppendedToTheConnectedSheet() throws Exception {
        assertEquals("scanner@example.com", service.state.account);
        String id = google.addSpreadsheet("Stock", "Scans");
        Spreadsheet spreadsheet = (Spreadsheet) service.provider.executor.submit(new SpreadsheetCallable(service.provider, id, 0)).get();
        assertEquals("Scans", spreadsheet.getSheets().get(0).getProperties().getTitle());

        ValueRange rows = new ValueRange().setValues(Collections.singletonList(Arrays.asList((Object) "4006381333931", "1")));
        service.provider.executor.submit(new AppendValuesTask(service.provider, id, "Scans!A:B", rows)).get();
        // The fixture keys appended rows by spreadsheet id, then "!", then the range.
        assertEquals("4006381333931", google.appended.get(id + "!Scans!A:B").get(0).get(0).getAsString());
    }

    @Test
    public void theImageFolderIsCreatedAndFound() throws Exception {
        service.provider.scopes = new OAuthScope("https://www.googleapis.com/auth/drive.file");
        // While no folder exists the callable with 0 yields null. With 2 it creates a folder, and
        // a second call with 0 then returns that same folder's id.
        assertNull(service.provider.executor.submit(new DriveFileCallable(service.provider, 0)).get());
        File folder = (File) service.provider.executor.submit(new DriveFileCallable(service.provider, 2)).get();
        assertNotNull(folder.getId());
        assertEquals(folder.getId(), ((File) service.provider.executor.submit(new DriveFileCallable(service.provider, 0)).get()).getId());
    }

    @Test
    public void signedOutCallsFailBeforeAnyRequest() throws Exception {
        // The setup left the service signed in, so this call toggles it signed out.
        service.signIn();
        try {
            service.provider.executor.submit(new SpreadsheetCallable(service.provider, "x", 0)).get();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof NotSignedInException);
            return;
        }
        // Reached only if the call returned normally instead of failing.
        throw new AssertionError("expected NotSignedInException");
    }

}
