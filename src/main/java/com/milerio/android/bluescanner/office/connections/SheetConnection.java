/*
 * Describes one Google Sheets target, a sheet inside a spreadsheet, with its locale, time zone,
 * split characters and an ordered list of additional-data switches; Gson reads and writes it
 * through its Expose fields. getConnectionState combines the connected flag and the last
 * SheetsTransmitResult. syncWith merges freshly fetched state into a stored connection and reports
 * whether anything changed. updateFrom takes over only the user-edited settings from an editor
 * copy made with the copy constructor.
 */
package com.milerio.android.bluescanner.office.connections;

import android.text.TextUtils;

import util.ExtraValuePair;

import java.util.ArrayList;
import java.util.List;

public class SheetConnection extends Connection {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("spreadsheetId")
    private String spreadsheetId;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("spreadsheetTitle;")
    private String spreadsheetTitle;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("sheetId")
    private Integer sheetId;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("sheetTitle")
    private String sheetTitle;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("range")
    private String range;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("locale")
    private String locale;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("timeZone")
    private String timeZone;

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("splitCharacters")
    private String splitCharacters;

    /**
     * Each pair holds a SheetColumn id and whether that column is switched on, in display order;
     * new connections have null here.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("additionalData")
    private List<ExtraValuePair<Long, Boolean>> additionalData;

    @Override
    public String getId() {
        // Identity is the spreadsheet id plus the sheet id: for example, "abc" and 0 give "abc:0",
        // so two sheets of the same spreadsheet get different ids.
        return spreadsheetId + ":" + sheetId.intValue();
    }

    public SheetConnection(String spreadsheetId, String spreadsheetTitle, Integer sheetId, String sheetTitle, String range,
                           String locale, String timeZone) {
        this.spreadsheetId = spreadsheetId;
        this.spreadsheetTitle = spreadsheetTitle;
        this.sheetId = sheetId;
        this.sheetTitle = sheetTitle;
        this.range = range;
        this.locale = locale;
        this.timeZone = timeZone;
        // New connections start connected, with status OK, no split characters and no additional
        // data.
        this.splitCharacters = "";
        this.additionalData = null;
        this.connected = true;
        this.status = SheetsTransmitResult.OK;
    }

    public SheetConnection(SheetConnection other) {
        this.spreadsheetId = other.spreadsheetId;
        this.spreadsheetTitle = other.spreadsheetTitle;
        this.sheetId = other.sheetId;
        this.sheetTitle = other.sheetTitle;
        this.range = other.range;
        this.locale = other.locale;
        this.timeZone = other.timeZone;
        this.splitCharacters = other.splitCharacters;
        // The pairs are rebuilt, so the copy's list can be edited or replaced without touching the
        // source's list; the Long and Boolean values inside them are immutable.
        if (other.additionalData != null) {
            List<ExtraValuePair<Long, Boolean>> additionalData = new ArrayList<>();
            for (ExtraValuePair<Long, Boolean> e : other.additionalData) {
                additionalData.add(new ExtraValuePair<>(e.first, e.second));
            }
            this.additionalData = additionalData;
        } else {
            this.additionalData = null;
        }
        this.connected = other.connected;
        this.status = other.status;
    }
    
    /**
     * Connected or disconnected.
     */
    public boolean connected;
    
    /*
     * Status of a connected connection.
     */
    public SheetsTransmitResult status;

    @Override
    public int getErrorTextResId() {
        return 0;
    }

    @Override
    public String getDisplayName() {
        return spreadsheetTitle + " - " + sheetTitle;
    }

    @Override
    public ConnectionType getType() {
        return ConnectionType.GOOGLE_SHEETS;
    }
    
    @Override
    public boolean isEncryptionEnabled() {
        return false;
    }

    @Override
    public boolean isConnected() {
        // Also true for Connected_HasError; only a cleared connected flag counts as disconnected.
        return getConnectionState() != ConnectionStatus2.Disconnected;
    }
    
    public List<ExtraValuePair<Long, Boolean>> getAdditionalData() {
        return this.additionalData;
    }

    /**
     * Connected needs both the flag and status OK. The flag with any other status gives
     * Connected_HasError. Without the flag the status is ignored and the result is Disconnected.
     */
    public ConnectionStatus2 getConnectionState() {
        boolean bConnected = this.connected;
        if (bConnected) {
            boolean bConnectedOk = (this.status == SheetsTransmitResult.OK);
            bConnected = bConnected && bConnectedOk;

            return bConnected ? ConnectionStatus2.Connected : ConnectionStatus2.Connected_HasError;
        }

        return ConnectionStatus2.Disconnected;
    }

    public String getLocale() {
        return locale;
    }

