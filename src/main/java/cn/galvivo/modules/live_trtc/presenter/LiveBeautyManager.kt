/*
 * Keeps the beauty presets, the active beauty setting and the mirror mode in process-wide state,
 * syncs them with the server, and converts a setting into the level model. fetchBeautyConfig loads
 * server values. On a 200 response with data, resetFromResponse overwrites the local state before
 * the caller's callback runs. uploadBeautyConfig sends the current beautyConfig and mirrorType
 * back. initBeautyList puts the beautyConfig object itself into the middle preset slot, so the two
 * stay one object until a server reset replaces either. Neither observer keeps its Disposable, and
 * network errors are only logged.
 */
package cn.galvivo.modules.live_trtc.presenter

import api.ApiClient
import cn.galvivo.modules.live_trtc.bean.LiveBeautyBeautyLevelModel
import cn.galvivo.modules.live_trtc.bean.LiveBeautyConfigBean
import cn.galvivo.modules.live_trtc.bean.LiveBeautyConfigResponse
import cn.galvivo.modules.live_trtc.bean.LiveBeautyConfigSetRequest
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import io.reactivex.disposables.Disposable

object LiveBeautyManager {

    val TAG = javaClass.simpleName

    /**
     * 美颜列表配置
     *
     * 选中态由代码按当前选中项的LEVEL标记
     */
    var beautyConfigList: MutableList<LiveBeautyConfigBean> = ArrayList()

    /**
     * 当前美颜参数
     *
     * 服务器返回 null 按照本地默认配置处理
     * 1. 初始值是本地默认值
     * 2. 服务器返回当前对象时，使用服务器的值去刷新本地
     */
    var beautyConfig: LiveBeautyConfigBean =
        LiveBeautyConfigBean("2", 4f, 4f, 1f, 3f, true, true)

    /**
     * 镜像
     */
    @JvmField
    var mirrorType = 0

    /**
     * 美颜配置总开关
     */
    @JvmField
    var enabled: Boolean = true
    val isEnabled get() = enabled

    fun getMirrorType() = mirrorType
    fun setMirrorType(type: Int) {
        mirrorType = type
    }


    /**
     * Rebuilds the presets in place with levels 0 to 4, where level 0 has all values at zero. The
     * level 2 slot is the current beautyConfig instance, so edits to that object also show up in
     * the list.
     */
    fun initBeautyList() {
        LogUtil.d(TAG, "initLiveBeautyListAndMirror")
        // 初始化beautyList
        beautyConfigList.clear()
        beautyConfigList.add(LiveBeautyConfigBean("0", 0f, 0f, 0f, 0f, false, false))
        beautyConfigList.add(LiveBeautyConfigBean("1", 2f, 3f, 0f, 1f, true, false))
        beautyConfigList.add(beautyConfig)
        beautyConfigList.add(LiveBeautyConfigBean("3", 6f, 5f, 1f, 5f, true, false))
        beautyConfigList.add(LiveBeautyConfigBean("4", 8f, 6f, 4f, 7f, true, false))
    }

    fun resetFromResponse(data: LiveBeautyConfigResponse) {
        LogUtil.d(TAG, "resetLiveBeautyListAndMirror,data=$data")
        val list = data.list
        // A null or empty server list keeps the current presets.
        if (!list.isNullOrEmpty()) {
            // 列表拿到后不能再改变内存对象，原有引用还要使用
            beautyConfigList.clear()
            // Once the server list is used, the beautyConfig entry added by initBeautyList is no
            // longer part of the presets.
            beautyConfigList.addAll(list)
        }
        val liveBeauty = data.live_beauty
        if (liveBeauty != null) {
            // A null live_beauty keeps the previous setting, which starts as the local level 2
            // default.
            beautyConfig = liveBeauty
        }

        // 配置预设中的选中态
        for (item in beautyConfigList) {
            // Selection goes by level text, not object identity. If beautyConfig.level is "3",
            // only the level 3 preset is marked, and several presets sharing that level would all
            // be marked.
            item.selected = (item.level == beautyConfig.level)
        }

        // 镜像状态，服务器下发1时按0处理
        val serverMirrorType = data.mirror_type
        // A null mirror_type keeps the local value. Values other than 1, such as 2, are stored as
        // sent.
        if (serverMirrorType != null) {
            mirrorType = serverMirrorType
            if (mirrorType == 1) {
                mirrorType = 0
            }
        }
    }

    /**
     * Divides each of the four values by 10 for the level model. A null input returns a freshly
     * built model with nothing assigned.
     */
    fun convertToLevelModel(liveBeauty: LiveBeautyConfigBean?): LiveBeautyBeautyLevelModel {
        LogUtil.d(TAG, "getBeautyModelByData,liveBeauty=$liveBeauty")
        val beauty = LiveBeautyBeautyLevelModel()
        if (liveBeauty == null) {
            return beauty
        }
        beauty.white = liveBeauty.white.div(10) // 美白
        beauty.blur = liveBeauty.blur.div(10) // 磨皮
        beauty.eye = liveBeauty.eye.div(10) // 大眼
        beauty.face = liveBeauty.face.div(10) // 瘦脸
        return beauty
    }

    /**
     * 初始化直播间美颜配置
     *
     * @param cb 回调结果
     */
    fun fetchBeautyConfig(cb: ((response: LiveBeautyConfigResponse) -> Unit)?) {
        val apiService = ApiClient.getInstance().orCreateApiService
        apiService.getBeautyConfig()
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(FetchObserver(cb))
    }

    /**
     * Sends beautyConfig and mirrorType as they are at call time; the result only reaches
     * UpdateObserver's log.
     */
    fun uploadBeautyConfig() {
        val reqModel = LiveBeautyConfigSetRequest()
        reqModel.live_beauty = beautyConfig
        reqModel.mirror_type = mirrorType
        LogUtil.d(TAG, "updateBeautyConfigAndMirrorParam,request=$reqModel")
        val apiService = ApiClient.getInstance().orCreateApiService
        apiService.setLiveBeautyConfig(reqModel)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(UpdateObserver())
    }

    /**
     * Logs the upload result only; nothing is retried or reported to callers.
     */
    class UpdateObserver : io.reactivex.Observer<BaseResponse<String>> {
        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: BaseResponse<String>) {
            LogUtil.d(TAG, "updateBeautyConfig,onNext,t=$t")
        }

        override fun onError(e: Throwable) {
            LogUtil.d(TAG, "updateBeautyConfig,onError,e=${e.message}")
        }

    }

    class FetchObserver(private val callback: ((response: LiveBeautyConfigResponse) -> Unit)?) :
        io.reactivex.Observer<BaseResponse<LiveBeautyConfigResponse>> {
        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: BaseResponse<LiveBeautyConfigResponse>) {
            LogUtil.d(TAG, "getBeautyConfigAndMirrorParam,onNext,t=$t")
            // Non-200 responses and null data are dropped: local state stays as it was and the
            // callback is not called.
            if (t.state == 200) {
                t.data?.let {
                    // State is reset before the callback, so the callback already sees the server
                    // values in beautyConfig, beautyConfigList and mirrorType.
                    resetFromResponse(it)
                    callback?.invoke(it)
                }
            }
        }

        override fun onError(e: Throwable) {
            LogUtil.d(TAG, "updateBeautyConfig,onError,e=${e.message}")
        }

    }

}
