/*
 * Pairs a work spec id, possibly null, with the id it depends on.
 */
package app.common

class Dependency(@JvmField val workSpecId: String?, @JvmField val prerequisiteId: String)
