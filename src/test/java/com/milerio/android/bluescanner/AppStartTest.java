package com.milerio.android.bluescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;

import app.camera.AppRatingHelper;
import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.prefs.PreferencesAdmin;
import com.milerio.android.TApplication;
import rate.AppRate;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the Application sets up at start: the rating prompt and the managed configuration. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startPreparesTheRatingPrompt() {
        Context app = RuntimeEnvironment.getApplication();
        AppRatingHelper rating = AppRatingHelper.instance;
        assertTrue(rating.ratingAvailable);
        AppRate appRate = AppRate.with(app);
        assertEquals(rating.title, appRate.options.title);
        assertEquals(rating.installDays, appRate.installDays);
        assertEquals(1, AppRate.getPreferences(app).getInt("android_rate_launch_times", 0));
        assertTrue(AppRate.getPreferences(app).getLong("android_rate_install_date", 0L) > 0L);
    }

    @Test
    public void aChangedManagedConfigurationIsImported() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // on a device INTERNET is granted at installation, which lets the app take a managed configuration
        shadowOf((Application) app).grantPermissions(Manifest.permission.INTERNET);
        PreferencesAdmin.instance = null;
        ((TApplication) app).loadPreferences();
        AppConfiguration config = AppConfiguration.getInstance();
        PreferencesAdmin admin = PreferencesAdmin.instance;
        config.prefs.putBoolean(false, ScannerPreferences.ASK_FOR_SETTINGS);
        admin.createBackupFileName();
        admin.savePreferences(admin.importExportFile);
        String xml = new String(Files.readAllBytes(admin.importExportFile.file.toPath()), StandardCharsets.UTF_8);
        config.prefs.putBoolean(true, ScannerPreferences.ASK_FOR_SETTINGS);
        assertTrue(config.askForSettings());

        Bundle settings = new Bundle();
        settings.putString("preferencesXml", xml);
        Bundle restrictions = new Bundle();
        restrictions.putBundle("milerio.settings", settings);
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        ShadowLooper.idleMainLooper();

        assertFalse(config.askForSettings());
    }
}
