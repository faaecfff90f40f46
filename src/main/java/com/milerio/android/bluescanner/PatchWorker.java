/*
 * Runs as background work that asks Google Play services to install or update the device's
 * security provider, returning success when that works and failure otherwise. When Play services
 * reports a repairable problem, it posts Play services' error notification, with a resolution
 * pending intent when one exists, before failing.
 */
package com.milerio.android.bluescanner;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

public class PatchWorker extends Worker {
    public PatchWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final ListenableWorker.Result doWork() {
        Context context = getApplicationContext();

        try {
            // Any exception thrown here makes the work fail without retry.
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int errorCode = e.getConnectionStatusCode();
            // The intent may be null when there is no resolution, in which case the notification
            // carries no pending intent.
            Intent intent = availability.getErrorResolutionIntent(context, errorCode, "n");
            availability.showErrorNotification(context, new ConnectionResult(errorCode,
                    intent == null ? null
                    : PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= 23
                            ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT)));
            return new ListenableWorker.Result.Failure();
        } catch (GooglePlayServicesNotAvailableException e) {
            return new ListenableWorker.Result.Failure();
        }

        return new ListenableWorker.Result.Success(Data.EMPTY);
    }
}
