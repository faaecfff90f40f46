package app.scan.datawedge;

import android.content.Context;

import com.milerio.android.TApplication;

/**
 * Static helper methods for application labels.
 */
public abstract class AppLabels {

  /**
   * Returns the name of the application owning the specified context as an uppercase string.
   */
  public static String getUpperCaseAppName(Context context) {
    // Throws ClassCastException if the application context is not a TApplication.
    TApplication application = (TApplication) context.getApplicationContext();
    // toUpperCase() uses the default locale.
    return application.getAppName().toUpperCase();
  }
}
