package app.cf;

import app.scan.datawedge.ItemHandler;

/**
 * The shared instance starts out null, so callers must handle that case.
 */
public final class SingletonHolder {
    public final ItemHandler handler = new ItemHandler(2, this);

    public static final EventDispatcher emptyPolicy = new EventDispatcher(0);

    public static SingletonHolder instance = null;
}
