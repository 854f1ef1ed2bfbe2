/*
 * Sends egg-smash requests and loads the egg configuration, delivering results to a nullable
 * SmashEggView on the main thread. smashEgg reports every outcome to onSmashEggResult, while
 * loadEggConfig reports only success. detachView clears the view, so later responses are dropped.
 */
package app.live.ui

import api.ApiClient
import cn.galvivo.modules.live_trtc.bean.SmashEggBean
import cn.galvivo.modules.live_trtc.bean.SmashEggConfigBean
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SmashEggPresenter(var view: SmashEggView?) {

    fun detachView() {
        view = null
    }

    /**
     * eggType is passed back in every result so the view knows which egg the answer belongs to.
     */
    fun smashEgg(taskId: Int, taskId2: Int, eggType: String, eggNum: Int) {
        ApiClient.getInstance().orCreateApiService.smashEgg(taskId, taskId2, eggType, eggNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<SmashEggBean>> {
                    override fun onSuccess(t: BaseResponse<SmashEggBean>) {
                        // State 200 gives result true with the data and msg. State 405 gives
                        // result true with sold_out true, no data and an empty message. Any other
                        // state gives result false with the server msg. A sold-out answer
                        // therefore counts as a handled result, not a failure.
                        when (t.state) {
                            200 -> view?.onSmashEggResult(true, t.data, false, eggType, t.msg)
                            405 -> view?.onSmashEggResult(true, null, true, eggType, "")
                            else -> view?.onSmashEggResult(false, null, false, eggType, t.msg)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {}
                    override fun onError(e: Throwable) {
                        // Request errors pass the fixed text "request error" as msg.
                        view?.onSmashEggResult(false, null, false, eggType, "request error")
                    }
                })
    }

    fun loadEggConfig(sourceType: Int) {
        ApiClient.getInstance().orCreateApiService.getSmashEggConfig(sourceType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<SmashEggConfigBean>> {
                    override fun onSuccess(t: BaseResponse<SmashEggConfigBean>) {
                        // Only 200 with data reaches the view. Errors and other states are silent.
                        val data = t.data
                        if (t.state == 200 && data != null) {
                            view?.onEggConfigLoaded(true, data)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {}
                    override fun onError(e: Throwable) {}
                })
    }
}
