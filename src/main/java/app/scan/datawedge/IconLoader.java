/*
 * load and getDrawable only forward to loadDrawable, so all three names give the same drawable
 * through AppCompatResources.getDrawable.
 */
package app.scan.datawedge;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads drawables (vector ones included) of the app's resources.
 */
public final class IconLoader {

    private IconLoader() {
    }

    public static Drawable loadDrawable(final Context context, final int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    public static Drawable load(final Context context, final int resId) {
        return loadDrawable(context, resId);
    }

    public static Drawable getDrawable(final Context context, final int resId) {
        return loadDrawable(context, resId);
    }
}
