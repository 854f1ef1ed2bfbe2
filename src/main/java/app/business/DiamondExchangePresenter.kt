/*
 * Presenter for the diamond exchange screen. On creation it reads the "place" extra from the
 * view's intent, fetches exchange info for that place and hands it to refreshUI. submitExchange
 * later sends the chosen goods id with the same place in the request body and shows loading while
 * it waits. On state 200 it passes any returned data to exchangeSuccess and posts a
 * DiamondExchangeEvent on the default EventBus; other states toast the server message. Each
 * subscription's Disposable goes to addDisposable, tying both requests to the presenter's
 * disposables.
 */
package app.business

import android.os.Bundle
import api.ApiClient
import app.base.mvp.RxPresenter
import cn.galvivo.bean.eventbus.DiamondExchangeEvent
import cn.galvivo.modules.main.model.bean.DiamondExchangeBody
import cn.galvivo.modules.main.model.bean.DiamondExchangeInfo
import cn.galvivo.modules.main.model.bean.DiamondExchangeResponse
import cn.galvivo.modules.main.ui.activity.DiamondExchangeActivity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * 钻石兑换的业务逻辑
 */
class DiamondExchangePresenter : RxPresenter<DiamondExchangeActivity>() {

    /**
     * Set in onCreate and reused by submitExchange, so the request body carries null if the intent
     * had no "place" extra.
     */
    var place:String? = null

    val logTag = DiamondExchangePresenter::class.java.simpleName

    override fun onCreate(bundle:Bundle?) {
        super.onCreate(bundle)
        place = view?.intent?.getStringExtra("place")
        ApiClient.getInstance().orCreateApiService.getDiamondExchangeInfo(place)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object :Observer<BaseResponse<DiamondExchangeInfo>>{
                override fun onNext(response:BaseResponse<DiamondExchangeInfo>) {
                    // A response without data is ignored silently and the screen is not refreshed.
                    if (response.data != null) {
                        view?.refreshUI(response.data!!)
                    }
                }

                // Failures are only logged; the view is given no error state.
                override fun onError(e:Throwable) {
                    LogUtil.d(logTag, "diamondExchangeInfoRx,onError=" + e.message)
                    LogUtil.e(e)
                }

                override fun onComplete() {

                }

                override fun onSubscribe(d:Disposable) {
                    addDisposable(d)
                }
            })
    }

    fun submitExchange(goodsId:String) {
        // Without a view there is nowhere to show progress or results, so no request is sent.
        if(view == null) return

        view?.showLoading()

        val request = DiamondExchangeBody()
        request.place = place
        ApiClient.getInstance().orCreateApiService.exchangeDiamond(goodsId, request)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<DiamondExchangeResponse>> {
                override fun onNext(response:BaseResponse<DiamondExchangeResponse>) {
                    // Loading is hidden for every response before the state check, so non-200
                    // responses clear it too.
                    view?.hideLoading()
                    if (response.state == 200) {
                        if (response.data != null) {
                            view?.exchangeSuccess(response.data!!)
                        }
                        // Posted even when data is null; DiamondGoodsPresenter subscribes to this
                        // event and finishes its page.
                        EventBus.getDefault().post(DiamondExchangeEvent("兑换成功"))
                    } else {
                        //发生错误时，toast提示
                        if (ValidationUtils.isStringNotEmpty(response.msg)) {
                            ToastUtils2.showShortToast(view, response.msg)
                        }
                    }
                }

                override fun onError(e:Throwable) {
                    view?.hideLoading()
                    // Network failures always show this fixed text; the throwable's message is
                    // only logged.
                    ToastUtils2.showShortToast(view, "提交失败，请重试")
                    LogUtil.d(logTag, "diamondExchangeRx,onError=" + e.message)
                    LogUtil.e(e)
                }

                override fun onComplete() {

                }

                override fun onSubscribe(d:Disposable) {
                    addDisposable(d)
                }
            })

    }

}
