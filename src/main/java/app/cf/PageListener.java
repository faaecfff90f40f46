/*
 * Declares one callback, attachPage, that is handed a PageFragment.
 */
package app.cf;

public interface PageListener {
    void attachPage(PageFragment page);
}
