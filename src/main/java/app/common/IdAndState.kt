/*
 * Holds a work id and its WorkInfo state in mutable fields. Two instances are equal when their ids
 * match and their states are the same enum constant, and toString prints both fields.
 */
package app.common

import androidx.work.WorkInfo

class IdAndState {
    @JvmField
    var id: String? = null

    @JvmField
    var state: WorkInfo.State? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is IdAndState) {
            return false
        }
        if (id != other.id) {
            return false
        }
        return state === other.state
    }

    override fun hashCode(): Int {
        return id!!.hashCode() * 31 + state!!.hashCode()
    }

    override fun toString(): String {
        return "IdAndState(id=$id, state=$state)"
    }
}
