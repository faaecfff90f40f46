package app.config;

import com.milerio.android.bluescanner.office.R;

import java.util.Set;

/**
 * Each mode carries the string resource shown as its summary.
 */
public enum FeedbackMode {

  NONE(R.string.bluescanner_preferences_feedback_summary_none),
  SOUND(R.string.bluescanner_preferences_feedback_summary_sound),
  VIBRATE(R.string.bluescanner_preferences_feedback_summary_vibrate),
  BOTH(R.string.bluescanner_preferences_feedback_summary_both);

  private final int m_resIdName;

  FeedbackMode(final int summaryResId) {
    this.m_resIdName = summaryResId;
  }

  /**
   * Returns the string resource id of the summary.
   */
  public final int getSummaryResId() {
    return this.m_resIdName;
  }

  /**
   * Evaluates the feedback mode from the preferences.
   * @param feedbackModes The configured feedback modes.
   * @return A {@link FeedbackMode} instance.
   */
  public static FeedbackMode fromPreferences(final Set<String> feedbackModes) {

    // Only the SOUND and VIBRATE names are checked, so stored "BOTH" or "NONE" entries have no
    // effect. A null set gives NONE.
    boolean beep = feedbackModes != null && feedbackModes.contains(SOUND.name());
    boolean vibrate = feedbackModes != null && feedbackModes.contains(VIBRATE.name());

    // Examples: {SOUND, VIBRATE} gives BOTH, {VIBRATE} gives VIBRATE, and an empty set gives NONE.
    return beep ? vibrate ? BOTH : SOUND : vibrate ? VIBRATE : NONE;
  }
}
