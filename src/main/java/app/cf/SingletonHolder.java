package app.cf;

/**
 * The shared instance starts out null, so callers must handle that case.
 */
public final class SingletonHolder {
    /** Background work of the welcome screen: its thread is set while it runs. */
    public static final class Worker {
        public volatile Thread thread;
    }

    public final Worker worker = new Worker();

    public static final EventDispatcher dispatcher = new EventDispatcher(0);

    public static SingletonHolder instance = null;
}
