/*
 * Gives each thread its own java.util.Random through a ThreadLocal, and WrappedRandom forwards its
 * calls to the current thread's instance.
 */
package util.random

/**
 * 每个线程都新建一个对象
 */
internal class PerThreadRandom : WrappedRandom() {
    private val implStorage = PerThreadRandomStorage()
    override val delegate: java.util.Random
        get() {
            return implStorage.get()
        }

    class PerThreadRandomStorage : ThreadLocal<java.util.Random>() {
        override fun initialValue(): java.util.Random {
            return java.util.Random()
        }
    }
}
