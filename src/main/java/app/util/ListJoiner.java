/*
 * Joins a list's elements into one string, placing a newline between each pair of adjacent
 * elements.
 */
package app.util;

import java.io.IOException;
import java.util.AbstractList;
import java.util.Iterator;

public abstract class ListJoiner {

    // Joins the elements with newlines; elements must not be null.
    public static String joinWithNewlines(AbstractList strings) {
        Iterator i = strings.iterator();

        StringBuilder builder = new StringBuilder();
        // The builder is used through Appendable, whose append declares IOException; StringBuilder
        // does not throw it, so the catch only rethrows as AssertionError.
        try {
            // The first element goes in without a separator, so ["a", 1] yields a, a newline, then
            // 1; non-CharSequence elements are added via toString, and an empty list yields an
            // empty string.
            if (i.hasNext()) {
                Object element = i.next();
                element.getClass();
                ((Appendable) builder).append(element instanceof CharSequence ? (CharSequence) element : element.toString());
                while (i.hasNext()) {
                    ((Appendable) builder).append((CharSequence) "\n");
                    element = i.next();
                    element.getClass();
                    ((Appendable) builder).append(element instanceof CharSequence ? (CharSequence) element : element.toString());
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return builder.toString();
    }

}
