/*
 * Immutable holder of a PageLocator, a retain flag and a Bundle of arguments, with no behavior of
 * its own.
 */
package app.cf;

import android.os.Bundle;

public final class PageTransaction {
    public final PageLocator provider;

    public final boolean retain;

    public final Bundle arguments;

    public PageTransaction(PageLocator provider, boolean retain, Bundle arguments) {
        this.provider = provider;
        this.retain = retain;
        this.arguments = arguments;
    }
}
