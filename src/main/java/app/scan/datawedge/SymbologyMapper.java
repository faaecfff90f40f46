package app.scan.datawedge;

import android.util.SparseArray;

import app.scan3.ScanResultDataType;

/** The result data type of each Urovo symbology code, built on the first read. */
public final class SymbologyMapper {
    public static SparseArray<ScanResultDataType> symbologies;
}
