/*
 * Shows a live room's discount lottery result as a full-screen dialog: a single row of selectable
 * gifts, an info line for the selected one, and an action button. newInstance packs a room id and
 * a draw flag into the arguments. In draw mode the dialog binds data passed earlier through
 * setGiftData; otherwise loadGiftDraw fetches it. bindGiftData sizes the containers by kind and
 * wires selection. The action button then either sends the selected gift through exchangeGift or
 * jumps to the data's route. Rx subscriptions share one CompositeDisposable, released in onDestroy
 * together with the EventBus registration, and a RechargeSuccessEvent closes the dialog.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import api.ApiClient
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.SendGiftRes
import cn.galvivo.bean.eventbus.RechargeSuccessEvent
import cn.galvivo.modules.live_trtc.bean.LiveDiscountGiftDrawBean
import cn.galvivo.modules.live_trtc.bean.LiveDiscountGiftDrawItemBean
import cn.galvivo.modules.live_trtc.ui.adapter.LiveLotteryResultGridViewAdapter
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.R
import io.reactivex.Observer
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveDiscountLotteryResultDialog : DialogFragment() {

    companion object {
        /**
         * The keys written here are the ones the lazy roomId and isDraw read back. The room id is
         * later sent with every exchangeGift request.
         */
        fun newInstance(
            roomId: Int,
            isDraw: Boolean
        ): LiveDiscountLotteryResultDialog {
            val dialog = LiveDiscountLotteryResultDialog()
            val bundle = Bundle()
            bundle.putInt("room_id", roomId)
            bundle.putBoolean("is_draw", isDraw)
            dialog.arguments = bundle
            return dialog
        }
    }


    /**
     * Created on first use by addDisposable and shared by both network requests, so onDestroy can
     * cancel whichever is still running.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Read only in onViewCreated in draw mode, so setGiftData must be called before the view is
     * created; otherwise nothing is bound and the views stay empty.
     */
    private var giftData: LiveDiscountGiftDrawBean? = null
    /**
     * Index into the bound gift list that the action button acts on. It starts at 0 to match the
     * first gift that bindGiftData marks selected, and only item clicks change it.
     */
    private var selectedIndex = 0
    private var closeView: ImageView? = null
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var infoView: TextView? = null
    private var contentContainer: ConstraintLayout? = null
    private var infoContainer: View? = null
    private var bottomContainer: ConstraintLayout? = null
    private var actionButton: FrameLayout? = null
    private var touchOverlay: View? = null


    private val tag = "LiveDiscountLotteryResultDialog"
    /**
     * Blocks a second exchange while one is in flight. It is set back to true on the login
     * redirect, on success and on error.
     */
    private var canSubmit = true

    /**
     * Falls back to 0 when the dialog was created without arguments; isDraw likewise falls back to
     * false.
     */
    private val roomId by lazy {
        arguments?.getInt("room_id") ?: 0
    }

    private val isDraw by lazy {
        arguments?.getBoolean("is_draw") ?: false
    }

    @SuppressLint("AutoDispose")
    fun exchangeGift(bean: LiveDiscountGiftDrawItemBean) {
        if (!canSubmit) return
        canSubmit = false
        // A logged-out user is sent to the login screen, and the guard is released at once so the
        // button works again on return.
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(activity, false, false)
            canSubmit = true
            return
        }
        // Runs only when logged in; canSubmit is reset by its result.
        ApiClient.getInstance().orCreateApiService.sendGift(roomId, bean.id.toString() + "", "live", 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<SendGiftRes>> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onSuccess(t: BaseResponse<SendGiftRes>) {
                    canSubmit = true
                    // On state 200 the server message is toasted when present, then a remind
                    // dialog is shown if the response carries one.
                    if (t.state == 200) {
                        if (ValidationUtils.isNotEmpty(t.msg)) {
                            ToastUtils2.showShortToast(t.msg)
                        }
                        val dialogBean = t.data?.dialog
                        dialogBean?.let {
                            LiveConsumeRemindDialog(requireContext()).showDialog(dialogBean)
                            // A remind dialog of type "interrupt" leaves this dialog open. Any
                            // other type, or no remind dialog at all, falls through to dismiss.
                            if ("interrupt" == dialogBean.type) {
                                return
                            }
                        }
                        dismiss()
                    } else if (t.state == 401001) {
                        showRechargeDialog()
                    } else {
                        if (!TextUtils.isEmpty(t.data?.error_msg)) {
                            ToastUtils2.showShortToast(t.data?.error_msg)
                        }
                    }

                }

                // A network failure only re-enables the button; no message is shown and the dialog
                // stays open.
                override fun onError(e: Throwable) {
                    canSubmit = true
                }
            })

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only before the dialog is built, which is why it runs here rather
        // than in onViewCreated.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131559060, container, false)

    }

    override fun onDestroy() {
        super.onDestroy()
        releaseDisposables()
        // Pairs with the register call in onViewCreated, so rechargeSuccess stops receiving events
        // once the fragment is destroyed.
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.CENTER_VERTICAL)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(2131100648)))
        dialog?.window?.setWindowAnimations(2131951902)
        // Touches outside the content do not close the dialog; the close icon, a result path or a
        // recharge event does.
        dialog?.setCanceledOnTouchOutside(false)
        closeView = view.findViewById(R.id.iv_close)
        titleView = view.findViewById(2131369218)
        recyclerView = view.findViewById(R.id.recycler_view)
        infoView = view.findViewById(2131369654)
        contentContainer = view.findViewById(2131362608)
        infoContainer = view.findViewById(2131370701)
        bottomContainer = view.findViewById(2131362665)
        actionButton = view.findViewById(2131363248)
        touchOverlay = view.findViewById(2131367926)
        closeView?.setOnClickListener {
            dismiss()
        }
        EventBus.getDefault().register(this)
        // Draw mode shows the data handed in by the caller, while the other mode asks the server
        // for the draw result.
        if (isDrawMode()) {
            giftData?.let {
                bindGiftData(it)
            }
        } else {
            loadGiftDraw()
        }
    }

    //充值钻石的弹窗
    fun showRechargeDialog() {
        // The prompt cannot be cancelled, and its cancel button does nothing. Confirm opens
        // DiamondGoodsActivity with the source "live_diamond", but only while a context is still
        // attached.
        val commonDialog = CommonDialog(context)
        commonDialog.setMessage(MyApplication.getToString(2131886436))
        commonDialog.setTitle(MyApplication.getToString(2131888527))
        commonDialog.setCancelText(MyApplication.getToString(2131886412))
        commonDialog.setConfirmText(MyApplication.getToString(2131886566))
        commonDialog.setCancelable(false)
        commonDialog.setListener(object : CommonDialog.ActionListener {
            override fun onCancel() {}

            override fun onConfirm() {
                context?.let { DiamondGoodsActivity.showActivity(it, "live_diamond") }
            }
        })
        commonDialog.show()
    }

    /**
     * Any RechargeSuccessEvent posted while this dialog is registered closes it on the main
     * thread, for example after the user recharged from the prompt above.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun rechargeSuccess(rechargeSuccessEvent: RechargeSuccessEvent) {
        dismiss()
    }

    fun setGiftData(data: LiveDiscountGiftDrawBean) {
        this.giftData = data
    }


    fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    fun releaseDisposables() {
        // The same composite is kept after dispose, so any disposable added later is disposed
        // immediately by RxJava.
        disposables?.run {
            dispose()
            clear()
        }
    }

    @SuppressLint("AutoDispose")
    fun loadGiftDraw() {

        // The subscription is tracked through addDisposable so that onDestroy cancels it if the
        // dialog closes first.
        ApiClient.getInstance().orCreateApiService.getDiscountGiftDrawResult()
            .compose(RxSchedulers.ioToMainTransformer<BaseResponse<LiveDiscountGiftDrawBean>>())
            .subscribe(object : Observer<BaseResponse<LiveDiscountGiftDrawBean>> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(response: BaseResponse<LiveDiscountGiftDrawBean>) {
                    // A non-200 state or missing data shows the server message and closes the
                    // dialog; a network error is logged, shown and also closes the dialog.
                    if (response.state == 200 && response.data != null) {
                        val data = response.data
                        bindGiftData(data)
                    } else {
                        ToastUtils2.showShortToast(response.msg)
                        dismiss()
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtil.e(e)
                    ToastUtils2.showShortToast(MyApplication.getToString(R.string.operation_failed_network_error))
                    dismiss()
                }

                override fun onComplete() {

                }
            })
    }

    fun isDrawMode(): Boolean {
        return isDraw
    }

    @SuppressLint("NotifyDataSetChanged")
    fun bindGiftData(data: LiveDiscountGiftDrawBean) {
        val gifts = data.gifts
        if (ValidationUtils.isEmpty(gifts)) {
            ToastUtils2.showShortToast("数据为空")
            dismiss()
            return
        }
        titleView?.text = data.button_name
        // Marking the first gift keeps the flags in step with selectedIndex, which starts at 0.
        gifts!![0].isSelected = true
        // The span count equals the gift count, so all gifts sit in one row; for example, 3 gifts
        // give 3 columns.
        recyclerView?.layoutManager = StaggeredGridLayoutManager(gifts.size, StaggeredGridLayoutManager.VERTICAL)
        val adapter = LiveLotteryResultGridViewAdapter(gifts, data.kind)
        recyclerView?.adapter = adapter
        adapter.addChildClickViewIds(R.id.root_view)
        infoView?.text = gifts[0].info
        // The existing params are edited in place and assigned back below so each view requests a
        // new layout.
        val contentLp = contentContainer?.layoutParams
        val infoLp = infoContainer?.layoutParams
        val bottomLp = bottomContainer?.layoutParams
        val recyclerViewLp = recyclerView?.layoutParams as ViewGroup.MarginLayoutParams
        // The coupon layout is the discount layout shrunk by 38dp in every value (512 to 474, 175
        // to 137, 349 to 311, margin 82 to 44), matching the hidden info text. Any other kind
        // keeps the layout's default sizes and visibility.
        if (TextUtils.equals(data.kind, "discount_gift")) {
            infoView?.visibility = View.VISIBLE
            contentLp?.height = AppUtil.dp2px(512f)
            infoLp?.height = AppUtil.dp2px(175f)
            bottomLp?.height = AppUtil.dp2px(349f)
            recyclerViewLp.topMargin = AppUtil.dp2px(82f)
        } else if (TextUtils.equals(data.kind, "coupon")) {
            infoView?.visibility = View.GONE
            contentLp?.height = AppUtil.dp2px(474f)
            infoLp?.height = AppUtil.dp2px(137f)
            bottomLp?.height = AppUtil.dp2px(311f)
            recyclerViewLp.topMargin = AppUtil.dp2px(44f)
        }
        contentContainer?.layoutParams = contentLp
        infoContainer?.layoutParams = infoLp
        bottomContainer?.layoutParams = bottomLp
        recyclerView?.layoutParams = recyclerViewLp

        // Clicking the already-selected gift does nothing. Otherwise every flag is cleared and one
        // is set, which keeps exactly one gift selected and selectedIndex pointing at it.
        adapter.setOnItemClickListener { adapter, view, position ->
            val curBean = adapter.data[position] as LiveDiscountGiftDrawItemBean
            if (!curBean.isSelected) {
                for (itemBean in gifts) {
                    itemBean.isSelected = false
                }
                selectedIndex = position
                curBean.isSelected = true
                adapter.notifyDataSetChanged()
                infoView?.text = curBean.info
            }
        }
        actionButton?.setOnClickListener {
            // Uses the last selected gift. A discount gift is exchanged, a coupon opens
            // data.route, and any other kind does nothing.
            val selectBean = gifts[selectedIndex]
            if (TextUtils.equals(data.kind, "discount_gift")) {
                exchangeGift(selectBean)
            } else if (TextUtils.equals(data.kind, "coupon")) {
                UnifyJumpHandler.INS.jump(context, data.route, false)
            }
        }

        // The overlay is visible only while the button is pressed. Returning false leaves the
        // event unconsumed, so the click listener above still fires.
        actionButton?.setOnTouchListener { _, event ->

            when (event.action) {
                // ACTION_CANCEL hides the overlay just like ACTION_UP.
                MotionEvent.ACTION_DOWN -> {
                    touchOverlay?.visibility = View.VISIBLE
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touchOverlay?.visibility = View.GONE
                }
            }
            return@setOnTouchListener false
        }
    }


}
