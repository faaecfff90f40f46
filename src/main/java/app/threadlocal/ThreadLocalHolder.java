package app.threadlocal;

/**
 * Holds the default value {@link #DEFAULT}; loading the class creates four {@link ThreadLocal}s.
 */
public abstract class ThreadLocalHolder {

  public static final int DEFAULT;

  static {
    // Assigned in the static block, so DEFAULT is no compile-time constant.
    DEFAULT = 0;
    final ThreadLocal[] instances = new ThreadLocal[4];
    for (int i = 0; i < 4; i++) {
      instances[i] = new ThreadLocal();
    }
  }

}
