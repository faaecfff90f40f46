package app.common

/**
 * Identifies one generation of a work spec; equality compares both fields.
 */
public data class WorkGenerationalId(
    /**
     * A WorkSpec id.
     */
    @JvmField
    val workSpecId: String,

    /**
     * Work spec generation.
     */
    @JvmField
    val generation: Int,
)
