package app.logging;

/**
 * Creates a {@link Logger} object for a given name.
 */
public interface LoggerFactory {

  /**
   * Creates a new {@link Logger} for the given {@code name}.
   *
   * @param name of the {@link Logger} to create
   *
   * @return the created logger
   */
  Logger getLogger(String name);
}
