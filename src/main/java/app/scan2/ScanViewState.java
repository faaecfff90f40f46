/*
 * Keeps the scan screen's state: an input-form snapshot, scan result, records, counters, screen
 * orientation and response-message flags, and writes them to a Parcel. Field initializers and an
 * instance block read AppConfiguration while the instance is built, so orientation is already set
 * when the constructor resets the record, message and flag fields. As a ResponseView it stores the
 * message and pairs its flag accessors crosswise: setEnabled with isVisible over closeAllowed,
 * setVisible with isBusy over ready, and setBusy with isReady over locked. Preference changes
 * refresh orientation and manual input, and refreshInputForm compares current form settings
 * against the stored snapshot.
 */
package app.scan2;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.config.UploadPolicy;
import app.connection.ConnectionInfoMessage;
import app.connection.ConnectionStatus;
import app.connection.HistoryEnvironment;
import app.connection.HistoryError;
import app.db.job.DbManager;
import app.hardware.ScanResult;
import app.logging.Logger;
import app.common.CreatorFactory;
import session.ConnectionsState;
import app.util.EnumResolver;
import app.util.ParcelUtils;

import com.milerio.android.bluescanner.inputform.FormType;
import com.milerio.android.bluescanner.inputform.FormViewType;
import com.milerio.android.bluescanner.inputform.InputForm;
import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;

import scanresponse.ResponseMessage;
import scanresponse.ResponseView;
import transfer.TransferState;

//////////////////////////////////////////////////////////////////////////////
public final class ScanViewState implements Parcelable, SharedPreferences.OnSharedPreferenceChangeListener, ResponseView {

  // +++ Keys +++
  public static final Logger LOGGER = ScanViewActivity.logger;

  public static final Creator<ScanViewState> CREATOR = new CreatorFactory(13);


  // +++ Members +++
  @NonNull
  public final AppConfiguration  settings = AppConfiguration.getInstance();

  @Nullable
  public ScanViewActivity        scanView = null;

  // + InputForms +
  @Nullable
  public InputForm     inputForm         = this.settings.getInputForm();
  /**
   * Starts true, so a new state counts as changed until refreshInputForm recomputes it.
   */
  public boolean       inputFormChanged  = true;
  /**
   * Starts at 0, so when the same non-standard form is compared for the first time, its file time
   * counts as changed unless that time is also 0.
   */
  public long          inputFormModified = 0;
  /**
   * These initializers read settings, so settings must stay declared above them.
   * refreshInputForm compares the settings against these snapshots.
   */
  public boolean       manualInputEnabled = this.settings.isManualInputEnabled();
  public boolean       leftHandedStyleEnabled = this.settings.isLeftHandedStyleEnabled();
  public FormViewType  inputFormMode     = this.settings.getInputFormType();

  // + Scanning +
  public boolean         scanEnabled   = true;
  /**
   * isShowResponseEnabled reads its state to decide the ON_ERROR case.
   */
  @NonNull
  public ConnectionStatus cacheState  = new ConnectionStatus();

  // + Scan Result +
  @Nullable
  public ScanResult    scanResult = null;
  public boolean       isPending  = false;

  // + User Interface: Orientation +
  public int  orientation     = 0;
  /**
   * Drawable id picked by setOrientation; it matches orientation only when orientation is changed
   * through that method.
   */
  public int  orientationIcon = 0;


  @Nullable
  public HistoryError pendingSaveError;

  @Nullable
  public ScanRecord          scanRecord;
  @Nullable
  public ScanRecordSummary   scanTimings;

  /**
   * Made in the constructor; writeToParcel writes its typeOrdinal, requestCode and transferState
   * as plain values, not as a Parcelable.
   */
  @NonNull
  public ConnectionsState counterState;

  @Nullable
  public ResponseMessage   messageResult;

  /**
   * Written by setBusy and returned by isReady.
   */
  public boolean locked;

  /**
   * Written by setVisible and returned by isBusy.
   */
  public boolean ready;

  /**
   * Written by setEnabled and returned by isVisible; ScanMessageFragment sets it from its
   * auto-close argument.
   */
  public boolean closeAllowed;

