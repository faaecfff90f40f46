/*
 * Immutable pair of a string key and a nullable Long value.
 */
package app.common

public data class Preference(
    @JvmField val key: String,
    @JvmField val value: Long?,
)
