/*
 * Scanner backends a device may have, each holding a string resource id for its display name. The
 * constructor of HardwareScanners selects only NONE, DATALOGIC, UROVO or ZEBRA_DATAWEDGE.
 */
package app.hardware;

import com.milerio.android.bluescanner.office.R;

public enum ScannerHardware
{
  NONE( R.string.scandevice_Hardware_NONE ),
  DATALOGIC( R.string.scandevice_Hardware_HW_Datalogic ),
  UNITECH_PA700( R.string.scandevice_Hardware_HW_Unitech_PA700 ),
  UROVO( R.string.scandevice_Hardware_HW_Urovo ),
  ZEBRA_DATAWEDGE( R.string.scandevice_Hardware_HW_Zebra_DataWedge );

  private final int m_nResIdName;

  private ScannerHardware( int name )
  { this.m_nResIdName = name; }

}
