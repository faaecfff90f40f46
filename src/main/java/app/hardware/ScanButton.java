/*
 * Scan trigger sources, each carrying the scan types it can start. getScanners returns that array,
 * which is null for Undefined. The backends reset their trigger source to HardwareButton whenever
 * scanning stops.
 */
package app.hardware;

public enum ScanButton 
{
  Undefined( null ),

  SoftwareButton1( new ScanType[]
  {
    ScanType.BARCODE_SCANNER, ScanType.TEXT_SCANNER, ScanType.NFC_READER
  }),

  SoftwareButton2( new ScanType[]
  {
    ScanType.NONE, ScanType.BARCODE_SCANNER, ScanType.TEXT_SCANNER, ScanType.NFC_READER
  }),

  BarcodeScannerButton( new ScanType[]
  {
    ScanType.BARCODE_SCANNER
  }),

  TextScannerButton( new ScanType[]
  {
    ScanType.TEXT_SCANNER
  }),

  NfcReaderButton( new ScanType[]
  {
    ScanType.NFC_READER
  }),

  ManualInputButton( new ScanType[]
  {
    ScanType.MANUAL_INPUT
  }),

  HardwareButton( new ScanType[]
  { ScanType.HARDWARE
  });

  private final ScanType[] m_eScanners;

  private ScanButton( final ScanType[] scannerType )
  { this.m_eScanners = scannerType; }

  /**
   * Returns the constant's own array, so a caller that changes it changes it for every later use.
   */
  public final ScanType[] getScanners()
  { return this.m_eScanners; }
}
