package app.logging;

import com.milerio.android.logger.AndroidLoggerFactory;
import com.milerio.commons.logger.SimpleLogger;

/**
 * A static provider for {@link Logger}s. The Android logger factory is used;
 * if it cannot be created, {@link SimpleLogger} is used instead.
 */
public final class LoggerProvider  {
  /**
   * Created when the class loads, so the factory is chosen once, before the first getLogger()
   * call.
   */
  public static final LoggerProvider instance = new LoggerProvider();

  public LoggerFactory factory;

  /**
   * Private singleton constructor.
   */
  private LoggerProvider() {
    /* Probe for the Android logging class; a failure is ignored. */
    try {
      Class.forName("android.util.Log");
    } catch (Throwable t) { // NOSONAR
      // ignore
    }
    LoggerFactory newFactory;
    try {
      // Any Throwable, such as a missing class or a failing constructor, leaves the factory null
      // and leads to the fallback below.
      newFactory = (LoggerFactory) AndroidLoggerFactory.class.newInstance();
    } catch (Throwable t) {
      t.printStackTrace();
      newFactory = null;
    }
    factory = newFactory;

    // After this, factory is never null.
    if(factory == null) {
      /* Fall back to the default factory. */
      factory = new SimpleLogger();
    }
  }

  /**
   * Returns the {@link Logger} with the given {@code name} from the current factory.
   *
   * @param category the name of the {@link Logger} to return
   *
   * @return the {@link Logger} created by the factory
   */
  public static Logger getLogger(final String category) {
    // Uses whatever factory is set at call time, since the field is public and not final.
    return instance.factory.getLogger(category);
  }
}
