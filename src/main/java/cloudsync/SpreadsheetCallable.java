package cloudsync;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.SheetProperties;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.SpreadsheetProperties;
import com.milerio.android.bluescanner.inputform.FieldTypeList;

import java.io.IOException;
import java.util.concurrent.Callable;

import ma.SheetsCreateRequest;
import ma.SheetsGetRequest;
import ma.SheetsService;

import ph.ApiException;
import ph.NotSignedInException;

import app.scan4.Dispatcher;

/**
 * Mode 0 fetches the spreadsheet whose id is passed as title; any other mode creates a new
 * spreadsheet with that title. Both throw NotSignedInException before any request.
 */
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
                    SheetsService sheetsService = SheetsDriveProvider.getSheetsService(service);
                    Dispatcher dispatcher = new Dispatcher(23, sheetsService);
                    AbstractGoogleClientRequest googleRequest = new SheetsGetRequest(dispatcher, title);
                    sheetsService.initialize(googleRequest);
                    return (Spreadsheet) googleRequest.execute();

            default:
                if (service.accountName == null) {
                    throw new NotSignedInException();
                }

                final Sheet sheet = new Sheet();
                final SheetProperties properties2 = new SheetProperties();
                final Spreadsheet spreadsheet = new Spreadsheet();
                final SpreadsheetProperties properties = new SpreadsheetProperties();
                // The new spreadsheet gets exactly one sheet, with an empty title.
                properties2.setTitle("");
                sheet.setProperties(properties2);
                properties.setTitle(title);
                spreadsheet.setProperties(properties);
                final FieldTypeList sheets = new FieldTypeList();
                sheets.add(sheet);
                spreadsheet.setSheets(sheets);
                SheetsService sheetsService2 = SheetsDriveProvider.getSheetsService(service);
                // Returns the created spreadsheet as the server reports it, including the id it
                // assigned.
                AbstractGoogleClientRequest googleRequest2 = new SheetsCreateRequest(sheetsService2, "POST", "v4/spreadsheets", spreadsheet, Spreadsheet.class);
                sheetsService2.initialize(googleRequest2);
                return  (Spreadsheet) googleRequest2.execute();
        }
    }
}
