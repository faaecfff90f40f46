package start;

import android.content.ComponentName;
import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric creates the manifest's Application anew for every test, in one process; the app's
 * singletons refuse to be created twice in a process. Before each Application is set up, this
 * forgets the singletons of the previous test, as a fresh process would.
 * Registered in META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class FreshStart implements TestEnvironmentLifecyclePlugin {

    private static final String[] SINGLETONS = {
            "platform.PlatformCharacteristics", "scanwrapper.ScanWrapperScanners", "app.hardware.HardwareScanners",
            "app.config.AppConfiguration", "camera.Notifications", "cloudsync.DriveService",
            "app.connection.HistoryEnvironment", "app.db.job.DbManager",
            "com.milerio.android.bluescanner.office.connections.ConnectionManager", "app.camera.ImageCache",
            "com.milerio.android.bluescanner.inputform.InputFormManager", "app.camera.AppRatingHelper",
            "app.license2.BillingManager", "app.prefs.PreferencesAdmin", "app.datalogic.DatalogicScanner",
            "com.milerio.android.bluescanner.scanner.urovo.UrovoScanner",
            "com.milerio.android.bluescanner.scanner.zebra.ZebraScanner_DataWedge", "app.device.TaggedLogger",
            "app.prefs.AppSettings", "appsupport.ManagedConfig", "app.device.IdentifierEncoder",
            "rate.AppRate", "licensing.LicenseManager",
    };

    @Override
    public void onSetupApplicationState() {
        for (String name : SINGLETONS) {
            try {
                Field field = Class.forName(name, false, FreshStart.class.getClassLoader()).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot reset " + name, e);
            }
        }
        forgetProcessLifecycle();
    }

    /** The process lifecycle is one object in the JVM: a fresh process has it unstarted, without observers. */
    private static void forgetProcessLifecycle() {
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        Object[] fields = {"mRegistry", new LifecycleRegistry(owner), "mStartedCounter", 0, "mResumedCounter", 0,
                "mPauseSent", true, "mStopSent", true};
        try {
            for (int i = 0; i < fields.length; i += 2) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField((String) fields[i]);
                field.setAccessible(true);
                field.set(owner, fields[i + 1]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot reset the process lifecycle", e);
        }
    }

    /**
     * What the device does at the process start and Robolectric does not (it starts no providers):
     * starts the manifest's process lifecycle provider, once the Application exists.
     */
    public static void startProcessLifecycle(Context context) throws Exception {
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer.class).create(context.getPackageManager()
                .getProviderInfo(new ComponentName(context, ProcessLifecycleOwnerInitializer.class), 0));
    }
}
