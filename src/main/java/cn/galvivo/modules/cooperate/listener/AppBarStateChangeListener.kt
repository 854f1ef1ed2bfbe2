/*
 * Turns AppBarLayout offset callbacks into three states and calls onStateChanged only when the new
 * state differs from the last one seen. Subclasses supply onStateChanged; since state starts at
 * IDLE, a first offset of 0 reports EXPANDED.
 */
package cn.galvivo.modules.cooperate.listener

import com.google.android.material.appbar.AppBarLayout

abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    enum class State {
        EXPANDED, COLLAPSED, IDLE
    }

    var state = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

        state = when {
            verticalOffset == 0 -> {
                if (state != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED)
                }
                State.EXPANDED
            }
            // With totalScrollRange 300, an offset of -300 gives COLLAPSED and -150 falls through
            // to IDLE; the field is assigned after the callback, so onStateChanged still reads the
            // old state.
            Math.abs(verticalOffset) >= appBarLayout.totalScrollRange -> {
                if (state != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED)
                }
                State.COLLAPSED
            }
            else -> {
                if (state != State.IDLE) {
                    onStateChanged(appBarLayout, State.IDLE)
                }
                State.IDLE
            }
        }

    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state: State?)
}
