package app.phenotype;

/**
 * The context that flag reads use. It stays unset until the application sets it; context is
 * guarded by lock.
 */
public final class ContextHolder {
    public static final Object lock = new Object();
    public static volatile Object context;

    private ContextHolder() {
    }
}
