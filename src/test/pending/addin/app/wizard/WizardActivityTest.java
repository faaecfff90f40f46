package app.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import com.milerio.android.bluescanner.wizard.WizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The setup wizard from the start screen: stand-alone, scans kept on the device, "always" on;
 * finishing stores that no connection is used and that the wizard is not asked for again.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {

    @Test
    public void standAloneLocalSetupIsAppliedOnSave() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WizardActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable(WizardActivity.EXTRA_CALLING_CONTEXT, WizardEntry.AppStart);
        intent.putExtras(extras);
        ActivityController<WizardActivity> controller = Robolectric.buildActivity(WizardActivity.class, intent).setup();
        WizardActivity activity = controller.get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        WizardTargetsFragment targets = (WizardTargetsFragment) activity.findCurrentFragment();
        android.widget.ListView list = targets.getView().findViewById(com.milerio.android.bluescanner.office.R.id.fragment_wizard__targets_listview);
        list.performItemClick(null, 0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TargetType.STAND_ALONE, activity.state.target);

        ((WizardScanDestinationFragment) activity.findCurrentFragment()).scanLocalButton.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        WizardSaveFragment save = (WizardSaveFragment) activity.findCurrentFragment();
        save.alwaysSwitch.setChecked(true);
        save.okButton.performClick();

        assertTrue(activity.isFinishing());
        AppConfiguration config = AppConfiguration.getInstance();
        assertEquals(Boolean.FALSE, config.prefs.getBoolean(ScannerPreferences.USE_CONNECTION, null));
        assertEquals(Boolean.FALSE, config.prefs.getBoolean(ScannerPreferences.ASK_FOR_SETTINGS, null));
    }

    @Test
    public void anInvalidPairingCodeIsShownWithoutSending() {
        WizardActivity activity = Robolectric.buildActivity(WizardActivity.class).setup().get();
        activity.pairAddin("1a2b3c4d");
        assertTrue(activity.state.errorMessage.contains("1a2b3c4d"));
        assertTrue(!activity.isFinishing());
        assertEquals(transfer.TransferState.FINISHED, activity.state.pairSession.transferState);
    }
}