  /**
   * Set to true only by clear, and back to false only by the constructor.
   */
  public boolean done;


  {
    // +++ Setting default values via preferences +++
    // Orientation from the preferences.
    String orientationType = this.settings.prefs.preferences
        .getString(ScannerPreferences.SCREEN_ORIENTATION_TYPE, "AUTO");
    // Any value other than these four names, including the AUTO default, gets the sensor
    // orientation.
    switch (orientationType) {
      case "LANDSCAPE":
        this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        break;
      case "REVERSE_LANDSCAPE":
        this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        break;
      case "PORTRAIT":
        this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        break;
      case "REVERSE_PORTRAIT":
        this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        break;
      default:
        this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        break;
    }
  }


  /**
   * Runs after the field initializers and the orientation block, so orientation and its icon are
   * already set here.
   */
  public ScanViewState() {
    this.pendingSaveError = null;

    this.scanRecord = null;
    this.scanTimings = null;
    this.counterState = new ConnectionsState(1);

    this.messageResult = null;

    this.locked = false;

    this.ready = false;

    this.closeAllowed = false;

    this.done = false;
  }


  // +++ Parcelable +++
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Booleans go out as single bytes, 1 or 0. settings, scanView, inputFormChanged and
   * orientationIcon are not written, and reading code must follow this exact order.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    // +++ Recreation +++
    out.writeParcelable(this.inputForm, flags);
    out.writeLong(this.inputFormModified);
    out.writeByte((byte) (this.manualInputEnabled ? 1 : 0));
    out.writeByte((byte) (this.leftHandedStyleEnabled ? 1 : 0));
    ParcelUtils.writeEnum(out, this.inputFormMode);
    out.writeByte((byte) (this.scanEnabled ? 1 : 0));
    out.writeParcelable(this.cacheState, flags);
    out.writeParcelable(this.scanResult, flags);
    out.writeByte((byte) (this.isPending ? 1 : 0));
    out.writeInt(this.orientation);
    out.writeParcelable(this.pendingSaveError, flags);
    out.writeParcelable(this.scanRecord, flags);
    out.writeParcelable(this.scanTimings, flags);
    ConnectionsState counterState = this.counterState;
    out.writeInt(counterState.typeOrdinal);
    out.writeInt(counterState.requestCode);
    ParcelUtils.writeEnum(out, counterState.transferState);
    out.writeParcelable(this.messageResult, flags);
    out.writeByte((byte) (this.locked ? 1 : 0));
    out.writeByte((byte) (this.ready ? 1 : 0));
    out.writeByte((byte) (this.closeAllowed ? 1 : 0));
    out.writeByte((byte) (this.done ? 1 : 0));
  }


  // +++ Message +++
  @Override
  public void showResponse(ResponseMessage result) {
    this.messageResult = result;
  }

  @Override
  public void clear() {
    // Only marks done; the message and the other flags keep their values.
    this.done = true;
  }

  @Override
  public ResponseMessage getResponse() {
    return this.messageResult;
  }


  @Override
  public void setBusy(boolean locked) {
    this.locked = locked;
  }

  @Override
  public boolean isBusy() {
    // Returns the flag written by setVisible, not the one written by setBusy.
    return this.ready;
  }

  @Override
  public boolean isReady() {
    // Returns the flag written by setBusy.
    return this.locked;
  }


  @Override
  public void setVisible(boolean ready) {
    this.ready = ready;
  }

  @Override
  public void setEnabled(boolean closeAllowed) {
    this.closeAllowed = closeAllowed;
  }

  @Override
  public boolean isVisible() {
    // Returns the flag written by setEnabled.
    return this.closeAllowed;
  }

  /** The Response screen's choice: never, after every scan, or (its default) while the connection is in error. */
  public boolean isShowResponseEnabled() {
    final UploadPolicy policy = EnumResolver.parseEnum(UploadPolicy.class, this.settings.prefs.getString(
        R.string.bluescanner_preferences_show_response_select_entryValues_default, ScannerPreferences.SHOW_RESPONSE_SELECT), UploadPolicy.ON_ERROR);
    // && binds tighter than ||, so ALWAYS returns true whatever the connection state, ON_ERROR
    // returns true only while cacheState reports ERROR, and any other policy returns false.
    return policy == UploadPolicy.ALWAYS || policy == UploadPolicy.ON_ERROR && this.cacheState.getState() == ConnectionInfoMessage.ERROR;
  }

  // +++ Synchronization +++
  public app.db.job.ScanRecord getSyncState() {
    DbManager manager = HistoryEnvironment.getInstance().dbManager;
    // The cached reference is read under the manager's lock, so the read is ordered with writers
    // that hold the same lock; the lock is released on return.
    synchronized (manager.lock) {
      return manager.cachedRecord;
    }
  }


  // +++ Inputform +++
  public void refreshInputForm() {
    // Swaps in the current form first, then decides whether anything the view depends on has
    // changed.
    InputForm oldForm = this.inputForm;
    this.inputForm = this.settings.getInputForm();

    // With no previous form, it counts as changed only if a form exists now.
    if (oldForm == null) {
      inputFormChanged = inputForm != null;
    } else if (!oldForm.equals(this.inputForm)) {
      inputFormChanged = true;
    } else {
      // Same form: it counts as changed if a non-standard form's file time differs from the
      // snapshot, or if any of the three view settings differs; for example, an equal standard
      // form with only left-handed style toggled gives true.
      inputFormChanged =
          (oldForm.getType() != FormType.STANDARD && this.inputFormModified != oldForm.getFileLastModified())
          || this.manualInputEnabled != this.settings.isManualInputEnabled()
          || this.leftHandedStyleEnabled != this.settings.isLeftHandedStyleEnabled()
          || this.inputFormMode != this.settings.getInputFormType();
    }

    if (inputFormChanged) {
      // Snapshots refresh only on a change, so the next call compares against these values; a null
      // form stores 0.
      this.inputFormModified = this.inputForm != null ? this.inputForm.getFileLastModified() : 0;

      this.manualInputEnabled = this.settings.isManualInputEnabled();
      this.leftHandedStyleEnabled = this.settings.isLeftHandedStyleEnabled();
      this.inputFormMode = this.settings.getInputFormType();
    }
  }


  // +++ Events +++
  public void setOrientation(int orientation) {
    this.orientation = orientation;
    // Both landscape values share one icon and both portrait values share another; every other
    // value, including SENSOR, gets the rotation icon.
    switch (this.orientation) {
      case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
      case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
        this.orientationIcon = R.drawable.ic_toolbar_screen_lock_landscape_48dp;
        break;
      case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
      case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
        this.orientationIcon = R.drawable.ic_toolbar_screen_lock_portrait_48dp;
        break;
      default:
        this.orientationIcon = R.drawable.ic_toolbar_screen_rotation_48dp;
    }
  }


  // +++ SharedPreferences +++
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Null or empty keys are ignored. Both watched keys refresh orientation and manualInputEnabled,
    // and any other key changes nothing.
    if (!TextUtils.isEmpty(key)) {
      boolean updateManualInputEnabled = false;
      boolean updateSettingsMode = false;

      if (key.equals(ScannerPreferences.MANUAL_INPUT_ENABLED)) {
        updateSettingsMode = true;
        updateManualInputEnabled = true;
      } else if (key.equals(ScannerPreferences.SCREEN_ORIENTATION_TYPE)) {
        updateSettingsMode = true;
        updateManualInputEnabled = true;
      }

      // Uses the same mapping as the instance block, so an unknown value again gives the sensor
      // orientation.
      if (updateSettingsMode) {
        // Orientation from the preferences.
        String orientationType = this.settings.prefs.preferences
            .getString(ScannerPreferences.SCREEN_ORIENTATION_TYPE, "AUTO");
        switch (orientationType) {
          case "LANDSCAPE":
            this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            break;
          case "REVERSE_LANDSCAPE":
            this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            break;
          case "PORTRAIT":
            this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
          case "REVERSE_PORTRAIT":
            this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            break;
          default:
            this.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            break;
        }
      }

      if (updateManualInputEnabled) {
        // leftHandedStyleEnabled and inputFormMode are not refreshed here and keep their snapshot
        // values.
        this.manualInputEnabled = this.settings.isManualInputEnabled();
      }
    }
  }

}
