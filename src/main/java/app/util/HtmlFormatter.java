package app.util;

import android.content.Context;
import android.content.res.Configuration;
import androidx.core.text.HtmlCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/** Turns HTML text from the resources into styled text. */
public abstract class HtmlFormatter {

  public static Spanned fromHtml(final String html) {
    return HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY);
  }

  public static Spanned format(final String html) {
    return fromHtml(html);
  }

  public static Spanned formatHtml(final String html) {
    return fromHtml(html);
  }

  /** The styled text with the whole of it set to {@code textSizePx} pixels. */
  public static Spanned format(final int textSizePx, final String html) {
    final SpannableString text = new SpannableString(fromHtml(html));
    text.setSpan(new AbsoluteSizeSpan(textSizePx), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    return text;
  }

  public static Spanned formatWithTextSize(final int textSizePx, final String html) {
    return format(textSizePx, html);
  }

  /** True when the context runs in night mode. */
  public static boolean isDarkTheme(final Context context) {
    return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
        == Configuration.UI_MODE_NIGHT_YES;
  }
}
