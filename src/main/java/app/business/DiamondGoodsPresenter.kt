/*
 * Presenter for the diamond goods list. onCreate registers it on the default EventBus, resolves
 * the purchase place from the intent and loads the goods list into the view, keeping the returned
 * discount rate. createCustomDiamond validates a typed amount and, for a whole number above 618
 * and at most 10000000, requests a custom goods item and opens the exchange step with it. The two
 * EventBus handlers finish the page after a recharge or a diamond exchange succeeds, and onDestroy
 * unregisters so no later events reach it.
 */
package app.business

import android.os.Bundle
import api.ApiClient
import app.base.mvp.RxPresenter
import cn.galvivo.bean.eventbus.DiamondExchangeEvent
import cn.galvivo.bean.eventbus.RechargeSuccessEvent
import cn.galvivo.modules.main.model.bean.DiamondGoods
import cn.galvivo.modules.main.model.bean.DiamondGoodsInfo
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 钻石商品列表的业务逻辑
 */
class DiamondGoodsPresenter : RxPresenter<DiamondGoodsActivity>() {

    /**
     * Key read both as a plain intent extra and as a field of the JSON carried in the "data"
     * extra.
     */
    val placeKey = "place"
    var place:String? = null
    /**
     * Stays 1f until a goods load succeeds without error_msg.
     */
    var discountRate = 1f
    val logTag = DiamondGoodsPresenter::class.java.simpleName

    override fun onCreate(bundle:Bundle?) {
        super.onCreate(bundle)
        // Registered before the request so the finish handlers are active for the page's whole
        // life; balanced by unregister in onDestroy.
        EventBus.getDefault().register(this)

        // A non-empty "data" extra wins: data = {"place":"home"} yields "home", and JSON without
        // the key yields an empty string from optString. Only when "data" is null or empty is the
        // plain "place" extra used. Malformed JSON in "data" makes the JSONObject constructor
        // throw here.
        place = view?.intent?.getStringExtra("data")
            .let {
                if (it.isNullOrEmpty()) {
                    view?.intent?.getStringExtra(placeKey)
                } else {
                    JSONObject(it).optString(placeKey)
                }
            }

        ApiClient.getInstance().orCreateApiService.getDiamondGoodsInfo()
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object :Observer<DiamondGoodsInfo>{
                override fun onNext(response:DiamondGoodsInfo) {
                    // A non-empty error_msg counts as failure: it is toasted and neither the view
                    // nor discountRate is updated.
                    if (ValidationUtils.isStringNotEmpty(response.error_msg)){
                        ToastUtils2.showShortToast(view,response.error_msg)
                        return
                    }
                    // place was assigned synchronously before the request, so the view always
                    // receives the resolved value here.
                    view?.refreshUIHaveData(response, place)
                    discountRate = response.discount_rate
                }

                override fun onError(e:Throwable) {
                    LogUtil.e(e)
                    LogUtil.d(logTag, "goodsDiamondRx,onError=" + e.message)
                    // Network failures switch the view to its empty state instead of toasting.
                    view?.refreshUINoData()
                }

                override fun onComplete() {

                }

                override fun onSubscribe(d:Disposable) {
                    addDisposable(d)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * For example "619" sends a request, while "618", "0", "-5", "12.5" and "abc" are each
     * rejected with a toast before any network call.
     */
    fun createCustomDiamond(input:String?) {
        if(view == null) return
        if (input == null) {
            ToastUtils2.showShortToast(view, "请输入金额")
            return
        }
        if (ValidationUtils.isStringEmpty(input)) {
            ToastUtils2.showShortToast(view, "请输入金额")
            return
        }

        val money:Int
        try {
            // parseInt also throws for numbers beyond Int range, such as "99999999999", so those
            // get the illegal-amount toast rather than the 10000000 limit message.
            money = Integer.parseInt(input)
        } catch (e:NumberFormatException) {
            // The exception is not logged; the toast is the only report.
            e.fillInStackTrace()
            ToastUtils2.showShortToast(view, "输入金额非法")
            return
        }
        if (money <= 0) {
            ToastUtils2.showShortToast(view, "输入金额非法")
            return
        }
        // The boundary is exclusive, matching the toast's request for an amount greater than 618.
        if (money <= 618) {
            ToastUtils2.showShortToast(view, "请输入大于618元的任意整数金额")
            return
        }
        if (money > 10000000) {
            ToastUtils2.showShortToast(view, "输入不能超过10000000")
            return
        }

        ApiClient.getInstance().orCreateApiService.getCustomDiamondGoods(money)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object :Observer<DiamondGoods>{
                override fun onNext(response:DiamondGoods) {
                    LogUtil.d(logTag, "customDiamondRx,onNext=$response")
                    view?.toDiamondExchange(response, place, true)
                }

                // Failures are logged only; the user gets no toast for a failed custom-amount
                // request.
                override fun onError(e:Throwable) {
                    LogUtil.e(e)
                    LogUtil.d(logTag, "customDiamondRx,onError=" + e.message)
                }

                override fun onComplete() {

                }

                override fun onSubscribe(d:Disposable) {
                    addDisposable(d)
                }
            })
    }

    // Closes the page once a RechargeSuccessEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event:RechargeSuccessEvent) {
        view?.finish()
    }

    // Closes the page once a DiamondExchangeEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event:DiamondExchangeEvent) {
        view?.finish()
    }

}
