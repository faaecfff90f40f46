/*
 * Lets the user pick a scan key code from a spinner and persists the chosen item's value as a
 * string. onPrepareDialogBuilder builds the spinner around the stored key and records its index.
 * Spinner changes go through onSpinnerSelection, which may open the accessibility dialog and
 * refreshes the buttons. onDialogClosed persists the choice on a positive result. The methods
 * share selectedIndex, keyValue and globalScanEnabled, and button visibility and the summary are
 * recomputed from them after each change.
 */
package com.milerio.android.bluescanner.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.internal.auth.s_2;
import com.milerio.android.bluescanner.office.R;

import adapter.KeyCodeAdapter;

import state.AccessibilitySavedState;

import accessibility.AccessibilityDialogFragment;
import accessibility.ScanKeyDialogHost;

import keycode.ScanKeyUtils;

import items.KeyCodeItem;

public class GlobalScanKeyPreference extends DialogPreference implements ScanKeyDialogHost {
   /**
    * Spinner position 0 is treated as "no key", so any position above it is a real key.
    */
   public static final int INDEX_NONE = 0;

   /**
    * Created anew each time the dialog is prepared and cleared after a positive close;
    * updateButtonVisibility uses its being non-null to tell that the dialog content exists.
    */
   public s_2 spinnerHelper;

   public Button dialogButton;
   public View positiveButton;

   /**
    * Spinner position last seen by onSpinnerSelection; a move away from INDEX_NONE is what can
    * trigger the accessibility dialog.
    */
   public int selectedIndex;
   /**
    * Set once the accessibility dialog has been shown, after which onSaveInstanceState stores
    * INDEX_NONE instead of the current index.
    */
   public boolean dialogShown;

   public String keyValue;
   /**
    * When true, both buttons stay visible even with no key selected, and the summary's second line
    * reads "on" instead of "off".
    */
   public boolean globalScanEnabled;

   public GlobalScanKeyPreference(@NonNull Context context) {
      super(context);
      this.setWidgetLayoutResource(R.layout.preference_widget_accessibility);
   }

