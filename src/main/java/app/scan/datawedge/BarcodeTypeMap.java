package app.scan.datawedge;

import android.util.SparseArray;

import app.scan3.ScanResultDataType;

/** The result data type of each Datalogic barcode id (by ordinal), built on the first read. */
public final class BarcodeTypeMap {
    public static SparseArray<ScanResultDataType> types;
}
