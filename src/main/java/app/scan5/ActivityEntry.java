/*
 * Represents an activity resolved from a ResolveInfo as a LaunchableEntry. Its key is
 * package@class and its name is the loaded label with an empty prefix. isAvailable returns false
 * and createIntent returns null, so EntryClickListener starts nothing for it.
 */
package app.scan5;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public final class ActivityEntry implements LaunchableEntry {
	public final String packageName;
	public final String className;
	public final String label;
	public final String titlePrefix;

	public ActivityEntry(PackageManager packageManager, ResolveInfo resolveInfo) {
		ActivityInfo activityInfo = resolveInfo.activityInfo;
		packageName = activityInfo.packageName;
		className = activityInfo.name;
		label = resolveInfo.loadLabel(packageManager).toString();
		resolveInfo.loadIcon(packageManager);
		titlePrefix = "";
	}

	@Override
	public String getKey() {
		return packageName + "@" + className;
	}

	@Override
	public String getName() {
		return titlePrefix + label;
	}

	@Override
	public String toString() {
		return "Package: " + packageName + ", Class: " + className + ", Name: " + label;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public Intent createIntent(Context context) {
		return null;
	}
}
