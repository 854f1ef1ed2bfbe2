/*
 * Loads guardian (守护) data for a host from the API and opens one of the child dialog presenters
 * depending on the response and on the `param` options. It also runs the follow-up requests those
 * dialogs trigger: buying a guard level, by room or by host, and reminding a lapsed guardian. The
 * presenter fields are filled in `onCreateWithBundle`, so that must run before `checkGuard`; until
 * then every `?.` call on a dialog silently does nothing. Every request goes through
 * `ioToMainTransformer`, hands its `Disposable` to `addSubscribe`, and re-checks
 * `ActivityUtils.isActivityAlive(param.context)` before touching any UI. Purchase results share
 * one rule: state 200 runs the caller's callback unless an "interrupt" dialog is returned, and
 * state 501 opens the diamond prompt instead.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.content.Context
import android.os.Bundle

import api.ApiClient

import app.base.mvp.BaseViewModel

import cn.galvivo.modules.live_trtc.bean.LiveDialogBean
import cn.galvivo.modules.live_trtc.bean.LiveGuardGuardianBean
import cn.galvivo.modules.live_trtc.bean.LiveGuardianListV600
import cn.galvivo.modules.live_trtc.bean.ResponseErrorMsg
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.dialog.LiveConsumeRemindDialog
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import cn.galvivo.modules.main.ui.activity.H5Activity
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ActivityUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.HashMap

//守护普通用户相关
//守护权益
class LiveModelViewGuardV600(val param: LiveDialogOptions) : BaseViewModel() {
    /**
     * Log tag taken from the class's simple name, used by every `LogUtil.debug` call below.
     */
    val tag: String = LiveModelViewGuardV600::class.java.simpleName

    //开通守护弹框
    private var openGuardDialog: GuardianDialog? = null

    //失效守护弹框
    private var recallDialog: GuardianInvalidDialog? = null

    //续费提示弹框
    private var guardConfirmDialog: LiveGuardDialog? = null

    //守护充值弹框
    private var rechargeDialog: LiveModelViewGuardRechargeDialogV600? = null


    //充值钻石Prompt
    private var chargeDiamondDialog: TipDialogPresenter? = null

    /**
     * Each presenter is created here, handed to `addModel` and kept in its field, so the callbacks
     * in `checkGuard` can reach the same instances later. Calling this twice would replace the
     * field references with new instances.
     */
    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.debug(tag, "onCreate")
        // `also` stores the instance in the field while `addModel` receives the same object.
        addModel(GuardianDialog().also { openGuardDialog = it })

        addModel(GuardianInvalidDialog().also { recallDialog = it })

        addModel(LiveGuardDialog().also { guardConfirmDialog = it })

        addModel(LiveModelViewGuardRechargeDialogV600().also { rechargeDialog = it })

        addModel(TipDialogPresenter().also { chargeDiamondDialog = it })
    }

    //充值钻石PromptDialog
    fun showChargeDiamondDialog() {
        LogUtil.debug(tag, "showChargeDiamondDialog")
        // The dialog needs a live context, so nothing is shown once the activity is gone.
        if (!ActivityUtils.isActivityAlive(param.context)) {
            return
        }

        // If `onCreateWithBundle` has not run, `chargeDiamondDialog` is null and the prompt is
        // skipped without an error.
        chargeDiamondDialog?.let {
            it.showDialog(param.context) {
                // The `!!` is reached only after the liveness check above has passed; the confirm
                // action opens `DiamondGoodsActivity` with the source key "live_diamond".
                DiamondGoodsActivity.showActivity(param.context!!, "live_diamond")
            }
        }
    }

    //钻石不足气泡
    private fun promptChargeDiamond() {
        // Single entry point used by both purchase methods when the server answers with state 501.
        showChargeDiamondDialog()
    }

    //消费提示弹框
    fun showConsumeRemindDialog(dialogBean: LiveDialogBean) {
        if (!ActivityUtils.isActivityAlive(param.context)) {
            return
        }
        // A new `LiveConsumeRemindDialog` is built on every call and no reference is kept, so an
        // earlier one is never reused or dismissed here.
        val liveTheSameStyle = param.context?.let {
            LiveConsumeRemindDialog(it)
        }
        liveTheSameStyle?.showDialog(dialogBean)
    }

    //<editor-fold desc="守护接口">
    //检查守护信息 根据返回Guard 状态次订购守护弹框
    fun checkGuard() {
        LogUtil.debug(tag, "checkGuard")
        val map = HashMap<String, String>()
        // With `cancelable` true the request carries `host_id`, `room_id` and a computed `isHost`.
        // Otherwise it sends only `host_id` and forces `isHost` to "0". Because `"" + null` yields
        // the string "null", a null `param.text` or `param.hint` is still sent as text.
        if (param.cancelable == true) {
            map["host_id"] = "" + param.text
            map["room_id"] = "" + param.hint
            // `isHost` is "1" only when `param.text` equals the cached `selfUserId()`. A missing
            // cached bean makes the comparison false, so the value becomes "0".
            map["isHost"] =
                    if ("" + param.text == LiveUserInfoCache.LiveParamHolder.getLiveParamBean()?.selfUserId()) "1" else "0"
        } else {
            map["host_id"] = "" + param.text
            map["isHost"] = "0"
        }
        // The response drives the whole dialog choice. Example: `cancelable` true, `flag` false
        // and `has_guardian` false opens `rechargeDialog` in mode `true` and buys through
        // `rechargeGuardGood` with `param.hint`. `cancelable` false always opens `rechargeDialog`
        // in mode `false` and buys through `guardRecharge` with `param.text`.
        ApiClient.getInstance().orCreateApiService.getGuardianListV600(map)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<LiveGuardianListV600>> {
                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    override fun onNext(t: BaseResponse<LiveGuardianListV600>) {
                        LogUtil.debug(tag, "checkGuard,onNext,t=$t")
                        // The response can arrive after the screen is closed; returning here
                        // avoids opening dialogs on a dead context.
                        if (!ActivityUtils.isActivityAlive(param.context)) {
                            return
                        }
                        // A state of 200 with null `data` falls through to the `else` branch and
                        // only shows a toast.
                        if (t.state == 200 && t.data != null) {
                            val guardInfo = t.data
                            guardInfo?.let {
                                // `onNegative` gets `guardian_numbers` on every successful
                                // response, before any branch picks a dialog.
                                param.onNegative?.invoke(it.guardian_numbers)
                                if (param.cancelable == true) {
                                    // This branch uses param.flag, which is separate from the
                                    // isHost value computed for the request map above; the two are
                                    // not tied together here.
                                    if (param.flag == true) {//主播查看自己
                                        // When a guardian exists, the renew/confirm dialog opens,
                                        // and its detail action chains into the invalid-guardian
                                        // list. Without one, `openGuardDialog` opens, and its
                                        // renew action leads to the same list.
                                        if (it.has_guardian == true) {
                                            //主播查看自己弹框：续费 - 续费按钮-主播查看自己 - 选中ItemClickable
                                            guardConfirmDialog?.showDialog(
                                                    param.context,
                                                    param.flag,
                                                    it,
                                                    onDetailCallback = {
                                                        recallDialog?.showDialog(
                                                                param.context,
                                                                param.flag,
                                                                it,
                                                                { item, position ->
                                                                    onRecallItemOperate(
                                                                            item,
                                                                            position
                                                                    )
                                                                },
                                                                {
                                                                    // The list's second callback passes `user_id`,
                                                                    // converted to a string, to `onPositive`.
                                                                    param.onPositive?.invoke("" + it.user_id)
                                                                }
                                                        )

                                                    },
                                                    null,
                                                    {
                                                        // The callback argument is converted to a string for
                                                        // `onPositive`, the same way as the explicit `p` and
                                                        // `position` callbacks below.
                                                        param.onPositive?.invoke("" + it)
                                                    },
                                                    { H5Activity.showActivity(param.context, it.question_mark_url, false) }
                                            )
                                        } else {
                                            // Positional callbacks here: renew opens the invalid
                                            // list, then the question-mark help page, then
                                            // `h5_url`, and finally the item selection forwarded
                                            // to `onPositive`.
                                            openGuardDialog?.show(
                                                    param.context, it, onRenewCallback = {
                                                recallDialog?.showDialog(
                                                        param.context,
                                                        param.flag,
                                                        it,
                                                        { item, position ->
                                                            onRecallItemOperate(
                                                                    item,
                                                                    position
                                                            )
                                                        },
                                                        {
                                                            // Same hand-off as in the `guardConfirmDialog`
                                                            // branch, so both paths report a reminded list entry
                                                            // identically.
                                                            param.onPositive?.invoke("" + it.user_id)
                                                        }
                                                )

                                            }, { H5Activity.showActivity(param.context, it.question_mark_url, false) }, {
                                                // Opens `h5_url` from the guardian info, unlike the
                                                // question-mark callback just before it, which uses
                                                // `question_mark_url`.
                                                H5Activity.showActivity(param.context, it.h5_url, false)

                                            }, { p ->
                                                param.onPositive?.invoke("" + p)
                                            }
                                            )
                                        }
                                    } else {//观众查看主播
                                        // In this branch no detail callback is passed (null), so
                                        // the invalid-guardian list cannot be reached from here.
                                        // Renewing goes straight to `rechargeDialog`.
                                        if (it.has_guardian == true) {
                                            //观众查看主播弹框：续费 - 续费按钮-观众查看主播 - 选中ItemClickable
                                            guardConfirmDialog?.showDialog(
                                                    param.context,
                                                    param.flag,
                                                    it,
                                                    null,
                                                    {
                                                        // The chosen level's `good_id` is bought against
                                                        // `param.hint` through `rechargeGuardGood`, the
                                                        // room-based order call.
                                                        rechargeDialog?.showDialog(param.context, it, true,
                                                                { guardLevel ->
                                                                    rechargeGuardGood("" + param.hint, "" + guardLevel.good_id, {
                                                                        // Runs only when the purchase returns 200 without an
                                                                        // "interrupt" dialog. On 501 or any error the
                                                                        // recharge dialog stays open.
                                                                        rechargeDialog?.dismissDialog()
                                                                    })
                                                                }, {
                                                            //什么是房间守护
                                                            H5Activity.showActivity(param.context, it.question_mark_url, false)
                                                        }, { privilege ->
                                                            //守护特权介绍
                                                            H5Activity.showActivity(param.context, privilege.h5_url, false)
                                                        }, { position ->
                                                            param.onPositive?.invoke("" + position)
                                                        })
                                                    },
                                                    { position: Int ->
                                                        param.onPositive?.invoke("" + position)
                                                    },
                                                    {
                                                        // The help page opens from the confirm dialog itself
                                                        // as well as from inside the recharge dialog.
                                                        H5Activity.showActivity(param.context, it.question_mark_url, false)
                                                    })
                                        } else {
                                            //观众查看主播弹框：开通 - 开通按钮-观众查看主播 - 选中ItemClickable
                                            rechargeDialog?.showDialog(param.context, it, true,
                                                    { guardLevel ->
                                                        rechargeGuardGood("" + param.hint, "" + guardLevel.good_id,{
                                                            // Same dismissal rule as the renew path: the dialog
                                                            // closes only after a successful, non-interrupted
                                                            // order.
                                                            rechargeDialog?.dismissDialog()
                                                        })
                                                    }, {
                                                //什么是房间守护
                                                H5Activity.showActivity(param.context, it.question_mark_url, false)
                                            }, { it ->
                                                //守护特权介绍
                                                H5Activity.showActivity(param.context, it.h5_url, false)
                                            }, { position ->
                                                param.onPositive?.invoke("" + position)
                                            })
                                        }
                                    }
                                } else {
                                    //主播 -  点击头像（观众、主播）
                                    rechargeDialog?.showDialog(param.context, it, false, { li ->
                                        guardRecharge("" + param.text, "" + li.good_id,{
                                            // This path uses `guardRecharge` with `param.text` as
                                            // host id, and passes null as the last callback, so
                                            // item selection reaches no `onPositive` here.
                                            rechargeDialog?.dismissDialog()
                                        })
                                    }, {
                                        //什么是房间守护
                                        H5Activity.showActivity(
                                                param.context,
                                                it.question_mark_url,
                                                false
                                        )
                                    }, { it ->
                                        //守护特权介绍
                                        H5Activity.showActivity(param.context, it.h5_url, false)
                                    }, null)
                                }
                            }
                        } else {
                            // A missing server message falls back to the generic "server error"
                            // text.
                            val errMsg = t.msg
                            ToastUtils2.showShortToast(errMsg ?: "server error")
                        }
                    }

                    // Any transport or parsing failure only shows a toast; no dialog is opened and
                    // `onNegative` is not called.
                    override fun onError(e: Throwable) {
                        ToastUtils2.showShortToast("server error")
                    }

                    // Nothing to release here; the `Disposable` was already handed to
                    // `addSubscribe`.
                    override fun onComplete() {
                    }

                })
    }

    /**
     * Buys a guard level identified by host id; `callback` runs only after a successful result
     * that is not interrupted.
     */
    fun guardRecharge(hostId: String?, goodId: String?,callback: (()  -> Unit)?) {//充值守护
        LogUtil.debug(tag, "guardRecharge,hostId=$hostId,goodId=$goodId")
        if (!ActivityUtils.isActivityAlive(param.context)) {
            return
        }

        // A logged-out user gets `onDismiss` and no request is made.
        if (!ServerHandler.isLoggedIn()) {
            param.onDismiss?.invoke()
            return
        }

        ApiClient.getInstance().orCreateApiService.rechargeGuard(hostId, goodId)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<ResponseErrorMsg>> {
                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    override fun onNext(t: BaseResponse<ResponseErrorMsg>) {
                        LogUtil.debug(tag, "checkGuard,onNext,t=$t")
                        if (!ActivityUtils.isActivityAlive(param.context)) {
                            return
                        }
                        when {
                            // State 501 leads to the diamond prompt, and the callback is not
                            // invoked, so the caller's dialog stays as it is.
                            t.state == 501 -> promptChargeDiamond()
                            t.state == 200 -> {
                                // A success message is shown only when it is non-empty; a blank
                                // one is not toasted.
                                if (ValidationUtils.isStringNotEmpty(t.msg)) {
                                    ToastUtils2.showShortToast(t.msg)
                                }
                                // If the result carries a consume-remind dialog, it is shown
                                // first. Example: state 200 with dialog type "interrupt" shows the
                                // reminder and returns, so the recharge dialog is not dismissed.
                                // Any other type shows the reminder and then runs the callback.
                                if (t.data?.dialog != null) {
                                    // This path builds the dialog directly with `param.context!!`,
                                    // relying on the liveness check in `onNext`. It does not go
                                    // through `showConsumeRemindDialog`.
                                    val consumeRemindDialog = LiveConsumeRemindDialog(
                                            param.context!!
                                    )
                                    consumeRemindDialog.showDialog(t.data?.dialog)

                                    if ("interrupt" == t.data?.dialog?.type) return
                                }

                                // Reached on 200 with no dialog, or with a dialog whose type is
                                // not "interrupt".
                                callback?.invoke()

                            }
                            else -> {
                                val errMsg = t.msg
                                // Any state other than 200 or 501 shows the server message or
                                // "server error".
                                ToastUtils2.showShortToast(errMsg ?: "server error")
                            }
                        }
                    }

                    // Failures show the generic toast without logging, unlike `rechargeGuardGood`.
                    override fun onError(e: Throwable) {
                        ToastUtils2.showShortToast("server error")
                    }

                    override fun onComplete() {
                    }

                })
    }

    /**
     * Order call keyed by room id; its success, 501 and interrupt handling matches
     * `guardRecharge`.
     */
    fun rechargeGuardGood(roomId: String, goodId: String,callback: (()  -> Unit)?) {//充值守护 新，下单接口
        LogUtil.debug(tag, "rechargeGuardGoodOld,roomId=$roomId,goodId=$goodId")
        if (!ActivityUtils.isActivityAlive(param.context)) {
            return
        }

        // Same login gate as `guardRecharge`: `onDismiss` runs and no order is placed.
        if (!ServerHandler.isLoggedIn()) {
            param.onDismiss?.invoke()
            return
        }

        ApiClient.getInstance().orCreateApiService.rechargeGuardGood(roomId, goodId)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<ResponseErrorMsg>> {
                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    override fun onNext(data: BaseResponse<ResponseErrorMsg>) {
                        LogUtil.debug(
                                tag,
                                "rechargeGuardGood,RequestManager,rechargeGuardGood,onNext,data=$data,roomId=$roomId,goodId=$goodId"
                        )
                        if (!ActivityUtils.isActivityAlive(param.context)) {
                            return
                        }
                        when {
                            // 501 opens the diamond prompt and leaves the callback unrun.
                            data.state == 501 -> promptChargeDiamond()
                            data.state == 200 -> {

                                if (ValidationUtils.isStringNotEmpty(data.msg)) {
                                    ToastUtils2.showShortToast(data.msg)
                                }
                                // The dialog is read once more after the null check, and `!!`
                                // asserts the same non-null value. `showConsumeRemindDialog`
                                // checks activity liveness again before building the dialog.
                                if (data.data?.dialog != null) {
                                    val dialog = data.data?.dialog
                                    showConsumeRemindDialog(dialog!!)

                                    // An "interrupt" dialog stops here, so `callback` is skipped
                                    // and the recharge dialog remains open.
                                    if ("interrupt" == dialog.type) return
                                }

                                // Success path; callers pass a lambda that dismisses
                                // `rechargeDialog`.
                                callback?.invoke()

                            }
                            else -> {
                                val errMsg = data.msg
                                ToastUtils2.showShortToast(errMsg ?: "server error")
                            }
                        }
                    }


                    // Logs the throwable and the room and good ids before showing the generic
                    // toast.
                    override fun onError(e: Throwable) {
                        LogUtil.error(e)
                        LogUtil.debug(
                                tag,
                                "rechargeGuardGood,RequestManager,rechargeGuardGood,onError,error=${e.message},roomId=$roomId,goodId=$goodId"
                        )
                        ToastUtils2.showShortToast("server error")
                    }

                    // Logging only; no state changes on completion.
                    override fun onComplete() {
                        LogUtil.debug(
                                tag,
                                "rechargeGuardGood,RequestManager,rechargeGuardGood,onComplete,roomId=$roomId,goodId=$goodId"
                        )
                    }
                })
    }

    //续费弹框被邀请人Item主播点击
    fun onRecallItemOperate(item: LiveGuardGuardianBean, position: Int) {
        // Entry point for a tap on a lapsed guardian in the invalid-guardian list. The item and
        // its position are passed on so the row can be refreshed afterwards.
        LogUtil.debug(tag, "onRecallItemOperate,item=$item,position=$position")
        if (!ActivityUtils.isActivityAlive(param.context)) {
            return
        }
        // `already_notify` is the only check: when true the request is skipped and a toast says a
        // reminder is allowed once a day. When false a request is sent.
        if (item.already_notify == true) {
            ToastUtils2.showShortToast("一天只能提醒一次哦！")
        } else {
            // On success the flag is set on the same item object and `updateInvalidListData`
            // redraws that position. Example: tapping one row twice after a successful reminder
            // sends one request, and the second tap only shows the toast.
            remindGuardUser("" + item.user_id, {
                item.already_notify = true
                recallDialog?.updateInvalidListData(
                        item, position
                )
            })
        }
    }

    /**
     * Sends a renewal reminder for `userId`; unlike the purchase methods there is no login check
     * before the request.
     */
    fun remindGuardUser(userId: String?, callback: (()  -> Unit)?) {//提醒续费
        LogUtil.debug(tag, "rechargeGuardGoodOld,userId=$userId")
        if (!ActivityUtils.isActivityAlive(param.context)) {
            return
        }
        // The body is typed `Any` and never read; only `state` and `msg` matter.
        ApiClient.getInstance().orCreateApiService.notifyGuardian(userId)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<Any>> {
                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    override fun onNext(t: BaseResponse<Any>) {
                        if (!ActivityUtils.isActivityAlive(param.context)) {
                            return
                        }
                        // On 200 the callback runs before the toast, which shows the server
                        // message or a default success text.
                        if (t.state == 200) {
                            callback?.invoke()
                            ToastUtils2.showShortToast(t.msg ?: "通知成功")
                        } else {
                            // Non-200 results leave the item's `already_notify` unchanged because
                            // the callback is skipped.
                            val errMsg = t.msg
                            ToastUtils2.showShortToast(errMsg ?: "server error")
                        }
                    }

                    override fun onComplete() {
                    }

                    // Logs the throwable and shows the generic toast; the callback is not called,
                    // so the row stays unmarked.
                    override fun onError(e: Throwable) {
                        LogUtil.error(e)
                        ToastUtils2.showShortToast("server error")
                    }
                })
    }

    //</editor-fold>
}
