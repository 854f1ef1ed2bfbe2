package cn.galvivo.feature.main.helper

/**
 * Hands the list's visible range to the page once the list settles (the page reports those rows as
 * exposed), and the idle callback after it. The list's scroll listener feeds it with onSettled.
 */
class VisibleItemTracker(private val onRange: (VisibleRange) -> Unit, private val onIdle: () -> Unit) {
    private var released = false

    class VisibleRange(val firstPosition: Int, val lastPosition: Int)

    fun onSettled(firstPosition: Int, lastPosition: Int) {
        if (released) return
        onRange(VisibleRange(firstPosition, lastPosition))
        onIdle()
    }

    fun release() {
        released = true
    }
}
