/*
 * Four ordinal-indexed tables, filled once at class initialization, turn ScannerType,
 * ConnectionType, AppMode and DatasourceType constants into 1-based case numbers for switch
 * statements. The DatasourceType numbering here differs from the one in ConnectionSwitchMapHolder,
 * where TCP_CLIENT is 1 rather than 6, so a switch must read the table it was written against.
 */
package app.config;

import datasource.DatasourceType;
import app.wizard.ConnectionType;
import app.hardware.ScannerType;

// Lookup tables that map enum ordinals to switch case indices.
public abstract class SwitchMapHolder {
  
  /**
   * Only the two ML Kit scanners, NFC_READER and INTERNAL get numbers 1 to 4; every other scanner
   * type, such as HARDWARE, stays 0.
   */
  public static final int[] $SwitchMap$hardware$ScannerType =
      new int[ScannerType.values().length];
  
  public static final int[] $SwitchMap$connection$ConnectionType;
  
  public static final int[] $SwitchMap$config$AppMode;
  
  public static final int[] $SwitchMap$channel$ChannelType;
  
  static {
    // Each assignment sits in its own try. A NoSuchFieldError for one missing constant leaves only
    // that slot 0, and the remaining entries still get filled.
    try {
      $SwitchMap$hardware$ScannerType[ScannerType.MLKIT_BARCODE_SCANNER.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$hardware$ScannerType[ScannerType.MLKIT_OCR_SCANNER.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$hardware$ScannerType[ScannerType.NFC_READER.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$hardware$ScannerType[ScannerType.INTERNAL.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    
    // Sized by ConnectionType.values() at fill time; NONE gets 5, the last case number.
    $SwitchMap$connection$ConnectionType = new int[ConnectionType.values().length];
    try {
      $SwitchMap$connection$ConnectionType[ConnectionType.BLUETOOTH.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$connection$ConnectionType[ConnectionType.TCP.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$connection$ConnectionType[ConnectionType.WEB_SOCKETS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$connection$ConnectionType[ConnectionType.OFFICE_ADDIN.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$connection$ConnectionType[ConnectionType.NONE.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
    
    // Same OFFICE 1, WIRELESS 2 numbering as ConnectionSwitchMapHolder.
    $SwitchMap$config$AppMode = new int[AppMode.values().length];
    try {
      $SwitchMap$config$AppMode[AppMode.OFFICE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$config$AppMode[AppMode.WIRELESS.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    
    // All nine listed datasource types get numbers 1 to 9. HTTP_CLIENT comes first, then client
    // and server pairs for each transport; for example, TCP_SERVER gives 7.
    $SwitchMap$channel$ChannelType = new int[DatasourceType.values().length];
    try {
      $SwitchMap$channel$ChannelType[DatasourceType.HTTP_CLIENT.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$channel$ChannelType[DatasourceType.WEBSOCKET_CLIENT.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$channel$ChannelType[DatasourceType.WEBSOCKET_SERVER.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$channel$ChannelType[DatasourceType.BLUETOOTH_CLIENT.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$channel$ChannelType[DatasourceType.BLUETOOTH_SERVER.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$channel$ChannelType[DatasourceType.TCP_CLIENT.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$channel$ChannelType[DatasourceType.TCP_SERVER.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$channel$ChannelType[DatasourceType.UDP_CLIENT.ordinal()] = 8;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$channel$ChannelType[DatasourceType.UDP_SERVER.ordinal()] = 9;
    } catch (NoSuchFieldError e) {
    }
  }
  
}
