package emulation;

/**
 * How an emulated device behaves: it answers after delay ms.
 */
public final class DummyBehavior {
    public long delay;
}
