/*
 * Resizes rows and columns of a spreadsheet so that inserted images fit. It first reads the target
 * sheet's current column widths. It then walks each RowBatch of image cells, collecting
 * column-widening and row-height requests, and sends them all in one batchUpdate whose response it
 * returns. Cell positions are shifted by gridOffset before use. A missing spreadsheet or sheet
 * only drops the width lookup, while IOException from the API propagates.
 */
package cloudsync;

import android.graphics.Point;
import android.util.Size;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.services.sheets.v4.model.BatchUpdateSpreadsheetRequest;
import com.google.api.services.sheets.v4.model.BatchUpdateSpreadsheetResponse;
import com.google.api.services.sheets.v4.model.DimensionProperties;
import com.google.api.services.sheets.v4.model.DimensionRange;
import com.google.api.services.sheets.v4.model.GridData;
import com.google.api.services.sheets.v4.model.Request;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.UpdateDimensionPropertiesRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import com.google.api.services.sheets.v4.Sheets;

import errors.ApiException;
import app.auth.NotSignedInException;




public final class SheetFormatCallable implements Callable {
    public final String spreadsheetId;

    public final Integer sheetId;

    public final SheetsDriveProvider service;

    public final List<RowBatch> sizes;

    public final Point gridOffset;

    public SheetFormatCallable(final SheetsDriveProvider service, String spreadsheetId, Integer sheetId, Point gridOffset, List<RowBatch> sizes) {
        this.service = service;
        this.spreadsheetId = spreadsheetId;
        this.sheetId = sheetId;
        this.gridOffset = gridOffset;
        this.sizes = sizes;
    }

    public Object call() throws IOException, NotSignedInException, ApiException {
        Integer i = sheetId;
        String str = spreadsheetId;
        List<RowBatch> arraylist = sizes;
        if (service.accountName == null) {
            throw new NotSignedInException();
        }
        List<DimensionProperties> columnMetadata;
        try {
            Sheet obj1 = null;
            // Fetches grid data limited to sheet properties and column pixel sizes, keeping the
            // response small.
            Sheets sheetsService = SheetsDriveProvider.getSheetsService(service);
            Sheets.Spreadsheets.Get getRequest = sheetsService.spreadsheets().get(str);
            getRequest.setIncludeGridData(true);
            getRequest.setFields("sheets.properties,sheets.data.columnMetadata.pixelSize");
            Spreadsheet spreadsheet = (Spreadsheet) getRequest.execute();
            if (spreadsheet == null) {
                throw new IllegalStateException("Unknown spreadsheet ID");
            }

            // A null sheet id falls back to the first sheet of the spreadsheet.
            if (i != null) {
                obj1 = SheetsDriveProvider.findSheetById(spreadsheet, i);
                if (obj1 == null) {
                    throw new IllegalStateException("Unknown sheet ID");
                }
            } else {
                obj1 = spreadsheet.getSheets().get(0);
            }

            if (obj1 != null) {
                List<GridData> data = obj1.getData();
                if (data != null && !data.isEmpty()) {
                    columnMetadata = data.get(0).getColumnMetadata();
                } else {
                    columnMetadata = null;
                }
            } else {
                columnMetadata = null;
            }
        } catch (IllegalStateException e) {
            columnMetadata = null;
            SheetsDriveProvider.LOG.warn("GoogleSheetsAPI: Get row/column metadata failed: " + e.getMessage());
        }

        ArrayList requests = new ArrayList();

        Request request;
        int i2 ;
        Iterator iterator2;

        for (Iterator iterator1 = arraylist.iterator(); iterator1.hasNext(); ) {

            RowBatch localResult = (RowBatch) iterator1.next();
            // The target row is the batch row plus the vertical offset; for row 3 with an offset y
            // of 1, the request covers row 4.
            int k1 = ((Integer) localResult.first).intValue() + gridOffset.y;
            iterator2 = ((List) localResult.second).iterator();

            // Row height starts at 21 pixels, so a row of small images gets 21 and otherwise the
            // tallest image height: heights 15 and 40 give 40.
            int i1 = 21;
            while (iterator2.hasNext()) {
                ImageCellInfo pair = (ImageCellInfo) iterator2.next();
                int k = ((Integer) pair.first).intValue() + gridOffset.x;
                Size size = (Size) pair.second;

                // Width defaults to 100 when the sheet has no size for the column or the column
                // lies past the known metadata.
                i2 = 100;
                if (columnMetadata != null && k < columnMetadata.size()) {
                    if (columnMetadata.get(k).getPixelSize() != null) {
                        i2 = columnMetadata.get(k).getPixelSize().intValue();
                    }
                }

                if (size.getHeight() > i1) {
                    i1 = size.getHeight();
                }
                // Only images wider than the column's current width produce a column request.
                if (size.getWidth() > i2) {
                    request = null;
                    Iterator iterator3 = requests.iterator();

                    // Scans earlier requests, including those from previous batches, for the first
                    // COLUMNS request starting at this column, skipping ROWS requests.
                    while (iterator3.hasNext()) {
                        Request candidate = (Request) iterator3.next();
                        DimensionRange dimension2 = candidate.getUpdateDimensionProperties().getRange();
                        if (request == null && "COLUMNS".equals(dimension2.getDimension()) && dimension2.getStartIndex().intValue() == k) {
                            request = candidate;
                        }
                    }

                    if (request != null) {

                        // A pending request only grows. With a current width of 120, images of 150
                        // then 180 in column 2 leave one request at 180, and a later 130 changes
                        // nothing.
                        if (size.getWidth() > request.getUpdateDimensionProperties().getProperties().getPixelSize()) {
                            request.getUpdateDimensionProperties().getProperties().setPixelSize(size.getWidth());
                        }
                    } else {
                        int i3 = size.getWidth();
                        // Covers the single column k to k+1 and updates only pixelSize.
                        requests.add(new Request().setUpdateDimensionProperties(new UpdateDimensionPropertiesRequest().setRange(new DimensionRange().setSheetId(i).setDimension("COLUMNS").setStartIndex(k).setEndIndex(Integer.valueOf(k + 1))).setProperties(new DimensionProperties().setPixelSize(Integer.valueOf(i3))).setFields("pixelSize")));
                    }
                }
            }

            // One row request is added per batch, after that batch's column requests, even if no
            // image was taller than the default.
            requests.add(new Request().setUpdateDimensionProperties(new UpdateDimensionPropertiesRequest().setRange(new DimensionRange().setSheetId(i).setDimension("ROWS").setStartIndex(k1).setEndIndex(Integer.valueOf(k1 + 1))).setProperties(new DimensionProperties().setPixelSize(Integer.valueOf(i1))).setFields("pixelSize")));
        }
        Sheets sheetsService2 = SheetsDriveProvider.getSheetsService(service);
        BatchUpdateSpreadsheetRequest batchRequest = new BatchUpdateSpreadsheetRequest().setRequests(requests);
        AbstractGoogleClientRequest updateRequest = sheetsService2.spreadsheets().batchUpdate(str, batchRequest);
        // All column and row changes are applied in a single batch update call.
        return (BatchUpdateSpreadsheetResponse) updateRequest.execute();
    }
}
