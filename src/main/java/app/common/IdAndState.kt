package app.common

import l4.b0_2

class IdAndState {
    @JvmField
    var id: String? = null

    @JvmField
    var state: b0_2? = null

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
        // State is compared by reference, while id is compared by value.
        return state === other.state
    }

    override fun hashCode(): Int {
        // Throws if id or state is still null, although equals accepts nulls.
        return id!!.hashCode() * 31 + state!!.hashCode()
    }

    override fun toString(): String {
        return "IdAndState(id=$id, state=$state)"
    }
}
