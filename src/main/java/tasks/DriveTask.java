package tasks;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.Permission;

import cloudsync.SheetsDriveProvider;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Drive work on the image upload folder, chosen by kind: 1 shares the folder with the given
 * permission, 2 uploads the given JPEG file into it and returns the new file's id.
 */
public final class DriveTask implements Callable<Object> {

    public final int kind;
    public final SheetsDriveProvider provider;
    public final String folderId;
    public final Object payload;

    public DriveTask(SheetsDriveProvider provider, String folderId, Object payload, int kind) {
        this.kind = kind;
        this.provider = provider;
        this.folderId = folderId;
        this.payload = payload;
    }

    @Override
    public Object call() throws Exception {
        if (provider.accountName == null) {
            throw new app.auth.NotSignedInException();
        }
        Drive drive = provider.getDriveService();
        switch (kind) {
            case 1:
                return drive.permissions().create(folderId, (Permission) payload).execute();
            default:
                java.io.File image = (java.io.File) payload;
                File metadata = new File().setName(image.getName()).setParents(Collections.singletonList(folderId));
                return drive.files().create(metadata, new FileContent("image/jpeg", image)).setFields("id").execute();
        }
    }
}
