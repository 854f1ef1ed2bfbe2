/*
 * Gives fragments the same page analytics as the base activity: timing is stamped in onResume and
 * onPause, and visibility and lifecycle events are forwarded to FragmentTrackHelper. When
 * useEventBus is true, EventBus registration follows the view. It is added in onCreate, removed in
 * onDestroyView and restored in onViewCreated.
 */
package cn.galvivo.basics

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import analytics2.StatUtil
import app.util2.LogUtils2
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

open class BaseFragment : Fragment(), ScreenAutoTracker {
    /**
     * Filled from the param1 and param2 string arguments in onCreate; stays null when no arguments
     * are set.
     */
    private var firstArg: String? = null
    private var secondArg: String? = null
    /**
     * Unlike the activity's pageName, this one is fixed to the runtime class name.
     */
    val pageName: String = this.javaClass.name
    private var pauseTime: Long = 0
    private var resumeTime: Long = 0

    override fun getScreenUrl(): String? {
        return pageName
    }

    open fun getPageProperties(): JSONObject? {
        return null
    }

    /**
     * Uses the same event_data wrapping as the activity and returns null when there are no page
     * properties or building them fails.
     */
    override fun getTrackProperties(): JSONObject? {
        try {
            val pageProperties = getPageProperties()
            if (pageProperties != null) {
                val jsonObject = JSONObject()
                jsonObject.put("event_data", pageProperties.toString())
                return jsonObject
            }
        } catch (e: Exception) {
            LogUtils2.logException(e)
        }

        return null
    }


    open fun useEventBus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            firstArg = it.getString("param1")
            secondArg = it.getString("param2")
        }
        if (useEventBus()) {
            EventBus.getDefault().register(this)     // 注册eventBus
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Because unregistering happens with the view, a fragment on the back stack receives no
        // events until its view is recreated.
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun onPause() {
        super.onPause()
        // pauseTime is set before getPageEndProperties computes stay_duration from it.
        pauseTime = System.currentTimeMillis()
        StatUtil.onFragmentStart(this, getPageEndProperties())
        MobclickAgent.onPageEnd(pageName)
        FragmentTrackHelper.trackFragmentPause(this)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        resumeTime = System.currentTimeMillis()
        StatUtil.onFragmentSwitch(this, getPageStartProperties())
        MobclickAgent.onPageStart(pageName)
        FragmentTrackHelper.trackFragmentResume(this)
    }

    /**
     * Fragment 的 root view 创建时调用
     */
    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The isRegistered check skips a second register on first creation, which EventBus
        // rejects, yet re-registers after onDestroyView once the view is rebuilt.
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * Adds stay_duration in seconds to the page properties; for example, resumeTime 5000 and
     * pauseTime 5400 give 0.4, and without a recorded resume the duration is 0.
     */
    open fun getPageEndProperties(): JSONObject? {
        var properties: JSONObject? = null
        try {
            properties = getPageProperties()
            if (properties == null) {
                properties = JSONObject()
            }
            if (pauseTime <= 0) pauseTime = System.currentTimeMillis()
            if (resumeTime <= 0) resumeTime = pauseTime
            properties.put("stay_duration", Math.round((pauseTime - resumeTime).toDouble()) / 1000f)
        } catch (e: Exception) {
            LogUtils2.logException(e)
        }

        return properties
    }

    /**
     * Returns the page properties unchanged, or null after logging if building them throws.
     */
    open fun getPageStartProperties(): JSONObject? {
        var properties: JSONObject? = null
        try {
            properties = getPageProperties()
        } catch (e: Exception) {
            LogUtils2.logException(e)
        }

        return properties
    }

}
