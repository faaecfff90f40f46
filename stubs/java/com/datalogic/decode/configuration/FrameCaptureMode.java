// Stand-in for the Datalogic decode SDK (com.datalogic.decode), which only Datalogic devices carry.
package com.datalogic.decode.configuration;

public enum FrameCaptureMode { DECODED, ALL }
