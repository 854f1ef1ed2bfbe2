/*
 * Drives the "send red package" dialog of a live room. Creation builds two selector view models
 * and requests pre-create data (the option lists and a help image URL) for the room. showDialog
 * then inflates the dialog, binds its views and wires click handlers. Each selector hands back a
 * choice that is stored in selectedMoney or selectedCount and shown in the dialog; a send button
 * checks that both are set and posts a create request. The sending flag blocks a second post until
 * that request answers or fails, and dismissing or cancelling the dialog clears both selections.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import analytics2.StatUtil

import app.base.mvp.BaseViewModel
import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.live_trtc.bean.LiveItemRedBagCount
import cn.galvivo.modules.live_trtc.bean.LiveItemRedBagMoney
import cn.galvivo.modules.live_trtc.bean.LiveRedBagCreateBody
import cn.galvivo.modules.live_trtc.bean.LiveRedBagCreateRequest
import cn.galvivo.modules.live_trtc.bean.LiveRedBagPreBodyResponse
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.dialog.LiveConsumeRemindDialog
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.util.EmptyCheckUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import api.ApiClient

class LiveModelViewRedPackageSend : BaseViewModel {

    /**
     * activity and roomID may be null; roomID is passed unchanged to both the pre-create and the
     * create request.
     */
    constructor(activity: Activity?, roomID: String?) {
        this.activity = activity
        this.roomID = roomID
    }

    /**
     * The selectors are built before the pre-create request starts; its answer arrives
     * asynchronously, so until it does preBodyResponse is null and the selectors are handed null
     * option lists.
     */
    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.debug(logTag, "onCreate")
        diamondNumSelector = LiveModelViewRedPackageSelectDiamondNum(activity)
        diamondNumSelector!!.onCreate()
        packageNumSelector = LiveModelViewRedPackageSelectPackageNum(activity)
        packageNumSelector!!.onCreate()
        requestPreCreate()
    }

    /**
     * The dialog is dismissed before the selectors are destroyed and set to null, so any later
     * selector click reaches them through ?. and does nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug(logTag, "onDestroy")
        dismissDialog()
        diamondNumSelector?.onDestroy()
        diamondNumSelector = null
        packageNumSelector?.onDestroy()
        packageNumSelector = null
    }

    override fun initView() {
        LogUtil.debug(logTag, "initView")
        // Inflated with no parent; showHideHelpView attaches it to the dialog layout only when
        // help is requested.
        helpView = activity?.layoutInflater?.inflate(R.layout.rc_layer_red_package_kind_detail, null)
    }

    val logTag = LiveModelViewRedPackageSend::class.java.simpleName

    val activity: Activity?
    private val roomID: String?

    private var diamondSelectView: View? = null
    private var packageSelectView: View? = null
    private var sendKindOneView: View? = null
    private var sendKindTwoView: View? = null
    private var diamondNumSelector: LiveModelViewRedPackageSelectDiamondNum? = null
    private var packageNumSelector: LiveModelViewRedPackageSelectPackageNum? = null
    /**
     * Set when a create request is posted and cleared in its onNext or onError, so repeated taps
     * on a send button post only once.
     */
    private var sending = false

    /**
     * Returns early if the activity is null, destroyed or finishing, or if a dialog is already
     * showing. Otherwise a fresh Dialog and view tree are built, replacing every view reference
     * held from an earlier dialog, which is why initDialogViews must run before
     * setDialogViewListeners.
     */
    fun showDialog() {
        LogUtil.debug(logTag, "showDialog")
        // 检查
        if (isActivityGone) {
            return
        }
        if (isDialogShowing(dialog)) {
            return
        }
        dialog = Dialog(activity!!)
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.rc_layer_red_package, null)
        dialog?.setContentView(view)
        dialogView = view
        initDialogViews()
        setDialogViewListeners()
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        // Cancelling by the back key or an outside touch clears the selections, so the next dialog
        // starts with nothing chosen.
        dialog?.setOnCancelListener {
            selectedMoney = null
            selectedCount = null
        }

        val dialogLayout = dialog?.window
        val layoutParams = dialogLayout?.attributes
        // The fixed 295 x 406 dp size is converted to pixels for the current screen density; the
        // transparent window background leaves only the inflated layout visible.
        layoutParams?.width = ScreenUtil.dpToPx(activity, 295F)
        layoutParams?.height = ScreenUtil.dpToPx(activity, 406F)
        dialogLayout?.attributes = layoutParams
        dialogLayout?.setBackgroundDrawableResource(R.color.transparent)

        dialog?.show()
    }

    fun dismissDialog() {
        LogUtil.debug(logTag, "dismissDialog")
        // The dialog reference is set to null only when it was showing; the selections are cleared
        // in every case.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
        selectedMoney = null
        selectedCount = null
    }

    private var dialog: Dialog? = null
    private var dialogView: View? = null
    private var helpView: View? = null
    private var helpCloseView: View? = null
    private var helpImageView: ImageView? = null
    private var preBodyResponse: LiveRedBagPreBodyResponse? = null
    private var selectedMoney: LiveItemRedBagMoney? = null
    private var selectedCount: LiveItemRedBagCount? = null

    // — dialogView —
    private var contentView: View? = null
    private var helpButton: View? = null
    private var closeButton: View? = null
    private var diamondPlaceholder: TextView? = null
    private var diamondLabel: TextView? = null
    private var diamondAmountText: TextView? = null
    private var packagePlaceholder: TextView? = null
    private var packageAmountText: TextView? = null
    private var packageLabel: TextView? = null
    private var hintText: TextView? = null

    /**
     * On a 200 state with data the body is stored for later clicks. Any other answer or an error
     * only shows a toast and leaves preBodyResponse as it was, which is null if no earlier call
     * succeeded. The disposable is registered through addSubscribe.
     */
    fun requestPreCreate() {
        LogUtil.debug(logTag, "getRedPackagePreCreate")
        ApiClient.getInstance().orCreateApiService
                .getRedPackagePreCreate(roomID)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<LiveRedBagPreBodyResponse>> {
                    override fun onSubscribe(disposable: Disposable) {
                        addSubscribe(disposable)
                        LogUtil.debug(logTag, "onSubscribe")
                    }

                    override fun onNext(response: BaseResponse<LiveRedBagPreBodyResponse>) {
                        LogUtil.debug(logTag, "onNext")
                        if (response.state != 200 || response.data == null) {
                            ToastUtils2.showShortToast(response.msg ?: "server error")
                            return
                        }
                        preBodyResponse = response.data!!
                    }

                    override fun onError(throwable: Throwable) {
                        LogUtil.debug(logTag, "onError")
                        ToastUtils2.showShortToast("server error")
                    }

                    override fun onComplete() {
                        LogUtil.debug(logTag, "onComplete")
                    }
                })
    }

    fun showHideHelpView(show: Boolean) {
        LogUtil.debug(logTag, "showHideHelpView,show=$show")
        val view = dialogView
        // The help page is added into dialogView itself, so nothing happens unless the dialog
        // layout is a ViewGroup.
        if (view == null || view !is ViewGroup) {
            return
        }
        if (show) {
            // 显示帮助，隐藏主内容
            (helpView?.parent as? ViewGroup)?.removeView(helpView)
            view.addView(helpView, contentView?.layoutParams)
            contentView?.visibility = View.GONE
            // 帮助页关闭按钮
            helpCloseView = helpView?.findViewById(R.id.rc_layer_red_package_help_close)
            helpCloseView?.setOnClickListener {
                onHelpCloseClick(it)
            }
            // 显示详情图
            helpImageView = helpView?.findViewById(R.id.rc_layer_red_package_help)
            // help_url is read at the moment help is opened, so it is null until the pre-create
            // request has succeeded.
            if (helpImageView != null) {
                ImageLoader.loadImageWithDefaults(
                    MyApplication.getAppContext(),
                    preBodyResponse?.help_url,
                    0,
                    helpImageView
                )
            }
        } else {
            // 移除帮助
            view.removeView(helpView)
            contentView?.visibility = View.VISIBLE
        }
    }

    fun initDialogViews() {
        LogUtil.debug(logTag, "initDialogViews")
        // Uses dialogView as set by showDialog; with no dialog yet, every view field keeps its
        // earlier value.
        val view = dialogView ?: return
        // views
        contentView = view.findViewById(R.id.rc_layer_red_package_content)
        helpButton = view.findViewById(R.id.rc_layer_red_package_help)
        closeButton = view.findViewById(R.id.rc_layer_red_package_close)
        diamondPlaceholder = view.findViewById(R.id.rc_layer_red_package_s1)
        diamondLabel = view.findViewById(R.id.rc_layer_red_package_s2)
        diamondAmountText = view.findViewById(R.id.rc_layer_red_package_diamond_text)
        packagePlaceholder = view.findViewById(R.id.rc_layer_red_package_count_placeholder)
        packageAmountText = view.findViewById(R.id.rc_layer_red_package_count_text)
        packageLabel = view.findViewById(R.id.rc_layer_red_package_s3)
        hintText = view.findViewById(R.id.rc_layer_red_package_hint)
        diamondSelectView = view.findViewById(R.id.rc_layer_diamond_number)
        packageSelectView = view.findViewById(R.id.rc_layer_package_number)
        sendKindOneView = view.findViewById(R.id.rc_layer_red_package_send_personal)
        sendKindTwoView = view.findViewById(R.id.rc_layer_red_package_send_lottery)
    }

    fun setDialogViewListeners() {
        LogUtil.debug(logTag, "setDialogViews")
        // Every listener is attached through ?., so an id missing from the layout leaves that
        // control without a handler.
        helpButton?.setOnClickListener { view ->
            onHelpClick(view)
        }
        closeButton?.setOnClickListener { view ->
            onCloseClick(view)
        }
        diamondSelectView?.setOnClickListener { view ->
            onDiamondSelectClick(view)
        }
        packageSelectView?.setOnClickListener { view ->
            onPackageSelectClick(view)
        }
        sendKindOneView?.setOnClickListener { view ->
            onSendKindOneClick(view)
        }
        sendKindTwoView?.setOnClickListener { view ->
            onSendKindTwoClick(view)
        }
    }

    private fun onHelpClick(view: View) {
        showHideHelpView(true)
        StatUtil.onEvent(53206001)
    }

    private fun onCloseClick(view: View) {
        dismissDialog()
        StatUtil.onEvent(53206002)
    }

    private fun onDiamondSelectClick(view: View) {
        // The selector gets the amount list from the pre-create body. Its callback stores the
        // choice, shows the label and chosen total, and hides the placeholder text.
        diamondNumSelector?.showDialog(preBodyResponse?.total_list
                , { money ->
            // 更新UI
            selectedMoney = money
            diamondLabel?.visibility = View.VISIBLE
            diamondAmountText?.visibility = View.VISIBLE
            diamondAmountText?.text = selectedMoney?.total
            diamondPlaceholder?.visibility = View.GONE
        })
    }

    private fun onPackageSelectClick(view: View) {
        // Same flow as the amount selector, using num_list and showing the chosen count.
        packageNumSelector?.showDialog(preBodyResponse?.num_list
                , { count ->
            // 更新UI
            selectedCount = count
            packageLabel?.visibility = View.VISIBLE
            packageAmountText?.visibility = View.VISIBLE
            packageAmountText?.text = selectedCount?.num
            packagePlaceholder?.visibility = View.GONE
        })
    }

    /**
     * The personal-send view requests kind 1 and the lottery view kind 2. The stat event is logged
     * even when prepareSend rejects the tap. If liveParam is null, string concatenation stores the
     * text "null" as userid.
     */
    private fun onSendKindOneClick(view: View) {
        prepareSend(1)
        val map = mutableMapOf<String, String>()
        map["userid"] = "" + (LiveUserInfoCache.liveParam?.selfUserId())
        StatUtil.onEvent(53206003, map)
    }

    private fun onSendKindTwoClick(view: View) {
        prepareSend(2)
        val map = mutableMapOf<String, String>()
        map["userid"] = "" + (LiveUserInfoCache.liveParam?.selfUserId())
        StatUtil.onEvent(53206004, map)
    }

    private fun onHelpCloseClick(view: View) {
        showHideHelpView(false)
    }

    val isActivityGone: Boolean
        get() = !(activity != null && !activity.isDestroyed && !activity.isFinishing)

    /**
     * Both an amount and a count must be chosen, otherwise a toast asks for the missing one and
     * nothing is sent; the chosen total and num strings are passed on unparsed.
     */
    fun prepareSend(kind: Int?) {
        LogUtil.debug(logTag, "sendRedPackage,kind=$kind")

        if (selectedMoney == null) {
            ToastUtils2.showShortToast("请选择钻石数")
            return
        }
        if (selectedCount == null) {
            ToastUtils2.showShortToast("请选择红包数")
            return
        }
        sendRedPackage(selectedMoney?.total, selectedCount?.num, kind)
    }

    fun sendRedPackage(totalStr: String?, numberStr: String?, redPackageKind: Int?) {
        LogUtil.debug(logTag, "sendRedPackage")
        if (sending) {
            return
        }
        sending = true
        // post
        val param = LiveRedBagCreateRequest()
        param.kind = redPackageKind
        // A null string becomes "0" and parses to 0, a non-numeric string throws
        // NumberFormatException and also gives 0, and "100" gives 100.
        param.total = try {
            Integer.parseInt(totalStr ?: "0")
        } catch (e: Exception) {
            0
        }
        param.num = try {
            Integer.parseInt(numberStr ?: "0")
        } catch (e: Exception) {
            0
        }
        ApiClient.getInstance().orCreateApiService
                .createRedPackage(roomID, param)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<LiveRedBagCreateBody>> {
                    override fun onSubscribe(disposable: Disposable) {
                        LogUtil.debug(logTag, "sendRedPackage,onSubscribe")
                        addSubscribe(disposable)
                    }

                    override fun onNext(response: BaseResponse<LiveRedBagCreateBody>) {
                        LogUtil.debug(logTag, "sendRedPackage,onNext")
                        sending = false
                        // sending was already cleared above, so every branch below leaves the user
                        // free to send again.
                        when (response.state) {
                            200 -> {
                                if (EmptyCheckUtil.isStringNotEmpty(response.msg)) {
                                    ToastUtils2.showShortToast(response.msg)
                                }
                                // When the server attaches a dialog, a consume-remind dialog is
                                // shown. With type "interrupt" the send dialog stays open with its
                                // selections kept; any other type falls through to dismissal like
                                // a plain success.
                                if (response.data?.dialog != null) {
                                    LiveConsumeRemindDialog(activity!!).showDialog(response.data?.dialog)
                                    if ("interrupt".equals(response.data?.dialog?.type)) {
                                        return
                                    }
                                }
                                dismissDialog()
                                return
                            }
                            // This state triggers the recharge prompt, whose message says the
                            // balance is too low and asks whether to recharge.
                            401001 -> {
                                dismissDialog()
                                showRechargeDialog()
                                return
                            }
                            else -> {
                                // Any other state closes the send dialog and shows the server
                                // message, or "server error" when the message is null.
                                val message = response.msg ?: "server error"
                                dismissDialog()
                                ToastUtils2.showShortToast(message)
                                return
                            }
                        }
                    }

                    // A failed request also closes the dialog; the flag is cleared so a later send
                    // can post again.
                    override fun onError(throwable: Throwable) {
                        LogUtil.debug(logTag, "sendRedPackage,onError")
                        dismissDialog()
                        ToastUtils2.showShortToast("server error")
                        sending = false
                    }

                    override fun onComplete() {
                        LogUtil.debug(logTag, "sendRedPackage,onComplete")
                    }
                })
    }

    /**
     * Shows a non-cancelable prompt that can only be closed by its buttons. Confirm opens
     * DiamondGoodsActivity with the string "sendredbag", and cancel runs no code of its own;
     * nothing is shown if the activity is gone.
     */
    private fun showRechargeDialog() {
        // 检查
        if (isActivityGone) {
            return
        }
        val dialog = CommonDialog(activity)
        dialog.setMessage("当前余额不足，是否去充值")
        dialog.setTitle(MyApplication.getToString(R.string.hint))
        dialog.setCancelText(MyApplication.getToString(R.string.cancel))
        dialog.setConfirmText(MyApplication.getToString(R.string.goto_recharge))
        dialog.setCancelable(false)
        dialog.setListener(object : CommonDialog.ActionListener {
            override fun onConfirm() {
                DiamondGoodsActivity.showActivity(activity!!, "sendredbag")
            }

            override fun onCancel() {

            }
        })
        dialog.show()
    }
}
