/*
 * HTTP request methods an HTTP datasource can use; load parses these names exactly.
 */
package datasource;

public enum RequestMethod {
  GET,
  POST;
}
