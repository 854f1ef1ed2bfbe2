package app.graphics

/**
 * This class is a simple array-based pool. choose maxSize according to your situation
 *
 * @param T Type of the element in this pool
 */
open class ObjectPool<T>
/**
 * Creates a new pool.
 *
 * @param maxSize The max pool size.
 * @throws IllegalArgumentException if the max pool size is not greater than zero.
 */
    (maxSize: Int) {
    /**
     * Slots at index size and above are always null; acquire clears a slot when it hands the
     * element out.
     */
    private val items: Array<Any?>
    private var size: Int = 0

    init {
        require(maxSize > 0) { "The max pool size must be > 0" }

        this.items = arrayOfNulls(maxSize)
    }

    /**
     * The implementation is not synchronized and it is up
     * to the client of this pool to ensure that recycle and obtain
     * are always called from the same thread.
     */

    open fun acquire(): T? {
        // Last in, first out: the most recently released element is handed out first, with no
        // shifting of the array.
        if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = items[lastPooledIndex] as T
            items[lastPooledIndex] = null
            size--
            return instance
        }

        return null
    }


    fun contains(element: T): Boolean {
        for (i in 0 until size) {
            // Compares by identity, not equals, so two equal but distinct objects can both be
            // pooled.
            if (items[i] === element) {
                return true
            }
        }
        return false
    }


    open fun release(element: T): Boolean {
        // Scans up to size entries on each release, so cost grows with the pool size.
        if (contains(element)) {
            throw IllegalStateException("Already in the pool!")

        }
        if (size < items.size) {
            items[size] = element
            size++
            return true
        }
        // A full pool drops the element and reports false; the caller keeps ownership of it.
        return false
    }
}
