/*
 * Runs a hidden activity that starts a save-as flow from the SaveAsParams in the launching intent,
 * finishing at once when the params are missing or the flow fails to start; the helper's params go
 * into the saved state for recreation.
 */
package com.milerio.android.activity.result;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.capture.SaveAsLauncher;
import app.capture.SaveAsParams;

import limits.RequestLimiter;

public class FileSaveAsActivity extends AppCompatActivity {

	public SaveAsLauncher saveAsHelper;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVisible(false);

		saveAsHelper = new SaveAsLauncher(this, this, new RequestLimiter(8, this), savedInstanceState);

		Intent intent = getIntent();
		SaveAsParams params = intent.getParcelableExtra("SAVE_PARAMS");
		if (params != null) {
			// Only on first creation, so a recreated activity does not start a second save-as.
			if (savedInstanceState == null) {
				if (!saveAsHelper.startSaveAs(this, params)) {
					finish();
				}
			}
		} else {
			finish();
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(SaveAsLauncher.SAVE_AS_PARAMS_KEY, saveAsHelper.params);
	}
}
