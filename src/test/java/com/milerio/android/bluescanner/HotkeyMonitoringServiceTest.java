package com.milerio.android.bluescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import app.config.ScannerPreferences;

import com.milerio.android.bluescanner.scanview.ScanViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** The global scan key, pressed in any app, opens the scan screen with a scan request. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HotkeyMonitoringServiceTest {


    @Test
    public void globalScanKeyStartsAScanOnTheScanScreen() {
        Application application = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString(ScannerPreferences.GLOBAL_SCAN_KEY, String.valueOf(KeyEvent.KEYCODE_F5)).commit();
        HotkeyMonitoringService service = Robolectric.buildService(HotkeyMonitoringService.class).create().get();

        assertFalse(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F6)));
        assertNull(shadowOf(application).getNextStartedActivity());
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5)));

        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(ScanViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(ScanViewActivity.startScanExtra, false));
    }
}
