/*
 * Answers whether parts of the app are locked, using the inherited prefs and key. Each area check
 * gives false while no password is stored under key. With one stored, it returns the area's saved
 * preference, defaulting to a boolean resource.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import com.milerio.android.bluescanner.office.R;

import app.device.EncodingType;
import app.device.IdentifierEncoder;

public final class LockConfig extends IdentifierEncoder {
  
  public LockConfig(Context context, EncodingType encType) {
    super(context, encType);
  }
  
  
  public final boolean isConnectionsLocked() {
    // Connections are locked with the general lock
    boolean state = this.prefs.context.getResources().getBoolean(R.bool.bluescanner_preferences_LOCK_CONFIG_CONNECTIONS);
    // The resource default is read even when this branch is skipped. Without a stored password the
    // result is false, whatever the resource says.
    if (isLockKeyPresent()) {
      return this.prefs.sharedPreferences.getBoolean(ScannerPreferences.LOCK_CONFIG_CONNECTIONS, state);
    }
    return false;
  }
  
  public final boolean isFormSelectionLocked() {
    // Form selection is locked with the general lock
    boolean state = this.prefs.context.getResources().getBoolean(R.bool.bluescanner_preferences_LOCK_CONFIG_FORM_SELECTION);
    if (isLockKeyPresent()) {
      return this.prefs.sharedPreferences.getBoolean(ScannerPreferences.LOCK_CONFIG_FORM_SELECTION, state);
    }
    return false;
  }
  
  public final boolean isHistoryEditLocked() {
    // History is locked with the general lock
    boolean wasLocked = this.prefs.context.getResources().getBoolean(R.bool.bluescanner_preferences_LOCK_CONFIG_HISTORY_EDIT);
    if (isLockKeyPresent()) {
      return this.prefs.sharedPreferences.getBoolean(ScannerPreferences.LOCK_CONFIG_HISTORY_EDIT, wasLocked);
    }
    return false;
  }
  
  /** The lock is on while a password is stored. */
  public final boolean isEnabled() {
    return isLockKeyPresent();
  }
  
  public final boolean isLockKeyPresent() {
    // A missing entry reads as the empty string, so a missing value and an empty value both count
    // as no lock.
    String savedLock = this.prefs.sharedPreferences.getString(this.key, "");
    return !TextUtils.isEmpty(savedLock);
  }
  
  public final boolean isSettingsLocked() {
    // Settings are locked with the general lock
    boolean wasLocked = this.prefs.context.getResources().getBoolean(R.bool.bluescanner_preferences_LOCK_CONFIG_SETTINGS);
    if (isLockKeyPresent()) {
      return this.prefs.sharedPreferences.getBoolean(ScannerPreferences.LOCK_CONFIG_SETTINGS, wasLocked);
    }
    return false;
  }
  
  
}
