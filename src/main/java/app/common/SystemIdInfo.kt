package app.common

/**
 * A data class to hold system ID information.
 *
 * This class is used to store the relationship between a work specification ID,
 * its generation, and the system ID assigned to it.
 *
 * @property workSpecId The ID of the work specification.
 * @property generation The generation of the work specification.
 * @property systemId The system ID assigned to the work specification.
 */
data class SystemIdInfo(
    @JvmField
    val workSpecId: String,
    @JvmField
    val generation: Int,
    @JvmField
    val systemId: Int,
)
