/*
 * Pairs a title with an untyped list of items; both references are fixed once constructed.
 */
package app.model3;

import java.util.ArrayList;

public final class NamedList {
    public final String title;
    public final ArrayList items;

    public NamedList(
            String title, ArrayList items) {
        this.title = title;
        this.items = items;
    }
}
