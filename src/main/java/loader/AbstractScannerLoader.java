package loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.logging.Logger;
import app.logging.LoggerProvider;
import app.scan5.EntryRegistry;
import app.scan5.LaunchableEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds, on its own thread, the installed activities that handle the action (e.g. the scan
 * action of external scanner apps) and hands them to the registry as its extra entries.
 */
public abstract class AbstractScannerLoader implements Runnable {

    public static final Logger LOG = LoggerProvider.getLogger("ACME ScannerLoader");

    public Context context;
    public EntryRegistry listener;
    public String action;

    @Override
    public void run() {
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> found = packageManager.queryIntentActivities(new Intent(action), 0);
        final ArrayList<LaunchableEntry> entries = new ArrayList<>();
        for (final ResolveInfo info : found) {
            // this app's own capture screens are offered as internal entries already
            if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                entries.add(createEntry(packageManager, info));
            }
        }
        LOG.info("%d scanner app(s) found for %s", entries.size(), action);
        listener.onEntriesLoaded(entries);
    }

    /** The entry that launches the found activity. */
    public abstract LaunchableEntry createEntry(PackageManager packageManager, ResolveInfo info);
}
