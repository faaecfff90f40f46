/*
 * Describes one additional-data column: a fixed id, its display label and whether it is switched
 * on. labelResIds maps each of the four known ids to the string resource of its label. The editor
 * also uses that map as the list of valid ids when it reads saved settings.
 */
package com.milerio.android.bluescanner.office.connections;

import com.milerio.android.bluescanner.office.R;

public final class SheetColumn {

    public final static long

            DEVICE_ID = 0;

    public final static long

            DEVICE_NAME = 1;

    public final static long

            SEND_TIMESTAMP = 2;

    public final static long

            ACQUISITION_TIMESTAMP = 3;

    public final static StringResourceMap labelResIds = new StringResourceMap();
    static {
        labelResIds.put(DEVICE_ID, R.string.activity_sheet_connection_editor__lvData_item_DeviceId);
        labelResIds.put(DEVICE_NAME, R.string.activity_sheet_connection_editor__lvData_item_DeviceName);
        labelResIds.put(SEND_TIMESTAMP, R.string.activity_sheet_connection_editor__lvData_item_SendTimestamp);
        labelResIds.put(ACQUISITION_TIMESTAMP, R.string.activity_sheet_connection_editor__lvData_item_AcquisitionTimestamp);
    }

    public final long id;

    public final String label;

    /**
     * This is the only field that changes after construction; the editor's switches write it.
     */
    public boolean checked;

    public SheetColumn(long id, String label, boolean checked) {
        this.id = id;
        this.label = label;
        this.checked = checked;
    }
}
