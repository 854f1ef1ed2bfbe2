/*
 * Hosts one Evvivo engine inside an activity. onCreate inflates the subclass layout, finds the
 * R.id.fl_root container and starts the engine; once the engine reports STATUS_OK, the module from
 * getLoadParams() is loaded and its root view is placed into that container. Lifecycle steps are
 * forwarded to script as JSON notifications through LifeCycleModule, but only after init succeeds
 * and outside debug builds. The first onStart and onResume come from the module-load callback
 * rather than the lifecycle overrides, and isFirst tracks which is which. Event bus handlers
 * forward app foreground and background changes for the top page, and rebuild the whole engine on
 * EvvivoRefreshEvent.
 */
package cn.galvivo.evvivo_component.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import bus.Subscribe
import cn.galvivo.basics.BaseActivity
import cn.galvivo.evvivo_component.R
import cn.galvivo.evvivo_component.manger.EvvivoManger
import cn.galvivo.evvivo_component.module.LifeCycleModule
import cn.galvivo.utils.event.AppLifecycleEvent
import cn.galvivo.utils.event.EvvivoRefreshEvent
import com.tencent.mtt.hippy.HippyAPIProvider
import com.tencent.mtt.hippy.HippyEngine
import com.tencent.mtt.hippy.HippyRootView
import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter
import com.tencent.mtt.hippy.adapter.thirdparty.HippyThirdPartyAdapter
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase
import config.AppConfig
import image.ImageLoader
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import util.DebugConfig
import app.util2.LogUtils2
import app.util2.PathConfig

/**
 * Base screen that hosts one Evvivo engine and puts its root view into R.id.fl_root of the layout
 * from getLayoutId(). Subclasses supply the API provider, third-party adapter and module load
 * parameters.
 */
abstract class BaseEvvivoActivity : BaseActivity() {

    /**
     * Holds the value returned by loadModule, and stays null until a load starts. Both onDestroy
     * and onRefreshEvvivoEvent pass it to destroyModule.
     */
    var evvivoRootView: HippyRootView? = null

    /**
     * Assigned in initEngine2 and replaced on each refresh, so getNativeModule always reads the
     * current engine.
     */
    lateinit var mEvvivoEngine: HippyEngine

    // Set once the engine reports STATUS_OK, and cleared while a refreshed engine initializes.
    private var engineInitialized = false

    abstract fun getApiProvider(): HippyAPIProvider

    abstract fun getThirdPartyAdapter(): HippyThirdPartyAdapter

    abstract fun getLoadParams(): HippyEngine.ModuleLoadParams

    abstract fun getLayoutId(): Int

    lateinit var mEvvivoRootContainerView: ViewGroup
    lateinit var mRootView: View
    /**
     * Runs before super.onCreate, so a subclass can act before the base activity and the engine
     * are set up. It does nothing by default.
     */
    open fun beforeOnCreate() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        beforeOnCreate()
        super.onCreate(savedInstanceState)
        setStatusBar()
        // Inflated without a parent and attached only by the setContentView call at the end of
        // onCreate.
        mRootView = layoutInflater.inflate(getLayoutId(), null, false)
        // The container must be set before initEngine2, because the module-load callback adds the
        // root view to this lateinit field.
        mEvvivoRootContainerView = mRootView.findViewById(R.id.fl_root)

        initEngine2(this)

