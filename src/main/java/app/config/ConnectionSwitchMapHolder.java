/*
 * Lookup tables, filled once at class initialization, turn DatasourceType and AppMode ordinals
 * into case numbers 1 to 4 and 1 to 2 for switch statements.
 */
package app.config;

import datasource.DatasourceType;

// Lookup tables that map enum ordinals to switch case indices.
public abstract class ConnectionSwitchMapHolder {
  
  public static final int[] $SwitchMap$channel$ChannelType =
      new int[DatasourceType.values().length];
  
  public static final int[] $SwitchMap$config$AppMode;
  
  static {
    // The empty catch on NoSuchFieldError skips a constant the loaded enum lacks and leaves its
    // slot 0; unlisted types such as TCP_SERVER also stay 0, which matches no case.
    try {
      $SwitchMap$channel$ChannelType[DatasourceType.TCP_CLIENT.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$channel$ChannelType[DatasourceType.UDP_CLIENT.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$channel$ChannelType[DatasourceType.WEBSOCKET_CLIENT.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$channel$ChannelType[DatasourceType.HTTP_CLIENT.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    
    $SwitchMap$config$AppMode = new int[AppMode.values().length];
    try {
      $SwitchMap$config$AppMode[AppMode.OFFICE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$config$AppMode[AppMode.WIRELESS.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
  }
  
}
