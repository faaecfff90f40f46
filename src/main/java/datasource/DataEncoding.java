/*
 * Payload encodings an HTTP datasource can be configured with.
 */
package datasource;

public enum DataEncoding {
  TEXT_RAW,
  TEXT_UTF8URL,
  BINARY_URL;
}
