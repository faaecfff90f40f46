package app.scan.ui2;

import androidx.annotation.NonNull;

import com.milerio.android.mlkitscanner.activity.BarcodeScannerActivity;

import app.scan3.ScanDoneListener;

/**
 * Finishes the given barcode scanner activity when the scan-done callback fires, closing the
 * scanner screen once scanning completes.
 */
public final class FinishActivityListener implements ScanDoneListener
{
	// +++ Fields +++
	public final BarcodeScannerActivity activity;

	// --- Constructors ---

	public FinishActivityListener(@NonNull BarcodeScannerActivity activity)
	{
		this.activity = activity;
	}

	// --- Public methods ---

	/*
	 * #		ScanDoneListener		#
	 */
	@Override
	public void onDone()
	{
		this.activity.finish();
	}
}
