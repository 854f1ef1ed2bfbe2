/*
 * Hosts an Evvivo engine inside a fragment. onCreateView starts the engine and inflates
 * fragment_base_evvivo, whose root ViewGroup receives the module's root view. The fragment passes
 * itself as the LoadModuleListener, so a subclass implements the load callbacks directly.
 * Lifecycle notifications go through LifeCycleModule only after the engine has initialized and
 * setUserVisibleHint last reported the fragment visible. needResumeNotify can turn off resume
 * notifications, and a refresh event tears the engine down and rebuilds it.
 */
package cn.galvivo.evvivo_component.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import bus.Subscribe
import cn.galvivo.basics.BaseFragment
import cn.galvivo.evvivo_component.R
import cn.galvivo.evvivo_component.base.BaseEvvivoActivity.LoadModuleListener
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
 * Fragment version of the Evvivo host. It is its own LoadModuleListener and passes itself into
 * loadModule3.
 */
abstract class BaseEvvivoFragment : BaseFragment(), LoadModuleListener {

    /**
     * Last value given to setUserVisibleHint. It is false until then, which keeps every lifecycle
     * post silent.
     */
    private var userVisible = false
    /**
     * Protected so that subclasses can check whether the engine is ready.
     */
    protected var engineInitialized = false

    /**
     * Set in onAttach. getContext returns it, so getContext and initEngine3 may only run after
     * onAttach, or reading the lateinit field throws.
     */
    lateinit var mContext: Context
    private var evvivoRootView: HippyRootView? = null

    private lateinit var mEvvivoEngine : HippyEngine

    private lateinit var mRootView: ViewGroup

    abstract fun getApiProvider(): HippyAPIProvider

    abstract fun getThirdPartyAdapter(): HippyThirdPartyAdapter

    abstract fun getLoadParams(): HippyEngine.ModuleLoadParams

    override fun getContext(): Context {
        return mContext
    }

