// Stand-in for the Datalogic decode SDK (com.datalogic.decode), which only Datalogic devices carry.
package com.datalogic.decode;

import android.graphics.Bitmap;

/** One decoded symbol. */
public interface DecodeResult {
    String getText();

    BarcodeID getBarcodeID();

    /** The image of the symbol, or null when result cropping is off. */
    Bitmap getCrop();
}
