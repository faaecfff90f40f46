package app.adapter;

import android.graphics.Bitmap;

import androidx.lifecycle.u0;

/**
 * Holds the last result bitmap and the result and busy flags. All start cleared.
 */
public class ScannerViewModel extends u0 {
  public boolean hasResult;
  public Bitmap lastBitmap;
  public boolean isBusy;

  public ScannerViewModel() {
    hasResult = false;
    lastBitmap = null;
    isBusy = false;
  }
}
