/*
 * Loads the home hot list for a type and page and reports the result to an optional
 * MainHot3Callback. Creation triggers a first load with only the update-check flag set. loadHot
 * can be called again with other flags, which come back unchanged with the data so the listener
 * can tell the loads apart. A successful load whose data carries live_pop also posts a
 * ShowLivePopEvent on the default EventBus.
 */
package app.business

import api.ApiClient
import app.base.mvp.LifecycleBase
import cn.galvivo.modules.main.model.bean.MainHot3Bean
import cn.galvivo.modules.main.model.bean.ShowLivePopEvent
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * 首页热门数据的业务逻辑
 */
class MainHot3Presenter(
    var type: String = "", var page: Int = 0,
    var listener: MainHot3Callback? = null
) : LifecycleBase() {

    val logTag = "MainHot3Presenter---"

    override fun onCreate() {
        super.onCreate()
        // Uses the constructor's type and page; later loadHot calls do not update these
        // properties.
        loadHot(true, false, false, type,page)
    }

    fun loadHot(
        isNeedCheckUpate: Boolean, isNeedCheckPermission: Boolean,
        isNeedUpdateModel: Boolean, type: String, position: Int
    ) {
        ApiClient.getInstance().orCreateApiService.getStationRecommend(type,position)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<MainHot3Bean>> {
                override fun onNext(t: BaseResponse<MainHot3Bean>) {
                    // Both state 200 and non-null data are required; anything else reports the
                    // server msg, or an empty string when msg is null.
                    if (t.state == 200 && t.data != null) {
                        listener?.onHotLoaded(
                            t.data!!, isNeedCheckUpate, isNeedCheckPermission,
                            isNeedUpdateModel, type, position
                        )
                        // Posted only after the listener has handled the data.
                        if (t.data.live_pop != null) {
                            EventBus.getDefault().post(ShowLivePopEvent(t.data.live_pop))
                        }
                    } else {
                        listener?.onError(t.msg ?: "")
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtil.e(e)
                    LogUtil.d(logTag, "getData onError data = $e")
                    // Network failures give the listener fixed text, not the throwable's message.
                    listener?.onError("请求失败")
                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
            })
    }
}