   public GlobalScanKeyPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      this.setWidgetLayoutResource(R.layout.preference_widget_accessibility);
   }

   public GlobalScanKeyPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.setWidgetLayoutResource(R.layout.preference_widget_accessibility);
   }

   public GlobalScanKeyPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      this.setWidgetLayoutResource(R.layout.preference_widget_accessibility);
   }

   /**
    * Static so the spinner callback can forward to it with the preference, and it reacts only to a
    * real change of position. Example: moving from 0 to 3 while global scanning is off and the
    * dialog is open shows the accessibility dialog; moving from 3 to 5 only updates the index and
    * the buttons.
    */
   public static void onSpinnerSelection(GlobalScanKeyPreference preference, int position) {
      final int oldIndex = preference.selectedIndex;
      if (position != oldIndex) {
         // a key is chosen for the first time while global scanning is off: show the accessibility dialog
         if (oldIndex == INDEX_NONE && position > INDEX_NONE && !preference.globalScanEnabled && preference.getDialog() != null) {
            final Activity activity = (Activity) preference.getContext();
            // Any earlier accessibility dialog under the same tag is dismissed first, so a second
            // copy is not stacked on top of it.
            final DialogFragment fragment = (AccessibilityDialogFragment) activity.getFragmentManager().findFragmentByTag("dlg_accessibility");
            if (fragment != null)
               fragment.dismiss();

            final AccessibilityDialogFragment dialog = new AccessibilityDialogFragment(0);
            dialog.preference = preference;
            // Showing a fragment on a finishing or destroyed activity is skipped, yet dialogShown
            // is still set below.
            if (!activity.isFinishing() && !activity.isDestroyed())
               dialog.show(activity.getFragmentManager(), "dlg_accessibility");

            preference.dialogShown = true;
         }

         preference.selectedIndex = position;
         preference.updateButtonVisibility();
      }
   }

   // region DialogPreference stuff

   @Override
   public final void onPrepareDialogBuilder(@NonNull AlertDialog.Builder builder) {
      final Context context = this.getContext();
      final LayoutInflater inflater = LayoutInflater.from(context);

      final View content = inflater.inflate(R.layout.preference_dialog_global_scankey, null);

      final Spinner spinner = content.findViewById(R.id.preference_dialog_globalscankey_spinner);

      // The stored key goes through parseKeyCode and back to a string, so it matches the string
      // values held by the adapter items.
      final String valueAsString = String.valueOf(ScanKeyUtils.parseKeyCode(this.keyValue));
      this.spinnerHelper = new s_2(spinner, valueAsString, position -> onSpinnerSelection(this, position));

      final ArrayAdapter adapter = (KeyCodeAdapter) this.spinnerHelper.H;
      int pos;
      // Linear search for the item whose value equals the stored key; if none matches, pos ends
      // equal to the adapter count and no selection is made below.
      for (pos = 0; pos < adapter.getCount() && !((KeyCodeItem) adapter.getItem(pos)).value.equals(valueAsString); pos++) {
      }
      if (pos >= INDEX_NONE && pos < ((KeyCodeAdapter) this.spinnerHelper.H).getCount())
         ((Spinner) this.spinnerHelper.G).setSelection(pos);

      // Recorded before any user change, so onSpinnerSelection compares later positions against
      // this starting one.
      this.selectedIndex = pos;

      this.dialogButton = content.findViewById(R.id.preference_dialog_globalscankey_button);
      if (this.dialogButton != null) {
         // The accessibility-settings button shows only when a real key (position above 0) is
         // selected or global scanning is on.
         final boolean visible = ((Spinner) this.spinnerHelper.G).getSelectedItemPosition() > INDEX_NONE || this.globalScanEnabled;
         this.dialogButton.setVisibility(visible ? View.VISIBLE : View.GONE);
         this.dialogButton.setOnClickListener(v -> AccessibilityDialogFragment.startAccessibilityOptions((Activity) context));
      }

      builder.setView(content);
   }

   @Override
   public final void onDialogClosed(boolean positiveResult) {
      super.onDialogClosed(positiveResult);

      // Only a positive close commits; a negative close leaves keyValue and the persisted string
      // unchanged.
      if (positiveResult) {
         final int selPos = ((Spinner) this.spinnerHelper.G).getSelectedItemPosition();
         final KeyCodeItem selItem;
         // An out-of-range position yields a null value, which is then offered to the change
         // listener and persisted as null.
         if (selPos >= 0 && selPos < ((KeyCodeAdapter) this.spinnerHelper.H).getCount())
            selItem = (KeyCodeItem) ((KeyCodeAdapter) this.spinnerHelper.H).getItem(selPos);
         else
            selItem = null;

         final String newValue = selItem != null ? (String) selItem.value : null;
         // The change listener can veto the new value; then nothing is persisted, though the
         // helper is still dropped below.
         if (callChangeListener(newValue)) {
            // Dependency state is compared before and after persisting, so dependents are notified
            // only when their disabled state actually flips.
            final boolean oldDisable = this.shouldDisableDependents();
            this.persistString(this.keyValue = newValue);
            final boolean newDisable = this.shouldDisableDependents();
            if (newDisable != oldDisable)
               this.notifyDependencyChange(newDisable);

            this.updateButtonVisibility();
            this.updateSummary();
         }

         this.spinnerHelper = null;
      }
   }
   // endregion

   // region Parcel methods
   @Override
   public final Parcelable onSaveInstanceState() {
      final Parcelable superState = super.onSaveInstanceState();
      final AccessibilitySavedState myState = new AccessibilitySavedState(superState);

      // Once the accessibility dialog has been shown, the restored selectedIndex starts at
      // INDEX_NONE instead of the last spinner position.
      if (!this.dialogShown)
         myState.savedIndex = this.selectedIndex;
      else
         myState.savedIndex = INDEX_NONE;

      return myState;
   }

   @Override
   public final void onRestoreInstanceState(Parcelable state) {
      // The state is cast without a type check, so it must be the AccessibilitySavedState produced
      // by onSaveInstanceState.
      final AccessibilitySavedState myState = (AccessibilitySavedState) state;
      super.onRestoreInstanceState(myState.getSuperState());

      this.selectedIndex = myState.savedIndex;
   }
   // endregion

   // region PreferenceView methods

   @Override
   public final void onBindView(View view) {
      super.onBindView(view);

      // Keeps a reference to the row's button so updateButtonVisibility can toggle it later; it is
      // visible when the stored key parses to a non-zero code or global scanning is on.
      this.positiveButton = view.findViewById(android.R.id.button1);
      if (this.positiveButton != null) {
         final boolean visible = ScanKeyUtils.parseKeyCode(this.keyValue) != 0 || this.globalScanEnabled;
         positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);

         positiveButton.setOnClickListener(v -> AccessibilityDialogFragment.startAccessibilityOptions((Activity) getContext()));
      }
   }

   @Override
   public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
      // When restoring, the persisted string is used with defaultValue as fallback; otherwise
      // defaultValue becomes the key without being persisted here.
      this.keyValue = restorePersistedValue ? this.getPersistedString((String) defaultValue) : (String) defaultValue;
      this.updateButtonVisibility();
      this.updateSummary();
   }

   /**
    * The row button follows the stored keyValue, while the dialog button follows the live spinner
    * position, so the two can differ while the dialog is open.
    */
   public final void updateButtonVisibility() {
      if (this.positiveButton != null) {
         final boolean visible = ScanKeyUtils.parseKeyCode(this.keyValue) != 0 || this.globalScanEnabled;
         this.positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
      }

      if (this.spinnerHelper != null) {
         final boolean visible = ((Spinner) this.spinnerHelper.G).getSelectedItemPosition() > INDEX_NONE || this.globalScanEnabled;
         this.dialogButton.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
   }

   public final void updateSummary() {
      final Context context = this.getContext();

      // The first line is the key label from formatKeyLabel, given the NONE string resource. The
      // on/off line is added only when the key parses to a non-zero code, so a key that parses to
      // 0 gives a one-line summary.
      final StringBuilder summaryBuilder = new StringBuilder(ScanKeyUtils.formatKeyLabel(R.string.keycode_label_NONE_scanKey, context, this.keyValue));
      if (ScanKeyUtils.parseKeyCode(this.keyValue) != 0)
         summaryBuilder
               .append("\n")
               .append(this.globalScanEnabled
                           ? context.getString(R.string.bluescanner_preferences_global_scankey_summary_on)
                           : context.getString(R.string.bluescanner_preferences_global_scankey_summary_off))
         ;

      this.setSummary(summaryBuilder);
   }
   // endregion
}
