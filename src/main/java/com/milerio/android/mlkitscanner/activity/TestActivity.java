/*
 * Test screen with two buttons that get a LaunchScannerClickListener, passing 0 and 1. It shows
 * the barcode list returned under request code 1. Radio buttons update selectedMode through
 * onSelectModeChanged.
 */
package com.milerio.android.mlkitscanner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.milerio.android.bluescanner.office.R;

import app.mlkit.SelectMode;
import app.scan.ui2.LaunchScannerClickListener;

public class TestActivity extends AppCompatActivity {

    /**
     * Stays MANUAL until the Auto radio button is checked.
     */
    public SelectMode selectedMode = SelectMode.MANUAL;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled; other codes get just the superclass call.
        if(requestCode == 1) {

            // A cancelled or data-less result leaves the previous text unchanged; otherwise the
            // list's toString form is shown, for example [123, ABC].
            if (data != null && resultCode == RESULT_OK) {

                ((TextView)findViewById(R.id.TestActivity_txtScannerResult))
                        .setText(data.getStringArrayListExtra("com.milerio.android.mlkitscanner.BARCODE_RESULT").toString());
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        Button testScannerButton = findViewById(R.id.TestActivity_btnTestScannerActivity);
        testScannerButton.setOnClickListener(new LaunchScannerClickListener(this, 0));

        Button testScannerButtonWithDefaults = findViewById(R.id.TestActivity_btnTestScannerActivityWithDefaults);
        testScannerButtonWithDefaults.setOnClickListener(new LaunchScannerClickListener(this, 1));
    }

    /**
     * Runs for radio button clicks; events from a button that is not checked are ignored, and an
     * unknown id leaves selectedMode as it is.
     */
    public void onSelectModeChanged(View v) {

        boolean checked = ((RadioButton) v).isChecked();

        if (!checked) {
            return;
        }

        if (v.getId() == R.id.TestActivity_rbSelectMode_Manual) {
            selectedMode = SelectMode.MANUAL;
        } else if (v.getId() == R.id.TestActivity_rbSelectMode_Auto) {
            selectedMode = SelectMode.AUTO;
        }
    }

}
