package app.logging;

import app.prefs.PreferenceException;

/**
 * A logging interface to provide a logging layer for app.
 */
public interface Logger {

  /**
   * Returns whether the logger is enabled.
   *
   * @return {@code true} if the logger is enabled, otherwise {@code false}
   */
  boolean isEnabled();

  /**
   * Sets the level of the logger.
   *
   * @param level to set
   */
  void setLevel(short level);

  /**
   * Logs the given {@code msg} as an information.
   *
   * @param msg the message
   * @param args to log
   */
  void info(String msg, Object... args);

  /**
   * Logs the given {@code msg} together with {@code exception}.
   *
   * @param msg the message
   * @param exception the exception logged with the message
   * @param args to log
   */
  void logWithCallback(String msg, PreferenceException exception, Object... args);

  /**
   * Logs the given {@code msg} as a warning.
   *
   * @param msg the message
   * @param args to log
   */
  void warn(String msg, Object... args);

  /**
   * Logs the given {@code msg} together with the {@code throwable} as a warning.
   *
   * @param msg the message
   * @param throwable to log
   * @param args to log
   */
  void warnThrowable(String msg, Throwable throwable, Object... args);

  /**
   * Logs the given {@code msg} as a debug message.
   *
   * @param msg the message
   * @param args to log
   */
  void debug(String msg, Object... args);

  /**
   * Logs the given {@code msg} as a notice.
   *
   * @param msg the message
   * @param args to log
   */
  void notice(String msg, Object... args);

  /**
   * Logs the given {@code msg} as a fine message.
   *
   * @param msg the message
   * @param args to log
   */
  void fine(String msg, Object... args);

  /**
   * Logs the given {@code msg} as a trace message.
   *
   * @param msg the message
   * @param args to log
   */
  void trace(String msg, Object... args);

  /**
   * Logs the given {@code msg} together with the {@code throwable}.
   *
   * @param msg the message
   * @param throwable to log
   * @param args to log
   */
  void logThrowable(String msg, Throwable throwable, Object... args);

  /**
   * Logs the given {@code msg} together with the exception {@code e}.
   *
   * @param msg the message
   * @param e Exception to log
   * @param args to log
   */
  void logException(String msg, Exception e, Object... args);

  /**
   * Logs the given {@code msg} as an error.
   *
   * @param msg the message
   * @param args to log
   */
  default void error(String msg, Object... args) {
    logThrowable(msg, null, args);
  }

  /**
   * Logs the given {@code msg} together with the {@code throwable} as an error.
   *
   * @param msg the message
   * @param throwable to log
   * @param args to log
   */
  default void error(String msg, Throwable throwable, Object... args) {
    logThrowable(msg, throwable, args);
  }

  /** Logs the given {@code msg} as an information; same as {@link #info}. */
  default void log(String msg, Object... args) {
    info(msg, args);
  }

  /** Logs the given {@code msg} as a debug message; same as {@link #debug}. */
  default void debugFormat(String msg, Object... args) {
    debug(msg, args);
  }

}
