/*
 * Forwards a switch or checkbox toggle to one target chosen by kind. Kind 0 sets a SheetColumn's
 * checked flag, and kinds 1 and 2 drive a CheckBoxPreference or a SwitchPreference. Any other
 * value drives a SwitchPreferenceCompat. The target must have the type its kind expects, or the
 * cast throws.
 */
package com.milerio.android.bluescanner.office.connections;

import android.widget.CompoundButton;

import androidx.preference.CheckBoxPreference;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final Object target;
    
    public CheckChangeListener(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
        case 0:
            ((SheetColumn)target).checked = isChecked;
            break;
            
        case 1:
            CheckBoxPreference checkBoxPref = (CheckBoxPreference) target;
            // The preference's change listener can veto the new value; in that case the button is
            // set back to its old state and the preference is left unchanged.
            if (!checkBoxPref.callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
            } else {
                checkBoxPref.setChecked(isChecked);
            }
            break;
            
        case 2:
            SwitchPreference switchPref = (SwitchPreference) target;
            if (!switchPref.callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
            } else {
                switchPref.setChecked(isChecked);
            }
            break;
            
        // Every kind other than 0, 1 and 2 lands here.
        default:
            SwitchPreferenceCompat switchPrefCompat = (SwitchPreferenceCompat) target;
            if (!switchPrefCompat.callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
            } else {
                switchPrefCompat.setChecked(isChecked);
            }
            break;
        }
    }
}
