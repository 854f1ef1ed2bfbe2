/*
 * Wires page analytics, EventBus and window styling into the activity lifecycle. onCreate applies
 * optional full-screen mode, records the activity in ActivityManagerUtils, registers for EventBus
 * and defers status-bar styling. onResume and onPause stamp the times that getPageEndProperties
 * turns into stay_duration. Subclasses adjust this behaviour through open hooks such as
 * getPageProperties, isFullScreen, useEventBus and needSetStatusBar.
 */
package cn.galvivo.basics

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import analytics2.StatUtil
import app.util2.AppContext
import app.util2.LogUtils2
import cn.galvivo.utils.ActivityManagerUtils
import androidx.lifecycle.Lifecycle
import cn.galvivo.modules.live_common.base.lifecycle.LifecycleScopes
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

open class BaseActivity : FragmentActivity(), com.sensorsdata.analytics.android.sdk.ScreenAutoTracker {

    open val context: Context
        get() = this

    /**
     * Defaults to the runtime subclass name and is reported both as the screen URL and as the
     * MobclickAgent page name; reassign it before onResume to change both.
     */
    var pageName: String = this.javaClass.name
    private var pauseTime: Long = 0
    private var resumeTime: Long = 0

    override fun getScreenUrl(): String {
        return pageName
    }

    open fun getPageProperties(): JSONObject? {
        return null
    }

    /**
     * Wraps the page properties as one string under event_data, so {"id":3} becomes an event_data
     * value holding that text; returns null when there are no properties or building them throws.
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

    open fun isFullScreen(): Boolean {
        return false
    }

    open fun useEventBus(): Boolean {
        return false
    }

    open fun needSetStatusBar(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 25 and up, full-screen is applied after super.onCreate, and on older versions
        // before it; in both branches it runs before a subclass adds content, which
        // requestWindowFeature requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            super.onCreate(savedInstanceState)
            if (isFullScreen()) {
                setFullScreen()
            }
        } else {
            if (isFullScreen()) {
                setFullScreen()
            }
            super.onCreate(savedInstanceState)
        }

        // 保存Activity实例
        ActivityManagerUtils.INS.onActCreate(this)
        if (useEventBus()) {
            EventBus.getDefault().register(this)     // 注册eventBus
        }

        // 设置状态栏颜色
        if (needSetStatusBar()) {
            // Posting defers the styling until the current main-thread message finishes, which is
            // after the subclass's onCreate body has run.
            AppContext.mainHandler.post { setStatusBar() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManagerUtils.INS.onActDestory(this)
        // useEventBus must give the same answer here as in onCreate so that the registration made
        // there is undone.
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onPause() {
        super.onPause()
        // pauseTime is stamped before getPageEndProperties reads it; for example, a resume at
        // 10000 ms and a pause at 12500 ms give a stay_duration of 2.5.
        pauseTime = System.currentTimeMillis()
        StatUtil.onActivityStart(this, getPageEndProperties())

        MobclickAgent.onPause(this)
        MobclickAgent.onPageEnd(pageName)

        // Together with the flag added in onResume, this keeps the screen awake only while this
        // activity is resumed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        resumeTime = System.currentTimeMillis()
        StatUtil.onActivitySwitch(this, getPageStartProperties())

        ActivityManagerUtils.INS.onActResume(this)

        MobclickAgent.onResume(this)
        MobclickAgent.onPageStart(pageName)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Adds stay_duration to the very object getPageProperties returns, so a shared object gets
     * mutated. A pause with no recorded resume yields 0, and if getPageProperties throws, the
     * exception is logged and null is returned.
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
            // Rounds the millisecond gap and divides it by 1000 to report seconds as a float.
            properties.put("stay_duration", Math.round((pauseTime - resumeTime).toDouble()) / 1000f)
        } catch (e: Exception) {
            LogUtils2.logException(e)
        }

        return properties
    }

    open fun getPageStartProperties(): JSONObject? {
        var properties: JSONObject? = null
        try {
            properties = getPageProperties()
        } catch (e: Exception) {
            LogUtils2.logException(e)
        }

        return properties
    }

    open fun <T> bindLifecycle(): AutoDisposeConverter<T> {
        return AutoDispose.autoDisposable(LifecycleScopes.from(lifecycle, Lifecycle.Event.ON_DESTROY))
    }

    open fun setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * 设置状态栏的字体颜色、图标颜色为深色
     */
    open fun setStatusBar() {
        // API 30 and up use the insets controller, API 23 to 29 set the light-status-bar UI flag,
        // and older versions are left unchanged.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.statusBarColor = Color.parseColor("#FFFFFFFF")
            val windowInsetsController = window.decorView.windowInsetsController
            windowInsetsController?.setSystemBarsAppearance(8, 8)
        } else if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val ui = decorView.systemUiVisibility
            window.statusBarColor = Color.parseColor("#FFFFFFFF")
            // API 23以上后，SYSTEM_UI_FLAG_LIGHT_STATUS_BAR才生效
            decorView.systemUiVisibility = ui or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

}
