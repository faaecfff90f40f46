/*
 * Lets an implementer report the DatasourceType it belongs to.
 */
package datasource;

public interface TypedConnection {
	DatasourceType getType();
}
