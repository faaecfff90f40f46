package app.camera;

import android.content.Context;
import android.content.SharedPreferences;

import app.device.TaggedLogger;

import com.milerio.android.bluescanner.office.R;

import app.prefs.PreferenceStore;

import java.lang.ref.WeakReference;

/**
 * Holds the texts and the state of the prompt asking the user to rate the application.
 */
public class AppRatingHelper {

    private static final String PREFERENCE_UID = "APP_RATING_PREFERENCES";

    private static final String PREF_KEY_SEND_COUNT = "android_rate_send_count";

    private static final int STEP_LATER_INIT = 1;

    public static AppRatingHelper instance;

    /**
     * Creates the internal {@link PreferenceStore}.
     *
     * @param context Android context to get the {@link PreferenceStore}.
     * @return {@link PreferenceStore} backed by the app rating preferences.
     */
    private static PreferenceStore getPreferenceStore(final Context context) {
        // Rating state lives in its own private preference file, so its keys cannot collide with
        // the app's other settings.
        return new PreferenceStore(context, context.getSharedPreferences(PREFERENCE_UID, Context.MODE_PRIVATE), true);
    }

    public final Context context;
    public final PreferenceStore store;

    public final String title;
    public final String message;
    public final String rateButtonText;
    public final String laterButtonText;
    public final String neverButtonText;

    /** Whether the rating prompt may be shown (the store build). */
    public final boolean ratingAvailable;

    /** Days after the installation, and days between reminders, before the prompt shows. */
    public final int installDays;
    public final int remindInterval;
    public final boolean showNeutralButton;

    public int step;
    public boolean enabled;
    public long lastPromptTime;
    public WeakReference dialogRef;
    public int sendCount;
    public int phase;

    private AppRatingHelper(final Context context, boolean ratingAvailable) {

        // The application context is kept rather than the caller's, so the helper, which may sit
        // in the static instance, does not keep an Activity alive. All strings and preferences are
        // resolved through it.
        this.context = context.getApplicationContext();
        this.ratingAvailable = ratingAvailable;
        this.installDays = this.context.getResources().getInteger(R.integer.commons_app_rating_install_days);
        this.remindInterval = this.context.getResources().getInteger(R.integer.commons_app_rating_remind_interval);
        this.showNeutralButton = true;

        this.store = getPreferenceStore(this.context);

        this.title = this.context.getString(R.string.commons_app_rating_title);
        this.message = this.context.getString(R.string.commons_app_rating_message, TaggedLogger.getInstance().tag);

        this.rateButtonText = this.context.getString(R.string.commons_app_rating_button_text_rate);
        this.laterButtonText = this.context.getString(R.string.commons_app_rating_button_text_later);
        this.neverButtonText = this.context.getString(R.string.commons_app_rating_button_text_never);

        lastPromptTime = 0;
    }

    private void init() {
        phase = 2;
    }

    public final void reset() {
        // init() sets phase to 2, but the assignment below runs later, so phase is always 0 after
        // reset. Swapping the order would change that.
        init();
        step = STEP_LATER_INIT;
        enabled = true;
        // An empty reference stands for "no dialog shown".
        dialogRef = new WeakReference(null);
        phase = 0;
        // Reads the stored count, or 0 if the key was never written.
        sendCount = ((SharedPreferences) this.store.preferences).getInt(PREF_KEY_SEND_COUNT, 0);
    }


}
