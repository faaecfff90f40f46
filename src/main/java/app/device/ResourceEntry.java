/*
 * Holds an immutable name, string resource id and order value; MultiComparator mode 0 sorts these
 * by the string behind resId.
 */
package app.device;

public final class ResourceEntry {
    public final String name;
    public final int resId;
    public final int order;

    public ResourceEntry(String name, int resId, int order) {
        this.name = name;
        this.resId = resId;
        this.order = order;
    }
}
