/*
 * Actions deliverResult can take on a scan, chosen by the top of actionStack.
 */
package app.hardware;

public enum ScanAction
{
  SendResults,
  StartScanView,
  Ignore,
  IgnoreIfKeyboardIsSimulated
}
