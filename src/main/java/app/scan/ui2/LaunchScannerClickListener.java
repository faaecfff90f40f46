/*
 * Click handler for the test activity that starts the barcode scanner activity for a result. In
 * mode 0 it loads BarcodeSettings, overrides the select mode and torch-at-start from the screen,
 * and passes the settings as "SETTINGS" inside a Bundle under "PARAMETERS". Any other mode starts
 * the scanner with no extras.
 */
package app.scan.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.mlkitscanner.activity.BarcodeScannerActivity;
import com.milerio.android.mlkitscanner.activity.TestActivity;

import app.mlkit.BarcodeSettings;

public final class LaunchScannerClickListener implements View.OnClickListener
{
	// --- Constructors ---
	public LaunchScannerClickListener(@NonNull TestActivity activity, int mode)
	{
		this.mode = mode;
		this.activity = activity;
	}

	// --- public methods ---

	/*
	 * #		OnClickListener			#
	 */
	@Override
	public void onClick(View v)
	{
		// Only 0 selects the settings branch. Every other mode value takes the default branch.
		switch (this.mode)
		{
			case M_MLKIT:
			{
				// Erzeuge Settings
				var settings = BarcodeSettings.load(this.activity);
				settings.selectMode = this.activity.selectedMode;
				// The torch-at-start flag is read from the checkbox's state at the moment of the
				// click.
				settings.torchAtStart = ((CheckBox)this.activity.findViewById(R.id.TestActivity_cbStartWithFlash)).isChecked();

				var params = new Bundle();
				params.putParcelable("SETTINGS", settings);

				var intent = new Intent(this.activity, BarcodeScannerActivity.class);
				intent.putExtra("PARAMETERS", params);

				// Both branches use request code 1, so the result handler cannot tell the two
				// launch modes apart by code.
				this.activity.startActivityForResult(intent, 1);
				return;
			}
			default:
			{
				// Scanner ohne Parameter starten
				this.activity.startActivityForResult(new Intent(this.activity, BarcodeScannerActivity.class), 1);
				return;
			}
		}
	}

	// +++ Fields +++
	public final int mode;

	public final TestActivity activity;

	// +++ Statische Konstanten +++
	private static final int M_MLKIT = 0;
}
