/*
 * Translates a single-bit integer code into a ScanResultDataType, with each of the thirteen powers
 * of two from 1 to 4096 naming one barcode symbology.
 */
package app.util;

import app.scan3.ScanResultDataType;

public abstract class BarcodeFormatMapper {
  public static ScanResultDataType fromBitmask(Integer symbol) {
    // Only exact values match, so a combined mask such as 3 (1 and 2 together) returns UNKNOWN; a
    // null symbol throws NullPointerException when unboxed for the switch.
    switch (symbol) {
      case  1: return ScanResultDataType.BARCODE_CODE_128;
      case  2: return ScanResultDataType.BARCODE_CODE_39;
      case  4: return ScanResultDataType.BARCODE_CODE_93;
      case  8: return ScanResultDataType.BARCODE_CODABAR;
      case 16: return ScanResultDataType.BARCODE_DATA_MATRIX;
      case 32: return ScanResultDataType.BARCODE_EAN_13;
      case 64: return ScanResultDataType.BARCODE_EAN_8;
      case 128: return ScanResultDataType.BARCODE_ITF;
      case 256: return ScanResultDataType.BARCODE_QR_CODE;
      case 512: return ScanResultDataType.BARCODE_UPC_A;
      case 1024: return ScanResultDataType.BARCODE_UPC_E;
      case 2048: return ScanResultDataType.BARCODE_PDF417;
      case 4096: return ScanResultDataType.BARCODE_AZTEC;

      default: return ScanResultDataType.UNKNOWN;
    }
  }
}
