/*
 * Starts a scanner module's activity for a caller and hands the scanner's result back as this
 * activity's own result. onCreate looks the module up by a key from the launching intent and
 * launches it once. wasPaused is set in onPause and saved across recreation, so the onResume that
 * follows the scanner's return finishes this screen.
 */
package com.milerio.android.scanwrapper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.milerio.android.bluescanner.office.R;

import app.logging.Logger;
import app.logging.LoggerProvider;

import app.scan3.ScannerModule;

import app.common.ActivityCallback;

import java.util.HashMap;

public class ProxyActivity extends AppCompatActivity {
    public static final Logger logger = LoggerProvider.getLogger("swrp:ProxyActivity");
    public ScannerModule scanner;
    public String scannerKey;
    /**
     * Set once this screen has gone to the background, which in the normal flow happens when the
     * scanner's activity covers it.
     */
    public boolean wasPaused = false;

    @Override
    public final void onCreate(Bundle bundle) {
        logger.trace("onCreate", new Object[0]);
        super.onCreate(bundle);
        setContentView(R.layout.activity_proxy);
        Intent intent = getIntent();
        if (intent != null) {
            this.scannerKey = intent.getStringExtra("");
            ActivityCallback activityCallback = ActivityCallback.getInstance();
            // The module comes from the scanners map of the ActivityCallback singleton; an unknown
            // key or a missing intent leaves scanner null.
            this.scanner = (ScannerModule) ((HashMap) activityCallback.scanners).get(this.scannerKey);
        }
        // The scanner's answer is handed on as the answer of this screen.
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> setResult(result.getResultCode(), result.getData()));
        ScannerModule scannerModule = this.scanner;
        if (scannerModule == null) {
            logger.warn("Scanner not found: " + this.scannerKey);
            Toast.makeText(this, "Critical error: Scanner not found", Toast.LENGTH_LONG).show();
            finish();
        } else if (bundle == null || !bundle.getBoolean("wasPaused", false)) {
            logger.info("Starting scanner: ".concat(this.scanner.getModuleName()));
            launcher.launch(this.scanner.createIntent(this, null));
        } else {
            logger.debug("Was already paused. Exiting..");
            this.wasPaused = true;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.wasPaused = true;
    }

    @Override
    public final void onResume() {
        if (this.wasPaused) {
            finish();
        }
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved so that onCreate of a recreated instance takes the last branch instead of
        // launching the scanner again.
        bundle.putBoolean("wasPaused", this.wasPaused);
    }
}
