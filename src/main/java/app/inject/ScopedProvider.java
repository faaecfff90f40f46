/*
 * Wraps a Provider and caches its first result for every later get, using double-checked locking
 * on volatile fields.
 */
package app.inject;

public final class ScopedProvider implements javax.inject.Provider<Object> {
    /**
     * Sentinel for a value not yet computed, so a null result can still be cached.
     */
    public static final Object UNSET = new Object();

    public volatile Object value;
    public volatile Provider provider;

    public ScopedProvider() {
    }

    public static javax.inject.Provider of(Provider provider) {
        // An existing ScopedProvider is returned unchanged instead of being wrapped twice.
        if ((Object) provider instanceof ScopedProvider) {
            return provider;
        }

        ScopedProvider self = new ScopedProvider();
        self.value = UNSET;
        self.provider = provider;
        return self;
    }

    @Override
    public final Object get() {
        Object instance = this.value;
        if (instance == UNSET) {
            synchronized (this) {
                instance = this.value;
                if (instance == UNSET) {
                    // Reentrant locking lets the provider call get again on this thread. If that
                    // inner call stored a different value, a dependency cycle produced two
                    // instances and the check below fails. Once the value is cached, the provider
                    // is dropped.
                    instance = this.provider.get();
                    Object currentValue = this.value;
                    if (currentValue != UNSET && currentValue != instance) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentValue + " & " + instance + ". This is likely due to a circular dependency.");
                    }
                    this.value = instance;
                    this.provider = null;
                }
            }
        }
        return instance;
    }
}
