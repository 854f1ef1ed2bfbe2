/*
 * Controls a guard entry button and its count badge in a live room, backed by a guard widget.
 * initView binds the button and badge and attaches the click handler. onCreateWithBundle builds
 * dialog options from LiveUserInfoCache, starts and registers the widget, then sets the button's
 * visibility from guardCount. Clicks send analytics and ask the widget to check the guard. The
 * options' negative callback feeds text back into updateGuardNum, which updates the badge.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import analytics2.StatUtil
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.util.LogUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import java.util.LinkedHashMap

class LiveModelViewGuard(
    var activity: Activity?,
    var rootView: View?,
    var label: String?,
    var roomId: Int?,
    var isHost: Boolean?,
    var guardCount: Int?,
    private var onGuardNumChanged: ((String) -> Unit)?,
    private val onClose: () -> Unit
) : BaseViewModel() {

    private var guardButton: View? = null
    private var guardCountView: TextView? = null
    private var guardWidget: LiveModelViewGuardV600? = null

    private val TAG = LiveModelViewGuard::class.java.simpleName

    // Updates the guard entry visibility and the guard count badge
    inner class GuardViewUpdater {
        /**
         * Returns early when initView has not yet bound the button.
         */
        fun setVisible(visible: Boolean) {
            if (guardButton == null) return
            guardButton?.visibility = if (visible) View.VISIBLE else View.GONE
        }

        /**
         * Count 0 hides the badge, though its text is still set. For example, 3 shows the badge
         * with the text "3".
         */
        fun setCount(count: Int) {
            if (guardCountView == null) return
            guardCountView?.visibility = if (count == 0) View.GONE else View.VISIBLE
            guardCountView?.text = "$count"
        }
    }

    /**
     * Being an inner class, the updater reads the outer fields at call time, so views bound later
     * by initView are picked up.
     */
    private val guardViewUpdater = GuardViewUpdater()

    override fun initView() {
        LogUtil.d(TAG, "initView")
        guardButton = rootView?.findViewById<View>(R.id.guard_button)?.apply {
            setOnClickListener {
                onGuardClick(it)
            }
        }
        guardCountView = rootView?.findViewById(R.id.guard_count)
    }

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.d(TAG, "onCreate")
        val liveUserInfoCache = LiveUserInfoCache
        // Text, hint and flag come from the cached live params, not from the constructor.
        // onNegative turns its argument into a string and routes it to updateGuardNum.
        val dialogOptions = LiveDialogOptions(
            context = activity, cancelable = true,
            text = liveUserInfoCache.liveParam?.host_id,
            hint = "" + liveUserInfoCache.liveParam?.room_id,
            flag = liveUserInfoCache.liveParam?.isHost,
            onDismiss = onClose,
            onPositive = onGuardNumChanged,
            onNegative = { updateGuardNum("" + it) }
        )

        // The widget is started first and then added as a child model of this view model.
        guardWidget = LiveModelViewGuardV600(dialogOptions).apply {
            start()
            this@LiveModelViewGuard.addModel(this)
        }

        // If initView has not run yet, setVisible returns without effect.
        guardViewUpdater?.setVisible(isGuardVisible())
    }

    @SensorsDataInstrumented
    private fun onGuardClick(view: View) {
        trackGuardClick()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Sends the button-click event, triggers the widget's guard check, then sends a second event
     * keyed by the user id.
     */
    fun trackGuardClick() {
        StatUtil.trackKeyValueEvent(
            "live_detail_button_click",
            KeyValueEvent("anchor_id", LiveUserInfoCache.liveParam?.host_id),
            KeyValueEvent("button_type", "guardian")
        )

        guardWidget?.checkGuard()

        val hashMap = LinkedHashMap<String, String>()
        hashMap["userId"] =
            "" + LiveUserInfoCache.liveParam?.selfUserId()
        StatUtil.onEvent(53505001, hashMap)
    }


    /**
     * Only an explicit 0 hides the entry. For example, null gives true, 0 gives false and 5 gives
     * true.
     */
    fun isGuardVisible(): Boolean {
        return guardCount == null || guardCount != 0
    }

    fun refreshGuardView() {
        guardWidget?.checkGuard()
    }

    fun updateGuardNum(num: String) {
        LogUtil.d(TAG, "updateGuardNum,num=" + num)
        // Text that is not numeric falls back to 0, which hides the badge. For example, "12" shows
        // 12 and "abc" hides it.
        val count = num.toIntOrNull() ?: 0
        guardViewUpdater?.setCount(count)
    }
}
