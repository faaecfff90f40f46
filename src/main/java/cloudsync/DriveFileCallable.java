/*
 * Runs one of three Google Drive or OAuth2 calls chosen by mode, as a background task. Mode 0
 * looks up the image folder, 1 fetches the signed-in user's profile, and any other value creates
 * the folder. Each mode first requires an account name and throws NotSignedInException without
 * one.
 */
package cloudsync;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.oauth2.model.Userinfo;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import com.google.api.services.oauth2.Oauth2;

import errors.ApiException;
import app.auth.NotSignedInException;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

public final class DriveFileCallable implements Callable<Object> {

    public final int mode;

    public final SheetsDriveProvider service;

    public DriveFileCallable(final SheetsDriveProvider service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    public Object call() throws IOException, NotSignedInException, ApiException {
        final SheetsDriveProvider service = this.service;
        File file = null;

        switch (mode) {
            case 0:
                String accountName = service.accountName;
                if (accountName == null) {
                    throw new NotSignedInException();
                }
                // Matches non-trashed folders with this exact name that the account owns or can
                // write to. The account name fills both %2$s slots.
                String query = String.format("mimeType='application/vnd.google-apps.folder' and trashed=false and name='%1$s' " +
                        "and ('%2$s' in writers or '%2$s' in owners)", "Scan-IT to Office Images", accountName);
                FileList list = (FileList) service.getDriveService().files().list().setQ(query).execute();

                List<File> files = list.getFiles();
                // Returns the first match when several exist, or null when none do.
                if (!files.isEmpty()) {
                    file = files.get(0);
                }

                return file;
            case 1:
                String accountName1 = service.accountName;
                if (accountName1 == null) {
                    throw new NotSignedInException();
                }

                // Asks for a credential with only the email scope. The builder then reads the
                // transport and JSON factory held by service after initServices.
                GoogleAccountCredential credential = service.getCredential(accountName1, new OAuthScope("https://www.googleapis.com/auth/userinfo.email"));
                service.initServices();
                Oauth2.Builder googleAPIContext = new Oauth2.Builder(service.httpTransport, service.jsonFactory, credential);
                googleAPIContext.setRootUrl(SheetsDriveProvider.driveRootUrl);
                googleAPIContext.setBatchPath("batch/oauth2/v2");
                Oauth2 apiService = googleAPIContext.build();

                // Returns the Userinfo profile of the signed-in account.
                AbstractGoogleClientRequest req2 = apiService.userinfo().get();
               return (Userinfo) req2.execute();

            default:
                if (service.accountName == null) {
                    throw new NotSignedInException();
                }
                file = new File().setName("Scan-IT to Office Images").setMimeType("application/vnd.google-apps.folder");
                // Requests only the id field, so the returned File carries just the new folder's
                // id.
                return  service.getDriveService().files().create(file).setFields("id").execute();
        }
    }
}
