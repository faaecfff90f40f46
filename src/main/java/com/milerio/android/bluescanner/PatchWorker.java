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

import n6.h;
import n6.i_2;

public class PatchWorker extends Worker {
    public PatchWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final ListenableWorker.Result doWork() {
        Context context = getApplicationContext();

        try {
            // Any i_2 or h thrown here makes the work fail without retry.
            v7.a_2.a(context);
        } catch (i_2 e) {
            Object lock = n6.f_2.c;
            n6.f_2 availability = n6.f_2.d;
            int errorCode = e.H;
            // The error code from the exception selects the intent. A null intent is passed on as
            // a null PendingIntent.
            Intent intent = availability.b(errorCode, context, "n");
            availability.g(context, errorCode,
                    intent == null ? null
                    : PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= 23 ? 201326592 : 134217728));
            return new ListenableWorker.Result.Failure();
        } catch (h e) {
            return new ListenableWorker.Result.Failure();
        }

        // Success carries no output data.
        return new ListenableWorker.Result.Success(Data.EMPTY);
    }
}
