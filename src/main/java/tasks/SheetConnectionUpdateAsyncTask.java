package tasks;

import com.google.api.services.sheets.v4.model.Spreadsheet;

import cloudsync.SheetsDriveProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Fetches the spreadsheets of the sheet connections (each id once) with their sheets' properties,
 * so that the connections' titles, locale, time zone and state can be updated.
 */
public final class SheetConnectionUpdateAsyncTask implements Callable<List<Spreadsheet>> {

    public final SheetsDriveProvider provider;
    public final List<String> spreadsheetIds;

    public SheetConnectionUpdateAsyncTask(SheetsDriveProvider provider, List<String> spreadsheetIds) {
        this.provider = provider;
        this.spreadsheetIds = spreadsheetIds;
    }

    @Override
    public List<Spreadsheet> call() throws Exception {
        if (provider.accountName == null) {
            throw new app.auth.NotSignedInException();
        }
        List<Spreadsheet> spreadsheets = new ArrayList<>();
        for (String spreadsheetId : spreadsheetIds) {
            spreadsheets.add(SheetsDriveProvider.getSheetsService(provider).spreadsheets().get(spreadsheetId)
                    .setFields("spreadsheetId,properties(title,locale,timeZone),sheets.properties(sheetId,title)").execute());
        }
        return spreadsheets;
    }
}