        setContentView(mRootView)
    }

    /**
     * Builds init parameters from AppConfig, PathConfig and the subclass's provider and adapter,
     * creates the engine and starts init. On STATUS_OK it marks the engine ready before calling
     * loadModule2, so that the lifecycle posts from the load callback are not dropped. On any
     * other status it only logs, and the screen gets no module.
     */
    fun initEngine2(context: Context) {

        val initParams = HippyEngine.EngineInitParams()
        initParams.context = context
        initParams.imageLoader = ImageLoader(context.applicationContext)
        // The debug server is always reached on port 38989 of AppConfig.evvivoHost.
        initParams.debugServerHost = AppConfig.evvivoHost + ":38989"
        initParams.debugMode =                          // 使用在线调试模式
            if (AppConfig.openJsDebug) {HippyEngine.DebugMode.Dev} else {HippyEngine.DebugMode.None}

        initParams.enableLog = true // 是否打印引擎初始化日志

        // The path is PathConfig.evvivoDir joined directly to vendor.android.js with no separator
        // added, so evvivoDir has to end with one.
        initParams.coreJSFilePath = PathConfig.evvivoDir + "vendor.android.js"
        initParams.codeCacheTag = "common"
        initParams.thirdPartyAdapter = getThirdPartyAdapter()
        initParams.exceptionHandler = ExceptionHandler()
        // Exactly one API provider, the one from getApiProvider(), is registered.
        ArrayList<HippyAPIProvider>().let {
            it.add(getApiProvider())
            initParams.providers = it
        }

        initParams.v8InitParams = HippyEngine.V8InitParams()

        mEvvivoEngine = HippyEngine.create(initParams)
        mEvvivoEngine.initEngine { statusCode, msg ->
            if (statusCode == HippyEngine.EngineInitStatus.STATUS_OK) {
                engineInitialized = true
                loadModule2(getLoadParams(), loadModuleListener = mLoadModuleListener)
                LogUtils2.logWithTag(TAG, "evvivo engine init success")
            } else {
                LogUtils2.logVerbose(TAG, "evvivo engine init failed code:$statusCode, msg=$msg")
            }
        }
    }


    /**
     * On the first start isFirst is still true, so nothing is posted here; the module-load
     * callback posts onStart once the module is ready.
     */
    override fun onStart() {
        super.onStart()
        if (!isFirst) {
            postLifecycleEvent("onStart")
        }
    }

    /**
     * isFirst is cleared only at the end of the first resume. For example, opening the screen
     * posts nothing from onStart or onResume, while coming back from another screen posts onStart
     * and then onResume.
     */
    override fun onResume() {
        super.onResume()
        mEvvivoEngine?.onEngineResume()
        if (!isFirst) {
            postLifecycleEvent("onResume")
        }
        isFirst = false
    }

    /**
     * Always tries to post, even on the first pause; the checks inside postLifecycleEvent decide
     * whether anything is sent.
     */
    override fun onPause() {
        super.onPause()
        postLifecycleEvent("onPause")
    }

    override fun onStop() {
        super.onStop()
        // The engine is paused on stop rather than on pause, and resumed in onResume, so it keeps
        // running while the activity is only partly covered.
        mEvvivoEngine?.onEnginePause()
        postLifecycleEvent("onStop")
    }

    /**
     * Destroys the loaded module before the engine, and calls super last.
     */
    override fun onDestroy() {
        if (mEvvivoEngine != null) {
            if (evvivoRootView != null) {
                mEvvivoEngine.destroyModule(evvivoRootView)
            }
            mEvvivoEngine.destroyEngine()
        }
        super.onDestroy()
    }

    /**
     * Sends {"name": name} to script through LifeCycleModule; for example,
     * postLifecycleEvent("onPause") posts {"name":"onPause"}. Nothing is sent in debug builds,
     * before init succeeds, or when the module manager returns null for LifeCycleModule.
     */
    fun postLifecycleEvent(name: String) {
        if (DebugConfig.isDebug()) {
            return
        }
        // Until the engine has initialized it has no context to post through.
        if (!engineInitialized) {
            return
        }

        getNativeModule(LifeCycleModule::class.java)?.let {
            val jo = JSONObject()
            jo.put("name", name)
            it.postJsNotification(jo)
        }
    }

    /**
     * Reads from the current engine's module manager, so initEngine2 must have run first.
     * Subclasses may override the lookup.
     */
    open fun <T : HippyNativeModuleBase?> getNativeModule(nativeModuleClass: Class<T>): T {
        return mEvvivoEngine.engineContext.moduleManager.getNativeModule(nativeModuleClass)
    }

    override fun getLifecycle(): Lifecycle {
        return super.getLifecycle()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Receives the results that loadModule2 forwards: onLoadSuccess or onLoadError depending on
     * the load status, onJsException for script errors, and onLoadComplete from loadModule's final
     * callback.
     */
    interface LoadModuleListener {
        fun onJsException(exception: com.tencent.mtt.hippy.common.EvvivoJsException?)
        fun onLoadComplete()
        fun onLoadSuccess()
        fun onLoadError(statusCode: HippyEngine.ModuleLoadStatus?, error : String?)
    }

    /**
     * Read when engine init succeeds, so a subclass must set it before then for its callbacks to
     * run. If it is null, results are only logged.
     */
    var mLoadModuleListener: LoadModuleListener? = null

    fun loadModule2(params: HippyEngine.ModuleLoadParams, loadModuleListener: LoadModuleListener?) {
        evvivoRootView = mEvvivoEngine.loadModule(params, object : HippyEngine.ModuleListener {
            override fun onLoadCompleted(statusCode: HippyEngine.ModuleLoadStatus?, error: String?, evvivoRootView: HippyRootView?) {
                evvivoRootView?.let {
                    // removeView does nothing when the view is not a child. Removing it first
                    // means addView never receives a view already attached to this container,
                    // which Android rejects.
                    mEvvivoRootContainerView.removeView(evvivoRootView)
                    mEvvivoRootContainerView.addView(it)
                }

                if (statusCode === HippyEngine.ModuleLoadStatus.STATUS_OK) {
                    loadModuleListener?.onLoadSuccess()
                    LogUtils2.logWithTag(TAG, "loadModule success: " + (evvivoRootView?.name))
                } else {
                    loadModuleListener?.onLoadError(statusCode, error)
                    LogUtils2.logVerbose(TAG, "loadModule failed code:" + statusCode + ", msg=" + error)
                }
            }

            override fun onLoadCompletedInCurrentThread(statusCode: HippyEngine.ModuleLoadStatus?, error: String?, evvivoRootView: HippyRootView?) {
                LogUtils2.logWithTag(TAG, "loadModule onLoadCompletedInCurrentThread: " + (evvivoRootView?.name))
            }


            override fun onJsException(exception: com.tencent.mtt.hippy.common.EvvivoJsException?): Boolean {
                loadModuleListener?.onJsException(exception)
                return true
            }

        }, { ErrorCode, ErrorMessage ->
            loadModuleListener?.onLoadComplete()
            // Posts the first onStart and onResume, which the lifecycle overrides skip while
            // isFirst is true. engineInitialized was set before the load started, so these posts
            // get through.
            postLifecycleEvent("onStart")
            postLifecycleEvent("onResume")
        })

    }

    /**
     * True until the first onResume finishes.
     */
    var isFirst = true

    /**
     * Lays content out under a transparent status bar. The layout flags let the view draw behind
     * the bar, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window color it, and light mode is
     * turned on through StatusBarUtil.
     */
    override fun setStatusBar() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        val decorView = window.decorView
        // 全面屏效果
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = option
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        cn.galvivo.utilcode.util.StatusBarUtil.setStatusBarLightMode(this, true)
    }

    /**
     * Engine-wide handler that only logs: script errors with message and stack, native errors with
     * their message, and background tracing with its details.
     */
    internal class ExceptionHandler : HippyExceptionHandlerAdapter {
        override fun handleJsException(exception: com.tencent.mtt.hippy.common.EvvivoJsException) {
            LogUtils2.logVerbose(TAG, exception.message + exception.stack)
        }

        override fun handleNativeException(exception: Exception, haveCaught: Boolean) {
            LogUtils2.logVerbose(TAG, exception.message)
        }

        override fun handleBackgroundTracing(details: String) {
            LogUtils2.logVerbose(TAG, details)
        }
    }

    companion object {
        val TAG: String = BaseEvvivoActivity::class.java.simpleName
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onLifeCycleEvent(event: AppLifecycleEvent) {
        // Only the page that matches EvvivoManger's top page forwards app foreground and background
        // changes. lifecycleStatus 0 means foreground, and any other value means background.
        EvvivoManger.getTopPage()?.let {
            // Only the page whose getPageName() equals the top page's name reacts, so other hosts
            // stay silent for the same app event.
            if (it.name.equals(getPageName())) {
                LogUtils2.logWithTag("EvvivoManger", "topPage: ${it.name},page: ${getPageName()},event.lifecycleStatus: ${event.lifecycleStatus}")
                if (event.lifecycleStatus == 0) {
                    postLifecycleEvent("onForeground")
                } else {
                    postLifecycleEvent("onBackground")
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onRefreshEvvivoEvent(event : EvvivoRefreshEvent) {
        // Clearing this first drops lifecycle posts until the new engine reports STATUS_OK. The
        // old module and engine are then destroyed, and initEngine2 builds a new engine whose
        // module load posts onStart and onResume again.
        engineInitialized = false
        if (mEvvivoEngine != null) {
            if (evvivoRootView != null) {
                mEvvivoEngine.destroyModule(evvivoRootView)
            }
            mEvvivoEngine.destroyEngine()
        }
        initEngine2(this)
    }
}
