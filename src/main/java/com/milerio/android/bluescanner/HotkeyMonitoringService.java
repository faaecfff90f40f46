/*
 * Watches key presses through the accessibility service and opens the scan view with a scan
 * request when the configured global scan key is pressed while the scanner is not active. The key
 * code is read from preferences only when the configuration's anchor info is flagged valid, then
 * cached in its coordinate field.
 */
package com.milerio.android.bluescanner;

import app.config.AnchorInfo;
import app.config.AppConfiguration;
import app.config.ScannerPreferences;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import app.camera.MiscUtils;
import app.hardware.ScanController;
import app.hardware.ScannerType;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;

public class HotkeyMonitoringService extends AccessibilityService {

	public static final int DEFAULT_FLAGS = 0;

	@Override
	public final void onInterrupt() {
	}

	@Override
	public final void onAccessibilityEvent(AccessibilityEvent event) {
	}

	@Override
	public final boolean onKeyEvent(KeyEvent event) {
		AppConfiguration config = AppConfiguration.getInstance();
		int keyCode = event.getKeyCode();
		AnchorInfo anchorInfo = config.anchorInfo;
		// Clears the flag first, so the preference is read once per flagging and later events
		// reuse the cached code.
		if (anchorInfo.valid) {
			anchorInfo.valid = false;
			AppConfiguration configuration = (AppConfiguration) anchorInfo.widgetManager;
			String string = configuration.prefs.getString(R.string.bluescanner_preferences_GLOBAL_SCAN_KEY, ScannerPreferences.GLOBAL_SCAN_KEY);
			anchorInfo.coordinate = MiscUtils.parseIntOrZero(string);
		}
		boolean b = keyCode == anchorInfo.coordinate && !((ScannerType) ScanController.state.third).isActive();
		if (b) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent intent = new Intent(this, ScanViewActivity.class);
				int flags = DEFAULT_FLAGS;
				// NEW_TASK is required to start an activity from a service; CLEAR_TOP with
				// SINGLE_TOP reuses an existing scan view.
				flags = flags | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
				intent.setFlags(flags);
                intent.putExtra(ScanViewActivity.startScanExtra, true);
				startActivity(intent);
				return true;
			}
			// Key-up and other actions of the scan key are not consumed here.
			return super.onKeyEvent(event);
		}
		return super.onKeyEvent(event);
	}
}
