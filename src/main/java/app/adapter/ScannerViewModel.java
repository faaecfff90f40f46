package app.adapter;

import android.graphics.Bitmap;

import androidx.lifecycle.ViewModel;

/**
 * Holds the last result bitmap and the result and busy flags. All start cleared.
 */
public class ScannerViewModel extends ViewModel {
  public boolean hasResult;
  public Bitmap lastBitmap;
  public boolean isBusy;
  /** Whether the overlay shows a still picture with its graphics (kept across recreation). */
  public boolean showOverlay;

  public ScannerViewModel() {
    hasResult = false;
    lastBitmap = null;
    isBusy = false;
  }
}
