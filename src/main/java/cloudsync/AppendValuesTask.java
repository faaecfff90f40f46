/*
 * Callable that appends one ValueRange to a spreadsheet through the Sheets API on whatever
 * executor runs it, failing at once when no account is signed in.
 */
package cloudsync;

import com.google.api.services.sheets.v4.model.AppendValuesResponse;
import com.google.api.services.sheets.v4.model.ValueRange;

import java.util.concurrent.Callable;

/**
 * Appends the rows of one sheet connection after the last row of the given range.
 */
public final class AppendValuesTask implements Callable<AppendValuesResponse> {

    public final SheetsDriveProvider provider;
    public final String spreadsheetId;
    public final String range;
    public final ValueRange body;

    public AppendValuesTask(SheetsDriveProvider provider, String spreadsheetId, String range, ValueRange body) {
        this.provider = provider;
        this.spreadsheetId = spreadsheetId;
        this.range = range;
        this.body = body;
    }

    @Override
    public AppendValuesResponse call() throws Exception {
        // Checked on each call, as the account can change between creating and running the task.
        if (provider.accountName == null) {
            throw new app.auth.NotSignedInException();
        }
        // USER_ENTERED makes Sheets parse values as if typed, converting numbers and formulas.
        return SheetsDriveProvider.getSheetsService(provider).spreadsheets().values()
                .append(spreadsheetId, range, body).setValueInputOption("USER_ENTERED").execute();
    }
}
