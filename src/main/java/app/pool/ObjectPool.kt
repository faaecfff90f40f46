/*
 * Holds up to maxSize objects in a fixed array used as a stack. release and tryRelease push at
 * index size, and acquire pops the most recently pushed object, so reuse is last-in first-out and
 * an empty pool yields null.
 */
package app.pool

class ObjectPool(maxSize: Int = 256) {

    val items: Array<Any?>
    var size: Int = 0

    init {
        // A zero or negative size fails construction with IllegalArgumentException.
        require(maxSize > 0) { "The max pool size must be > 0" }
        this.items = arrayOfNulls(maxSize)
    }

    fun acquire(): Any? {
        return if (size > 0) {
            val lastIndex = size - 1
            val instance = items[lastIndex] as Any
            items[lastIndex] = null
            size--
            instance
        } else {
            null
        }
    }

    fun release(instance: Any?) {
        if (size < items.size) {
            items[size] = instance
            size++
        }
    }

    fun tryRelease(instance: Any): Boolean {
        var alreadyInPool = false
        for (i in 0 until size) {
            if (items[i] === instance) {
                alreadyInPool = true
                break
            }
        }
        // An identity match throws IllegalStateException, so one object cannot occupy two slots.
        check(!alreadyInPool) { "Already in the pool!" }
        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }

        return false
    }

}
