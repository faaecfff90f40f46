/*
 * Callable that adds one sheet to an existing spreadsheet with a single-request batchUpdate and
 * returns the new sheet's SheetProperties, including the id Sheets assigns to it.
 */
package cloudsync;

import com.google.api.services.sheets.v4.model.AddSheetRequest;
import com.google.api.services.sheets.v4.model.BatchUpdateSpreadsheetRequest;
import com.google.api.services.sheets.v4.model.Request;
import com.google.api.services.sheets.v4.model.SheetProperties;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Kind 0: adds a sheet with the given title to a spreadsheet and returns the new sheet's
 * properties.
 */
public final class CreateSheetTask implements Callable<Object> {

    public final int kind;
    public final SheetsDriveProvider provider;
    public final String spreadsheetId;
    public final String title;

    public CreateSheetTask(int kind, SheetsDriveProvider provider, String spreadsheetId, String title) {
        this.kind = kind;
        this.provider = provider;
        this.spreadsheetId = spreadsheetId;
        this.title = title;
    }

    @Override
    public Object call() throws Exception {
        // Throws before any network call when signed out; the account can be cleared after the
        // task is created.
        if (provider.accountName == null) {
            throw new app.auth.NotSignedInException();
        }
        Request request = new Request().setAddSheet(new AddSheetRequest().setProperties(new SheetProperties().setTitle(title)));
        BatchUpdateSpreadsheetRequest body = new BatchUpdateSpreadsheetRequest().setRequests(Collections.singletonList(request));
        // Replies follow request order, so reply 0 answers the addSheet request; a title already
        // in use makes execute throw instead.
        return SheetsDriveProvider.getSheetsService(provider).spreadsheets().batchUpdate(spreadsheetId, body).execute()
                .getReplies().get(0).getAddSheet().getProperties();
    }
}
