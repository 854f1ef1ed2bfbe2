/*
 * Holds the app-wide beauty settings and readies the effect resources they need. init calls
 * RenderManager.loadLib, keeps the context and starts copying the bundled resource folder from
 * assets to external storage on the io scheduler. The copy's boolean result lands in
 * resourceReady. The beauty model and filter resource are set through setters and read through
 * getters that never return null, and isBeautyDefault checks them against a neutral state.
 */
package beauty

import android.content.Context
import android.text.TextUtils
import app.device.AssetCopier
import cn.galvivo.modules.live_trtc.bean.LiveBeautyBeautyLevelModel
import cn.galvivo.util.LogUtil
import com.effectsar.labcv.effectsdk.RenderManager
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.IOException

/**
 * DESC    : 美颜参数、滤镜参数的管理类
 */
object BeautyManager {
    /**
     * Changed only by ResourceReadyObserver.onNext or setResourceReady. While it is false, each
     * prepareResource call starts a new copy.
     */
    private var resourceReady = false

    private var context: Context? = null

    /**
     * Null until set; getFilterResource turns null into an empty string, which isBeautyDefault
     * counts as no filter.
     */
    private var filterResource: String? = null

    private val TAG: String = BeautyManager::class.java.simpleName

    /**
     * Created on first read through getBeautyModel unless setBeautyModel ran first.
     */
    private var beautyModel: LiveBeautyBeautyLevelModel? = null

    /** This manager, as the KTV screens reach it from Java (BeautyManager.instance). */
    @JvmField
    val instance: BeautyManager = this


    val getFilterResource: String
        @JvmName("getFilterResource")
        get() {
            if (null == filterResource) {
                filterResource = ""
            }
            return filterResource as String
        }

    val getBeautyModel: LiveBeautyBeautyLevelModel
        @JvmName("getBeautyModel")
        get() {
            if (null == beautyModel) {
                beautyModel = LiveBeautyBeautyLevelModel()
            }
            return beautyModel as LiveBeautyBeautyLevelModel
        }


    fun init(context: Context) {
        RenderManager.loadLib()
        this.context = context
        prepareResource(context)
        LogUtil.d(TAG, "initOnApplicationOnCreate")
    }

    fun isBeautyDefault(): Boolean {
        val liveBeauty = getBeautyModel
        val mFilterResource = getFilterResource
        LogUtil.d(
                TAG,
                "liveBeauty=$liveBeauty,mFilterResource=" + mFilterResource
        )
        // Default only when white, eye, blur and face are all exactly 0f and the filter resource
        // is empty. Any nonzero level or any filter name makes the result false.
        return liveBeauty.white == 0f && liveBeauty.eye == 0f && liveBeauty.blur == 0f &&
                liveBeauty.face == 0f && TextUtils.isEmpty(mFilterResource)
    }


    /**
     * 拷贝资源到手机存储空间上
     *
     * @param context 上下文
     */
    fun prepareResource(context: Context) {
        LogUtil.d(TAG, "readyResource")
        if (!resourceReady) {
            // The emitted value is the current flag, but the map step ignores it and always runs
            // the copy.
            Observable.just(resourceReady)
                .subscribeOn(Schedulers.io())
                .map(ResourceCopyFunction(context))
                .subscribe(ResourceReadyObserver())
        }
    }

    /**
     * There is no observeOn, so these callbacks run on the io thread that performed the copy.
     */
    class ResourceReadyObserver : Observer<Boolean> {

        override fun onSubscribe(d: Disposable) {
            LogUtil.d(TAG, "readyResource,onSubscribe")
        }

        override fun onNext(success: Boolean) {
            LogUtil.d(TAG, "readyResource,onNext,success = $success")
            resourceReady = success
        }

        override fun onError(e: Throwable) {
            LogUtil.e(e)
            LogUtil.d(TAG, "readyResource,onError,error=" + e.message)
        }

        override fun onComplete() {
            LogUtil.d(TAG, "readyResource,onComplete")
        }

    }


    private class ResourceCopyFunction constructor(val context: Context) :
        Function<Boolean, Boolean> {
        override fun apply(ready: Boolean): Boolean {
            return copyAssets(ready)
        }

        /**
         * 把美颜模型资源拷贝到本地存储
         */
        private fun copyAssets(ready: Boolean): Boolean {
            try {
                val startTime = System.currentTimeMillis()
                // getExternalFilesDir can return null when external storage is unavailable, and
                // then a null target path is passed to AssetCopier.
                val file = context.getExternalFilesDir("assets")
                AssetCopier.copyAssets(
                    context.assets,
                    "bytedance_beauty_resource",
                    file?.absolutePath
                )
                val endTime = System.currentTimeMillis()
                LogUtil.d(TAG, "readyResource,totalTime = " + (endTime - startTime))
            } catch (e: IOException) {
                LogUtil.e(e)
                // Only an IOException yields false; other exceptions propagate to
                // ResourceReadyObserver.onError, which logs them and leaves resourceReady
                // unchanged.
                return false
            }
            return true
        }
    }

    fun setFilterResource(filterResource: String) {
        this.filterResource = filterResource
    }

    fun getContext(): Context? {
        return context
    }

    fun setBeautyModel(beautyModel: LiveBeautyBeautyLevelModel) {
        this.beautyModel = beautyModel
    }

    /**
     * Setting false makes the next prepareResource call copy the resources again.
     */
    fun setResourceReady(ready: Boolean) {
        resourceReady = ready
    }
}
