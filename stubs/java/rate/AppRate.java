// Stand-in for the app-rating library the app configures at start: it holds the prompt's
// conditions and texts and keeps the install date and launch count in its own preferences file.
// It shows no dialog here.
package rate;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

public final class AppRate {

    /** The store whose page the rate button opens. */
    public enum StoreType { GOOGLEPLAY, AMAZON }

    /** The texts and options of the rating dialog. */
    public static final class DialogOptions {
        public StoreType storeType = StoreType.GOOGLEPLAY;
        public boolean showNeutralButton = true;
        public String title;
        public String message;
        public String positiveText;
        public String neutralText;
        public String negativeText;
        public WeakReference<Object> view = new WeakReference<>(null);
    }

    private static AppRate instance;

    public int installDays = 10;
    public int launchTimes = 10;
    public int remindInterval = 1;
    public final DialogOptions options = new DialogOptions();
    public final Context context;

    private AppRate(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppRate with(Context context) {
        if (instance == null) {
            instance = new AppRate(context);
        }
        return instance;
    }

    /** The preferences file of the rating state (install date, launch count). */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
    }
}
