/*
 * Loads gift-wall data for one live room and sends box-opening and gift requests, reporting the
 * results to an attached GiftWallView. Every request uses the roomId held by the presenter.
 * fetchGiftList, fetchGiftWallConfig and sendGift use RxJava Singles that run on the io scheduler
 * and return on the Android main thread, while openBox uses a Retrofit Call. Each callback reaches
 * the view through a null-safe call, so after clearView results are dropped but toasts still
 * appear. The view is only ever notified with success set to true; failures show up as toasts or
 * as the login callbacks.
 */
package app.live.ui

import android.text.TextUtils
import api.ApiClient
import cn.galvivo.bean.SendGiftRes
import cn.galvivo.modules.live_trtc.bean.BoxResponseBody
import cn.galvivo.modules.live_trtc.bean.GiftWallConfig
import cn.galvivo.modules.live_trtc.bean.GiftWallGiftListBean
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Both properties are JvmField, so Java callers read and assign them directly; a changed roomId
 * affects only requests started afterwards.
 */
class GiftWallPresenter(
    @JvmField var view: GiftWallView?,
    @JvmField var roomId: Int
) {
    fun getView(): GiftWallView? = view

    /**
     * Requests already running still complete after this, and they may still show toasts, but they
     * no longer reach a view.
     */
    fun clearView() {
        view = null
    }

    /**
     * Success needs state 200 and non-null data. giftTag is echoed back so the view can match the
     * list to the tag it asked for. Any other reply toasts the server msg.
     */
    fun fetchGiftList(giftTag: String) {
        ApiClient.getInstance().apiService.getGiftWallGiftList(roomId, giftTag)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<GiftWallGiftListBean>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onSuccess(response: BaseResponse<GiftWallGiftListBean>) {
                    if (response.state == 200 && response.data != null) {
                        view?.onGiftListLoaded(true, response.data!!, giftTag)
                    } else {
                        ToastUtil.showShortToast(response.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showShortToast("请求失败，请重试")
                }
            })
    }

    /**
     * Same flow as fetchGiftList but without a tag; a non-200 state or null data toasts the server
     * msg instead.
     */
    fun fetchGiftWallConfig() {
        ApiClient.getInstance().apiService.getGiftWallConfig(roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<GiftWallConfig>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onSuccess(response: BaseResponse<GiftWallConfig>) {
                    if (response.state == 200 && response.data != null) {
                        view?.onGiftWallConfigLoaded(true, response.data!!)
                    } else {
                        ToastUtil.showShortToast(response.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showShortToast("请求失败，请重试")
                }
            })
    }

    /**
     * The room id is sent as a string with the fixed source "live", and balanceType defaults to 0.
     */
    fun openBox(boxId: String?, balanceType: Int = 0) {
        ApiClient.getInstance().callService.openBox(roomId.toString(), boxId, "live", balanceType)
            .enqueue(object : Callback<BaseResponse<BoxResponseBody>> {
                // Transport failures show a generic retry toast, and the view is not notified.
                override fun onFailure(call: Call<BaseResponse<BoxResponseBody>>, t: Throwable) {
                    ToastUtil.showShortToast("请求失败，请重试")
                }

                override fun onResponse(
                    call: Call<BaseResponse<BoxResponseBody>>,
                    response: Response<BaseResponse<BoxResponseBody>>
                ) {
                    // For a non-2xx HTTP status Retrofit gives a null body, and then nothing is
                    // shown to the user.
                    val body = response.body()
                    if (body != null) {
                        when (body.state) {
                            200 -> {
                                // On state 200 any server message is toasted first, and a null
                                // data then ends handling.
                                if (ValidationUtils.isStringNotEmpty(body.msg)) {
                                    ToastUtil.showShortToast(body.msg)
                                }
                                if (body.data == null) return
                                val dialog = body.data.dialog
                                // A dialog is shown before the box list, and a dialog of type
                                // "interrupt" withholds the list: a 200 reply with such a dialog
                                // shows only the dialog and never calls onGiftListLoaded.
                                if (dialog != null) {
                                    view?.showDialog(dialog)
                                    if ("interrupt".equals(dialog.type)) return
                                }
                                // The box contents are wrapped in a GiftWallGiftListBean tagged
                                // "box", so the view renders them through the same
                                // onGiftListLoaded path as a fetched gift list.
                                val list = body.data.box_list
                                val giftListBean = GiftWallGiftListBean().apply {
                                    gift_list = list
                                    gift_tag = "box"
                                }
                                view?.onGiftListLoaded(true, giftListBean, "box")
                            }
                            // States 401001 and 401005 go to the view as login required and login
                            // expired, with no toast.
                            401001 -> view?.onLoginRequired()
                            401005 -> view?.onLoginExpired()
                            else -> {
                                // Any other state toasts data.error_msg only when both data and
                                // that message are present; otherwise nothing is shown.
                                if (body.data != null && !TextUtils.isEmpty(body.data.error_msg)) {
                                    ToastUtil.showShortToast(body.data.error_msg)
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * giftPosition is passed back unchanged in onGiftSent. showFirstGreyMask, if given, runs just
     * before the view is told.
     */
    fun sendGift(
        giftId: String?,
        balanceType: Int = 0,
        giftPosition: Int = 0,
        showFirstGreyMask: (() -> Unit)? = null
    ) {
        // A null or empty giftId returns here with no request and no feedback.
        if (TextUtils.isEmpty(giftId)) return
        ApiClient.getInstance().apiService.sendGift(roomId, giftId, "live", balanceType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<SendGiftRes>> {
                override fun onSuccess(response: BaseResponse<SendGiftRes>) {
                    when (response.state) {
                        200 -> {
                            if (ValidationUtils.isStringNotEmpty(response.msg)) {
                                ToastUtil.showShortToast(response.msg)
                            }
                            // data may be null on state 200; the dialog is then skipped and
                            // onGiftSent receives a null bean.
                            val dialog = response.data?.dialog
                            if (dialog != null) {
                                view?.showDialog(dialog)
                                // An "interrupt" dialog stops handling here, so neither the grey
                                // mask callback nor onGiftSent runs.
                                if ("interrupt".equals(dialog.type)) return
                            }
                            showFirstGreyMask?.invoke()
                            view?.onGiftSent(true, response.data, giftPosition)
                        }
                        401001 -> view?.onLoginRequired()
                        401005 -> view?.onLoginExpired()
                        else -> {
                            if (response.data != null && !TextUtils.isEmpty(response.data.error_msg)) {
                                ToastUtil.showShortToast(response.data.error_msg)
                            }
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {}
                // Request errors show a generic retry toast, and the view is not notified.
                override fun onError(e: Throwable) {
                    ToastUtil.showShortToast("请求失败，请重试")
                }
            })
    }
}
