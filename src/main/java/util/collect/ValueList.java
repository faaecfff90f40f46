/*
 * Marker interface that adds nothing to the raw java.util.List type.
 */
package util.collect;

import java.util.List;

public interface ValueList extends List
{
}
