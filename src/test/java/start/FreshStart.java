package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AppComponentFactory;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import app.connection.HistoryEnvironment;

import com.milerio.android.bluescanner.historyservice.HistoryLocalService;
import app.license2.BillingManager;
import app.license2.IabManager;

import com.android.billingclient.api.BillingClient;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.function.BooleanSupplier;
import java.util.Set;

import stdio.StdIOThread2;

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
            "rate.AppRate", "licensing.LicenseManager", "scanner.ZxingPreferences",
    };

    @Override
    public void onSetupApplicationState() {
        stopSendLoop();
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

    /** A fresh process runs no send loop: the previous test's stops, so that it sends nothing into this one. */
    private static void stopSendLoop() {
        HistoryEnvironment environment = HistoryEnvironment.instance;
        StdIOThread2 loop = environment == null || environment.localService == null ? null : environment.localService.ioThread.thread;
        if (loop != null) {
            loop.shutdown();
            loop.interrupt();
        }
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
     * What the system does for a screen that binds the history service the app declares: it hands the bind the
     * service's own binder. Returns the created service.
     */
    public static ServiceController<HistoryLocalService> bindHistoryService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<HistoryLocalService> service = Robolectric.buildService(HistoryLocalService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HistoryLocalService.class), service.get().onBind(new Intent()));
        return service;
    }

    /**
     * What the device does at the process start and Robolectric does not (it starts no providers):
     * starts the manifest's process lifecycle provider, once the Application exists.
     */
    public static void startProcessLifecycle(Context context) throws Exception {
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer.class).create(context.getPackageManager()
                .getProviderInfo(new ComponentName(context, ProcessLifecycleOwnerInitializer.class), 0));
    }

    /** Waits up to 15 s for a condition of the app's threads, letting the main looper run meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * What a test waits for before it sets the app paid: the licence work of the start has settled. The store's
     * setup has ended (here at once: no store), the licence events it broadcast have reached the main thread, and
     * the validation they start has ended (expiration 0 while it runs); so no validation that these start later
     * overwrites what the test sets.
     */
    public static void awaitLicenceWork() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(20)) {
            main.idle();
            BillingManager billing = BillingManager.instance;
            IabManager store = billing.moas;
            BillingClient client = store == null ? null : store.getClient();
            if ((client == null || client.getConnectionState() != BillingClient.ConnectionState.CONNECTING)
                    && (store == null || !store.isProcessing())
                    && !Long.valueOf(0L).equals(billing.getLicenseInfo().expiration) && main.isIdle()) {
                return;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("the licence work did not settle");
        }
    }

    /**
     * What the device gives the app as it is installed, before its Application is made: the normal-protection
     * permissions that the manifest asks for (their levels as the framework's own manifest declares them) and NFC
     * hardware. A shadow of the factory that makes the Application, named in robolectric.properties.
     */
    @Implements(AppComponentFactory.class)
    public static class Install {

        private static final String ANDROID = "http://schemas.android.com/apk/res/android";
        private static Set<String> normalPermissions;

        @Implementation
        protected Application instantiateApplication(ClassLoader loader, String className) throws Exception {
            Application application = (Application) loader.loadClass(className).getDeclaredConstructor().newInstance();
            ActivityThread device = (ActivityThread) RuntimeEnvironment.getActivityThread();
            PackageManager packages = ((Context) device.getSystemContext()).getPackageManager();
            shadowOf(packages).setSystemFeature(PackageManager.FEATURE_NFC, true);
            for (String permission : packages.getPackageInfo(ActivityThread.currentPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (normalPermissions().contains(permission)) {
                    shadowOf(application).grantPermissions(Context.DEVICE_ID_DEFAULT, permission);
                }
            }
            return application;
        }

        private static synchronized Set<String> normalPermissions() throws Exception {
            if (normalPermissions == null) {
                normalPermissions = new HashSet<>();
                XmlResourceParser framework = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
                for (int event = framework.next(); event != XmlPullParser.END_DOCUMENT; event = framework.next()) {
                    if (event == XmlPullParser.START_TAG && framework.getName().equals("permission")
                            && (framework.getAttributeIntValue(ANDROID, "protectionLevel", 0)
                            & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                        normalPermissions.add(framework.getAttributeValue(ANDROID, "name"));
                    }
                }
                framework.close();
            }
            return normalPermissions;
        }
    }
}
