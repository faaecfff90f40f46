/*
 * Queries the package manager for activities that handle the intent action in action, keeps the
 * exported ones as ActivityEntry objects, and gives them to the EntryRegistry in listener before
 * asking it to reload. Callers must set context and action before run. With a null listener the
 * query still runs but its result is dropped. run is final, so subclasses of this abstract class
 * cannot change the sequence.
 */
package app.intent2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.logging.Logger;
import app.logging.LoggerProvider;

import app.scan5.ActivityEntry;
import app.scan5.EntryRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ExportedActivityLoader implements Runnable {
    public EntryRegistry listener;
    public Context context;
    public String action;

    public static final Logger LOG = LoggerProvider.getLogger("ACME " + ExportedActivityLoader.class.getSimpleName());

    @Override
    public final void run() {
        String intentAction = action;
        Context context = this.context;
        PackageManager packageManager = context.getPackageManager();

        ArrayList<ActivityEntry> entries;
        //noinspection deprecation
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(new Intent(intentAction), PackageManager.GET_RESOLVED_FILTER);
        ArrayList<ActivityEntry> allResolvedEntries = new ArrayList<>(resolveInfoList.size());
        int i;
        for (i = 0; i < resolveInfoList.size(); i ++) {
            // only add activities that are exported!
            if ((resolveInfoList.get(i).activityInfo.exported)) {
                ResolveInfo resolveInfo = resolveInfoList.get(i);
                allResolvedEntries.add(new ActivityEntry(packageManager, resolveInfo));
            }
        }
        entries = allResolvedEntries;

        EntryRegistry registry = this.listener;
        if (registry != null) {
            // The registry gets a fresh list copied from entries, which replaces extraEntries as a
            // whole. reload runs after that assignment, so it sees the new list.
            ArrayList<ActivityEntry> extras = new ArrayList<>();
            Iterator<ActivityEntry> it = entries.iterator();
            while (it.hasNext()) {
                Object intent = it.next();
                extras.add((ActivityEntry)intent);
            }

            registry.extraEntries = extras;
            registry.reload();
        }
    }
}