    public String getCellAddress(int column) {
        char fst = 'A';

        StringBuilder sb = new StringBuilder();

        // Column number to column letters (1 = A, 26 = Z, 27 = AA).
        int temp = column;
        // Example for column 28: idx 1 gives B and temp becomes 1, then idx 0 gives A and temp
        // becomes 0, so the result is the sheet title followed by "!A:AB". A column of 0 or less
        // produces no letters.
        while (temp > 0) {
            int idx = (temp - 1) % 26;
            char letter = (char) (idx + fst);
            sb.insert(0, letter);
            temp = (temp - idx - 1) / 26;
        }

        return sheetTitle + "!A:" + sb.toString();
    }

    public Integer getSheetId() {
        return sheetId;
    }

    public String getSplitCharacters() {
        return splitCharacters;
    }

    public String getSpreadsheetId() {
        return spreadsheetId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * The list is stored as given; its elements are expected to be ExtraValuePair<Long, Boolean>.
     */
    public void setAdditionalData(ArrayList additionalData) {
        this.additionalData = additionalData;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setSheetTitle(String sheetTitle) {
        this.sheetTitle = sheetTitle;
    }

    public void setSplitCharacters(String splitCharacters) {
        this.splitCharacters = splitCharacters;
    }

    public void setSpreadsheetTitle(String sheetTitle) {
        this.spreadsheetTitle = sheetTitle;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Only the split characters and the additional data are taken over; identity, titles and
     * status stay as they are. The additional-data list object itself is shared with source.
     */
    public void updateFrom(SheetConnection source) {

        this.splitCharacters = source.splitCharacters;
        this.additionalData = source.additionalData;
    }
    
    /**
     * Updates this connection from the given connection state.
     * 
     * @param other Connection state
     * 
     * @return True if titles, locale, time zone, connection or status changed.
     */
    public boolean syncWith(SheetConnection other) {
        boolean bContentChanged = false;

        // Titles, locale and time zone are taken only from a state that is connected with status
        // OK; any other state leaves them unchanged.
        boolean bDataUpdated = other.connected && 
                               (other.status == SheetsTransmitResult.OK);
        if (bDataUpdated) {
            boolean bChanged = !TextUtils.equals(spreadsheetTitle, other.spreadsheetTitle) ||
                               !TextUtils.equals(sheetTitle, other.sheetTitle) ||
                               !TextUtils.equals(locale, other.locale) ||
                               !TextUtils.equals(timeZone, other.timeZone);
            if (bChanged) {
                bContentChanged = true;
            }

            spreadsheetTitle = other.spreadsheetTitle;
            sheetTitle = other.sheetTitle;
            locale = other.locale;
            timeZone = other.timeZone;
        }

        boolean bContentConnectionChanged = (connected != other.connected);
        if (bContentConnectionChanged) {
            bContentChanged = true;
        }

        // The connected flag is always copied, whatever the other state's status is.
        connected = other.connected;

        // Reset the status when not connected.
        if (!connected) {
            status = SheetsTransmitResult.OK;
        }
        
        // Example: if this connection holds an error status and the other one reports OK while
        // connected, the error is kept and causes no change. Only disconnecting resets the status
        // to OK, and that reset alone does not make the result true.
        if (connected) {

            // Keep last failed status, otherwise update the status.
            if (status == SheetsTransmitResult.OK) {
                boolean bStatusChanged = (status != other.status);
                if (bStatusChanged) {
                    bContentChanged = true;
                }

                status = other.status;
            }
        }

        return bContentChanged;
    }

    /**
     * Writes an additional data pair as {"first": column id, "second": switched on} and reads it
     * back, since the pair's own fields carry no Expose annotation.
     */
    public static class GsonAdditionalDataAdapter implements com.google.gson.JsonSerializer<ExtraValuePair<Long, Boolean>>,
            com.google.gson.JsonDeserializer<ExtraValuePair<Long, Boolean>> {

        @Override
        public com.google.gson.JsonElement serialize(ExtraValuePair<Long, Boolean> pair, java.lang.reflect.Type type,
                                                     com.google.gson.JsonSerializationContext context) {
            com.google.gson.JsonObject object = new com.google.gson.JsonObject();
            object.addProperty("first", pair.first);
            object.addProperty("second", pair.second);
            return object;
        }

        @Override
        public ExtraValuePair<Long, Boolean> deserialize(com.google.gson.JsonElement element, java.lang.reflect.Type type,
                                                         com.google.gson.JsonDeserializationContext context) {
            com.google.gson.JsonObject object = element.getAsJsonObject();
            // Both keys must be present, with a number and a boolean; otherwise get or the
            // conversion throws and the pair is not read.
            return new ExtraValuePair<>(object.get("first").getAsLong(), object.get("second").getAsBoolean());
        }
    }
}