    override fun getLifecycle(): Lifecycle {
        return super.getLifecycle()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    /**
     * The engine is started before the layout is inflated. The load callback later adds the module
     * root view to mRootView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initEngine3()
        // Inflated with no parent; the fragment host attaches the returned view.
        mRootView = getLayoutInflater().inflate(R.layout.fragment_base_evvivo, null, false) as ViewGroup
        return mRootView
    }

    /**
     * On STATUS_OK, engineInitialized is set before loadModule3, so the posts from the load
     * callback can pass; the fragment itself is the listener. On any other status the engine only
     * logs, and no module is loaded.
     */
    fun initEngine3() {
        val initParams = HippyEngine.EngineInitParams()
        initParams.context = this.getContext()
        initParams.imageLoader = ImageLoader(getContext().applicationContext)
        initParams.debugServerHost = AppConfig.evvivoHost + ":38989"
        initParams.debugMode =                          // 使用在线调试模式
            if (AppConfig.openJsDebug) {HippyEngine.DebugMode.Dev} else {HippyEngine.DebugMode.None}
        initParams.enableLog = true // 是否打印引擎初始化日志

        initParams.coreJSFilePath = PathConfig.evvivoDir + "vendor.android.js"
        initParams.codeCacheTag = "common"
        // The list holds exactly one provider, the one from getApiProvider().
        initParams.providers = ArrayList<HippyAPIProvider>().let {
            it.add(getApiProvider())
            it
        }

        initParams.thirdPartyAdapter = getThirdPartyAdapter()
        initParams.exceptionHandler = ExceptionHandler()

        initParams.v8InitParams = HippyEngine.V8InitParams()
        mEvvivoEngine = HippyEngine.create(initParams)
        mEvvivoEngine!!.initEngine { statusCode, msg ->
            if (statusCode == HippyEngine.EngineInitStatus.STATUS_OK) {
                engineInitialized = true
                loadModule3(getLoadParams(), this)
                LogUtils2.logWithTag(TAG, "evvivo engine init success")
            } else {
                LogUtils2.logVerbose(TAG, "evvivo engine init failed code:$statusCode, msg=$msg")
            }
        }
    }

    fun loadModule3(params: HippyEngine.ModuleLoadParams?, loadModuleListener: LoadModuleListener?) {
        // The returned root view is kept for destroyModule on destroy or refresh.
        this.evvivoRootView = mEvvivoEngine!!.loadModule(params, object : HippyEngine.ModuleListener {
            override fun onLoadCompleted(statusCode: HippyEngine.ModuleLoadStatus?, error: String?, evvivoRootView: HippyRootView?) {
                evvivoRootView?.let {
                    // removeView is a no-op for a non-child. Removing first keeps addView from
                    // failing on a view already attached to this container.
                    mRootView.removeView(evvivoRootView)
                    mRootView.addView(it)
                }

                if (statusCode === HippyEngine.ModuleLoadStatus.STATUS_OK) {
                    loadModuleListener?.onLoadSuccess()
                    LogUtils2.logWithTag(TAG, "loadModule success: " + (evvivoRootView?.getName()))
                } else {
                    loadModuleListener?.onLoadError(statusCode, error)
                    LogUtils2.logVerbose(TAG, "loadModule failed code:" + statusCode + ", msg=" + error)
                }
            }

            override fun onLoadCompletedInCurrentThread(statusCode: HippyEngine.ModuleLoadStatus?, error: String?, evvivoRootView: HippyRootView?) {
                LogUtils2.logWithTag(TAG, "loadModule onLoadCompletedInCurrentThread: " + (evvivoRootView?.getName()))
            }


            override fun onJsException(exception: com.tencent.mtt.hippy.common.EvvivoJsException?): Boolean {
                loadModuleListener?.onJsException(exception)
                return true
            }

        }, { ErrorCode, ErrorMessage ->
            loadModuleListener?.onLoadComplete()
            // Posts the first onStart and onResume, which the overrides skip while first is true.
            // These calls ignore needResumeNotify but still require userVisible.
            postLifecycleEvent("onStart")
            postLifecycleEvent("onResume")
        })
    }

    /**
     * Calls super first, then destroys the module and then the engine.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (evvivoRootView != null) {
            mEvvivoEngine!!.destroyModule(evvivoRootView)
        }
        mEvvivoEngine!!.destroyEngine()
    }

    /**
     * True until the first onResume finishes; the first start and resume are posted by the load
     * callback instead.
     */
    private var first = true
    /**
     * When false, onResume stops posting onResume. The resume posted by the load callback is still
     * sent.
     */
    var needResumeNotify = true

    override fun onPause() {
        super.onPause()
        postLifecycleEvent("onPause")
    }

    override fun onResume() {
        super.onResume()
        // Resumes the engine on every resume, including the first, whatever needResumeNotify is.
        mEvvivoEngine!!.onEngineResume()
        if (!first && needResumeNotify) {
            postLifecycleEvent("onResume")
        }
        first = false
    }

    override fun onStart() {
        super.onStart()
        if (!first) {
            postLifecycleEvent("onStart")
        }
    }

    override fun onStop() {
        super.onStop()
        // The engine is paused on stop and resumed in onResume, as in the activity base.
        mEvvivoEngine.onEnginePause()
        postLifecycleEvent("onStop")
    }



    /**
     * Sends {"name": name} through LifeCycleModule, for example {"name":"onPause"}. It also stays
     * silent while userVisible is false, so a hidden fragment's onPause sends nothing.
     */
    fun postLifecycleEvent(name: String) {
        if (DebugConfig.isDebug()) {
            return
        }
        if (!engineInitialized || !userVisible) {
            return
        }

        getNativeModule2(LifeCycleModule::class.java)?.let {
            val jo = JSONObject()
            jo.put("name", name)
            it.postJsNotification(jo)
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * userVisible is set before posting so that the onVisible notification passes its check.
     * Becoming hidden posts nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        userVisible = isVisibleToUser
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            postLifecycleEvent("onVisible")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onLifeCycleEvent(event: AppLifecycleEvent) {
        EvvivoManger.getTopPage()?.let {
            // Only a fragment whose getPageName() matches the top page's name forwards
            // onForeground or onBackground.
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
        // engineInitialized is cleared while the new engine initializes.
        engineInitialized = false
        if (evvivoRootView != null) {
            mEvvivoEngine.destroyModule(evvivoRootView)
        }
        // The new engine from initEngine3 loads its module into the same mRootView.
        mEvvivoEngine.destroyEngine()
        initEngine3()
    }

    /**
     * Logs script errors, native errors and background traces under the fixed tag
     * BaseEvvivoFragment, the same value as TAG.
     */
    class ExceptionHandler : HippyExceptionHandlerAdapter {
        override fun handleJsException(exception: com.tencent.mtt.hippy.common.EvvivoJsException) {
            LogUtils2.logVerbose("BaseEvvivoFragment", exception.message + exception.stack)
        }

        override fun handleNativeException(exception: Exception, haveCaught: Boolean) {
            LogUtils2.logVerbose("BaseEvvivoFragment", exception.message)
        }

        override fun handleBackgroundTracing(details: String) {
            LogUtils2.logVerbose("BaseEvvivoFragment", details)
        }
    }


    companion object {
        private val TAG = "BaseEvvivoFragment"
    }

    /**
     * Looks the module up in the current engine's context, so it only works after initEngine3 has
     * assigned mEvvivoEngine.
     */
    open fun <T : HippyNativeModuleBase?> getNativeModule2(nativeModuleClass: Class<T>): T {
        return mEvvivoEngine.getEngineContext().moduleManager.getNativeModule(nativeModuleClass)
    }
}
