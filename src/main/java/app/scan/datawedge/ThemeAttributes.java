package app.scan.datawedge;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.milerio.android.bluescanner.office.R;

/** Utilities related to resolving attributes from the theme. */
public abstract class ThemeAttributes {

  /** Looks up a theme attribute in the given {@code context}. */
  public static TypedValue resolveThemeAttribute(Context context, int attributeResId) {
    TypedValue outValue = new TypedValue();
    Resources.Theme theme = context.getTheme();
    // Passing true follows attribute references down to the final value.
    boolean resolved = theme.resolveAttribute(attributeResId, outValue, true);
    // Returns null when the theme does not define the attribute, so every caller must check for
    // null.
    return resolved ? outValue : null;
  }

  /** Retrieves a boolean theme attribute value with the given default if not set. */
  public static boolean getBooleanThemeAttribute(
      Context context, int attributeResId, boolean defaultValue) {
    TypedValue typedValue = resolveThemeAttribute(context, attributeResId);
    // An attribute set to a non-boolean type is treated as unset and falls back to the default.
    if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
      return typedValue.data != 0;
    }
    return defaultValue;
  }

  /** Looks for a theme value defined to ensure a min touch target size, else returning a default. */
  public static int getMinTouchTargetSize(Context context) {
    TypedValue value = resolveThemeAttribute(context, R.attr.minTouchTargetSize);
    // Only a dimension value is converted with the display metrics. Any other type uses the
    // library default. The int cast truncates, so 47.9 becomes 47.
    return value != null && value.type == TypedValue.TYPE_DIMENSION
        ? (int) value.getDimension(context.getResources().getDisplayMetrics())
        : (int) context.getResources().getDimension(R.dimen.mtrl_min_touch_target_size);
  }

  /**
   * Requires the given attribute by looking it up in the theme and throwing an exception if not
   * found.
   */
  public static TypedValue requireThemeAttribute(
      int attributeResId, Context context, String componentName) {
    TypedValue value = resolveThemeAttribute(context, attributeResId);
    if (value != null) {
      return value;
    }
    // Looking up the resource name throws Resources.NotFoundException if the attribute id is
    // unknown.
    String errorMessage =
        String.format(
            "%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
            componentName, context.getResources().getResourceName(attributeResId));
    throw new IllegalArgumentException(errorMessage);
  }
}
