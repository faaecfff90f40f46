package camera;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import app.notification.AccountNotificationChannel;

import com.milerio.android.bluescanner.TApplicationBase;

/**
 * Two roles. Built with the application, it is the app's notification channels (the one instance).
 * Built with a worker class, it builds the one-time work request that runs that worker.
 */
public final class Notifications {

    public static Notifications instance;

    /** The channel of the account and encryption notifications. */
    public AccountNotificationChannel accountChannel;

    public Class<? extends ListenableWorker> workerClass;

    public Notifications(TApplicationBase application) {
        this.accountChannel = new AccountNotificationChannel(application, "Accounts", "Accounts",
                "Sign-in, access and encryption of the connections");
    }

    public Notifications(Class<? extends ListenableWorker> workerClass) {
        this.workerClass = workerClass;
    }

    public WorkRequest buildWorkRequest() {
        return new OneTimeWorkRequest.Builder(workerClass).build();
    }
}
