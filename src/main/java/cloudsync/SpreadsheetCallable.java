/*
 * Performs one Sheets call chosen by mode: 0 fetches an existing spreadsheet, and any other value
 * creates a new one. The title field holds the spreadsheet id for a fetch and the new title for a
 * create. Both paths throw NotSignedInException when no account is set and return the Spreadsheet
 * from the API.
 */
package cloudsync;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.SheetProperties;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.SpreadsheetProperties;
import com.milerio.android.bluescanner.inputform.FieldTypeList;

import java.io.IOException;
import java.util.concurrent.Callable;

import com.google.api.services.sheets.v4.Sheets;

import errors.ApiException;
import app.auth.NotSignedInException;


public final class SpreadsheetCallable implements Callable<Object> {

    public final int mode;

    public final String title;

    public final SheetsDriveProvider service;

    public SpreadsheetCallable(final SheetsDriveProvider service, final String title, int mode) {
        this.mode = mode;
        this.service = service;
        this.title = title;
    }

    public Object call() throws IOException, NotSignedInException, ApiException {
        final SheetsDriveProvider service = this.service;

        switch (mode) {

            case 0:

                    if (service.accountName == null) {
                        throw new NotSignedInException();
                    }
                    Sheets sheetsService = SheetsDriveProvider.getSheetsService(service);
                    // Here title is passed as the spreadsheet id.
                    AbstractGoogleClientRequest googleRequest = sheetsService.spreadsheets().get(title);
                    return (Spreadsheet) googleRequest.execute();

            default:
                if (service.accountName == null) {
                    throw new NotSignedInException();
                }

                // The new spreadsheet gets the given title and exactly one sheet with an empty
                // title.
                final Sheet sheet = new Sheet();
                final SheetProperties properties2 = new SheetProperties();
                final Spreadsheet spreadsheet = new Spreadsheet();
                final SpreadsheetProperties properties = new SpreadsheetProperties();
                properties2.setTitle("");
                sheet.setProperties(properties2);
                properties.setTitle(title);
                spreadsheet.setProperties(properties);
                // FieldTypeList serves as the sheet list handed to setSheets.
                final FieldTypeList sheets = new FieldTypeList();
                sheets.add(sheet);
                spreadsheet.setSheets(sheets);
                Sheets sheetsService2 = SheetsDriveProvider.getSheetsService(service);
                AbstractGoogleClientRequest googleRequest2 = sheetsService2.spreadsheets().create(spreadsheet);
                return  (Spreadsheet) googleRequest2.execute();
        }
    }
}
