/*
 * Checks when the settings lock applies, on the default shared preferences cleared before each
 * test so no earlier value carries over. The lock reads its password from the preference named in
 * setUp and hashes passwords with SHA-256.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import app.device.EncodingType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings lock: active only while a password is stored; the stored flags then decide. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LockConfigTest {

    private Context context;
    private LockConfig lock;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        lock = new LockConfig(context, EncodingType.SHA256);
        // The key under which the lock looks for the stored password.
        lock.key = ScannerPreferences.LOCK_CONFIG_PASSWORD;
    }

    @Test
    public void withoutPasswordNothingIsLocked() {
        // prefs.putBoolean and putString take the value first and the key second.
        lock.prefs.putBoolean(true, ScannerPreferences.LOCK_CONFIG_SETTINGS);
        lock.prefs.putBoolean(true, ScannerPreferences.LOCK_CONFIG_HISTORY_EDIT);
        assertFalse(lock.isEnabled());
        assertFalse(lock.isSettingsLocked());
        assertFalse(lock.isHistoryEditLocked());
        // an empty stored password counts as none
        lock.prefs.putString("", lock.key);
        assertFalse(lock.isSettingsLocked());
    }

    @Test
    public void withPasswordTheStoredFlagsAndDefaultsApply() {
        // Storing an encoded password under the lock's key is what turns the lock on.
        lock.prefs.putString(lock.encode("secret"), lock.key);
        assertTrue(lock.isEnabled());
        // defaults: settings locked, form selection not
        assertTrue(lock.isSettingsLocked());
        assertFalse(lock.isFormSelectionLocked());
        lock.prefs.putBoolean(false, ScannerPreferences.LOCK_CONFIG_SETTINGS);
        lock.prefs.putBoolean(true, ScannerPreferences.LOCK_CONFIG_FORM_SELECTION);
        assertFalse(lock.isSettingsLocked());
        assertTrue(lock.isFormSelectionLocked());
    }

    @Test
    public void passwordIsStoredAsSha256() {
        // 44 characters is the Base64 length of a 32-byte SHA-256 digest: 32 bytes round up to 11
        // groups of 3, each written as 4 characters.
        assertEquals(44, lock.encode("secret").length());
        assertEquals(lock.encode("secret"), lock.encode("secret"));
        assertFalse(lock.encode("secret").equals(lock.encode("Secret")));
        // An empty password encodes to the empty string, which the lock reads as no password.
        assertEquals("", lock.encode(""));
    }
}
