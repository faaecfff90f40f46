// Stand-in for the Datalogic decode SDK (com.datalogic.decode), which only Datalogic devices carry.
package com.datalogic.decode;

import com.datalogic.decode.configuration.FrameCaptureFormat;

/** A frame that the imager captured. */
public interface CapturedFrame {
    byte[] getData();

    FrameCaptureFormat getFormat();

    int getWidth();

    int getHeight();
}
