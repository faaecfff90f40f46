/*
 * Runnable that finishes a license read in one of two ways chosen by mode. Mode 0 hands the Holder
 * to LicenseManager.processReadResult. Any other mode turns the Holder into a LicenseRecord on the
 * manager's LicenseController, marks the task started and broadcasts MOAS_ACTIVATION_CODE_READ.
 */
package app.license2;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.camera.Holder;
import app.common.CryptoUtil;
import app.util.ExtraKeyBuilder;

public final class LicenseReadTask implements Runnable
{
    public final int mode;
    public final LicenseManager manager;
    public final Holder result;

    public void run()
    {
        switch (mode)
        {
            case 0:
                LicenseManager.processReadResult(manager, result);
                return;
            default:
                LicenseController controller = (LicenseController) manager.controller;
                Holder data = result;
                // Holder.first is the LicenseInfo and Holder.second the CryptoUtil. A record is
                // built when either is present, with a null info when only second is set.
                LicenseRecord record = null;
                if (data != null)
                {
                    LicenseInfo info = (LicenseInfo) data.first;
                    if (info != null)
                    {
                        CryptoUtil cryptoUtil = (CryptoUtil) data.second;
                        String message = ((z4.d_2) data.third).b;
                        record = new LicenseRecord(
                                info,
                                cryptoUtil
                        );
                    }
                    else if (data.second != null)
                    {
                        CryptoUtil cryptoUtil2 = (CryptoUtil) data.second;
                        record = new LicenseRecord(
                                null,
                                cryptoUtil2
                        );
                    }
                    if (record != null)
                    {
                        // Records built from read data are marked validating and get their status
                        // from getStatus before they are stored.
                        record.validating = true;
                        record.status = record.getStatus();
                    }
                }
                // A null Holder, or one with neither first nor second, falls back to a no-argument
                // LicenseRecord, so controller.state.record is never set to null here.
                if (record == null)
                {
                    record = new LicenseRecord();
                }
                // The record and taskStarted are set before the broadcast, so receivers reacting
                // to it find both already in place.
                controller.state.record = record;
                controller.taskStarted = true;
                QueryBroadcaster notifier = controller.notifier;
                Intent intent = new Intent(ExtraKeyBuilder.enumKey(LicenseEvent.MOAS_ACTIVATION_CODE_READ));
                LocalBroadcastManager.getInstance(notifier.context).sendBroadcast(intent);
                return;
        }
    }

    public LicenseReadTask(LicenseManager manager, Holder result, int mode)
    {
        this.mode = mode;
        this.manager = manager;
        this.result = result;
    }
}
