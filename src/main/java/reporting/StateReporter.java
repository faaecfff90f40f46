package reporting;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import appsupport.FeedbackMessage;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Reports the app's states to the device management: each active device admin gets them as a
 * broadcast. Sending runs on {@link #executor}, one batch after the other.
 */
public final class StateReporter {

    public static final String ACTION_APP_STATES = "androidx.enterprise.feedback.action.APP_STATES";

    public final Context context;
    public final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

    public StateReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Sends the states to every active admin; with no admin nothing is sent. */
    public void send(Collection<FeedbackMessage> states) throws RemoteException {
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> admins = manager != null ? manager.getActiveAdmins() : null;
        if (admins == null) {
            return;
        }
        Bundle bundle = new Bundle();
        for (FeedbackMessage state : states) {
            Bundle entry = new Bundle();
            entry.putInt("severity", state.severity);
            entry.putString("message", state.message);
            entry.putString("data", state.data);
            bundle.putBundle(state.key, entry);
        }
        for (ComponentName admin : admins) {
            context.sendBroadcast(new Intent(ACTION_APP_STATES).setPackage(admin.getPackageName()).putExtra("states", bundle));
        }
    }
}
