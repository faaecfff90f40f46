/*
 * Lists every spreadsheet file in the user corpus that matches an optional extra query clause. It
 * follows page tokens until none remain and returns all files in one list. The Drive client is
 * built on first need and stored on the provider for later calls.
 */
package cloudsync;

import android.text.TextUtils;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import errors.ApiException;
import app.auth.NotSignedInException;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

public final class SpreadsheetListCallable implements Callable {
    public final String query;

    public final SheetsDriveProvider service;

    public SpreadsheetListCallable(final SheetsDriveProvider service, final String query) {
        this.service = service;
        this.query = query;
    }

    public Object call() throws IOException, NotSignedInException, ApiException {
        final SheetsDriveProvider service = this.service;
        final String query = this.query;
        if (service.accountName == null) {
            throw new NotSignedInException();
        }
        final ArrayList result = new ArrayList();

        final StringBuilder queryBuilder = new StringBuilder("mimeType='application/vnd.google-apps.spreadsheet'");

        // An empty or null query leaves only the type filter; "name contains 'x'" yields the type
        // filter followed by " and name contains 'x'".
        if (!TextUtils.isEmpty((CharSequence)query)) {
            queryBuilder.append(" and ");
            queryBuilder.append(query);
        }

        String nextPageToken = null;
        do {
            // Builds the client once with the read-only metadata scope; later pages and later
            // calls reuse it.
            if (service.driveService == null) {
                final GoogleAccountCredential credential = service.getCredential(service.accountName, new OAuthScope("https://www.googleapis.com/auth/drive.metadata.readonly"));
                service.initServices();
                service.driveService = new Drive.Builder(service.httpTransport, service.jsonFactory, credential).setRootUrl(SheetsDriveProvider.driveRootUrl).build();
            }

            // The first request passes a null page token, and each later one passes the token from
            // the previous page.
            FileList fileList = service.driveService.files().list().setCorpora("user").setPageToken(nextPageToken).setQ(queryBuilder.toString()).execute();
            result.addAll(fileList.getFiles());
            nextPageToken = fileList.getNextPageToken();

        } while (nextPageToken != null);

        return result;
    }
}
