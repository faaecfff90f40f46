package supply;

/**
 * Supplies a value on each get and releases what it holds on close.
 */
public interface ClosableSupplier {
    Object get();

    void close();
}
