package app.util;

import java.util.regex.Matcher;

/**
 * Fills a replacement template from the current match of a matcher, as
 * {@link Matcher#appendReplacement} would: "$n" and "${name}" stand for the groups (a group that
 * took part in no match gives nothing), a backslash takes the next character as it is.
 */
public final class PatternFormatter {

    private PatternFormatter() {
    }

    public static String format(final String template, final Matcher matcher) {
        final StringBuilder out = new StringBuilder();
        for (int i = 0; i < template.length(); i++) {
            final char c = template.charAt(i);
            if (c == '\\' && i + 1 < template.length()) {
                out.append(template.charAt(++i));
            } else if (c == '$' && i + 1 < template.length() && template.charAt(i + 1) == '{') {
                final int end = template.indexOf('}', i);
                if (end < 0) {
                    throw new IllegalArgumentException("Named group is missing its closing brace: " + template);
                }
                appendGroup(out, matcher.group(template.substring(i + 2, end)));
                i = end;
            } else if (c == '$' && i + 1 < template.length() && Character.isDigit(template.charAt(i + 1))) {
                int group = template.charAt(++i) - '0';
                // further digits belong to the number while it names an existing group
                while (i + 1 < template.length() && Character.isDigit(template.charAt(i + 1))
                        && group * 10 + template.charAt(i + 1) - '0' <= matcher.groupCount()) {
                    group = group * 10 + template.charAt(++i) - '0';
                }
                appendGroup(out, matcher.group(group));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void appendGroup(final StringBuilder out, final String value) {
        if (value != null) {
            out.append(value);
        }
    }
}
