/*
 * Shows a bottom-anchored option sheet for the live host with three horizontal rows (play, other,
 * tool), each with its own HostOptionAdapter. showDialog inflates the layout, then initDialogViews
 * looks up the recyclers and setDialogViews attaches fresh adapters; loadHostOptions runs last and
 * appends each list from the response to its row. Picking a non-placeholder item dismisses the
 * dialog and then forwards the item to onItemClick. Cancelling by back key or outside touch
 * disposes the pending request and calls onDismissListener, and onDestroy dismisses any open
 * dialog.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Rect
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import api.ApiClient

import app.base.mvp.BaseViewModel
import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.live_trtc.bean.LiveAnchorOption
import cn.galvivo.modules.live_trtc.bean.LiveHostOptionItem
import cn.galvivo.modules.live_trtc.presenter.LiveBeautyManager
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LiveModelViewDialogHostOption(
    var hostType: Int,
    val activity: Activity?,
    val onItemClick: ((LiveHostOptionItem) -> Unit)?,
    private val onDismissListener: (() -> Unit)?
) : BaseViewModel() {
    private val tag = LiveModelViewDialogHostOption::class.java.simpleName
    private var dialog: Dialog? = null
    private var dialogView: View? = null
    private var contentView: View? = null
    private var toolRecycler: RecyclerView? = null
    private var toolAdapter: HostOptionAdapter? = null
    private var playRecycler: RecyclerView? = null
    private var playAdapter: HostOptionAdapter? = null
    private var otherRecycler: RecyclerView? = null
    private var otherAdapter: HostOptionAdapter? = null
    /**
     * Holds the latest option request so a newer subscription, or a cancel, can dispose it before
     * it delivers into the adapters.
     */
    private var optionDisposable: Disposable? = null

    /**
     * One instance is shared by all three recyclers; it only reads the position of the view being
     * laid out, so sharing is harmless.
     */
    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val i: Int = parent.getChildAdapterPosition(view)
            // Only the first item in a row gets a 6dp left inset, so each row starts slightly off
            // the edge while later items keep zero offsets.
            if (i == 0) {
                outRect.left = AppUtil.dp2px(6F)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissDialog()
    }

    fun dismissDialog() {
        LogUtil.debug(tag, "dismissDialog")
        // Dismissal and clearing the reference happen only when isDialogShowing reports the dialog
        // as showing.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun loadHostOptions(){
        // Passes the cached imUnreadNum, or 0 when there is no cached live param, to the anchor
        // options request.
        ApiClient.getInstance().getOrCreateApiService()
            .getAnchorOptions(LiveUserInfoCache.getLiveParam()?.imUnreadNum ?: 0)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<LiveAnchorOption>> {
                override fun onSubscribe(d: Disposable) {
                    // Disposing the previous request first means only the newest response is ever
                    // delivered; addSubscribe also registers it with the base view model.
                    optionDisposable?.dispose()
                    optionDisposable = d
                    addSubscribe(d)
                }
                // Lists are appended with addData, not replaced, and null or empty lists are
                // skipped. For example, a response with 3 play items, 2 tool items and no other
                // items leaves the other row empty.
                override fun onNext(it: BaseResponse<LiveAnchorOption>) {
                    val other = it.data?.other
                    if(!other.isNullOrEmpty()){
                        otherAdapter?.addData(other)
                    }
                    val play = it.data?.play
                    if(!play.isNullOrEmpty()){
                        playAdapter?.addData(play)
                    }
                    val tools = it.data?.tool
                    if(!tools.isNullOrEmpty()){
                        toolAdapter?.addData(tools)
                    }
                }

                // Errors are only logged, so the rows stay empty and the dialog stays open.
                override fun onError(e: Throwable) {
                    LogUtil.error(e)
                }

                override fun onComplete() {
                }

            })
    }

    fun initDialogViews() {
        LogUtil.debug(tag, "initDialogViews")
        // Returns without touching the view fields when showDialog has not inflated a view yet.
        val view = dialogView ?: return
        contentView = view.findViewById(R.id.root_view)
        playRecycler = view.findViewById(R.id.play_recycler)
        otherRecycler = view.findViewById(R.id.other_recycler)
        toolRecycler = view.findViewById(R.id.tool_recycler)
    }

    /**
     * Builds three new adapters on every call, replacing the old ones. It must run after
     * initDialogViews, because the recyclers are only assigned there, and before loadHostOptions,
     * so the response lands in these adapters.
     */
    fun setDialogViews() {
        playAdapter = HostOptionAdapter(activity) {
            dismissDialog()
            onItemClick?.invoke(it)
        }
        otherAdapter = HostOptionAdapter(activity) {
            dismissDialog()
            onItemClick?.invoke(it)
        }
        toolAdapter = HostOptionAdapter(activity) {
            dismissDialog()
            onItemClick?.invoke(it)
        }
        playRecycler?.layoutManager = MyLinearLayoutManager(
            activity, RecyclerView.HORIZONTAL, false
        )
        playRecycler?.addItemDecoration(itemDecoration)
        playRecycler?.adapter = playAdapter

        otherRecycler?.layoutManager = MyLinearLayoutManager(
            activity, RecyclerView.HORIZONTAL, false
        )
        otherRecycler?.addItemDecoration(itemDecoration)
        otherRecycler?.adapter = otherAdapter

        toolRecycler?.layoutManager = MyLinearLayoutManager(
            activity, RecyclerView.HORIZONTAL, false
        )
        toolRecycler?.addItemDecoration(itemDecoration)
        toolRecycler?.adapter = toolAdapter
    }

    /**
     * Runs only on cancel. Dialog.dismiss does not fire the cancel listener, so an item click
     * closes the dialog without calling onDismissListener.
     */
    private fun onDialogCancel(di: DialogInterface) {
        optionDisposable?.dispose()
        onDismissListener?.invoke()
    }

    fun showDialog() {
        if (isActivityDestroyed(activity)) {
            return
        }
        // A second call while the dialog is showing does nothing, so two dialogs are never
        // stacked.
        if (isDialogShowing(dialog)) {
            return
        }
        dialog = Dialog(activity!!)
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(
            R.layout.layout_dialog_option, null
        )
        dialog?.setContentView(view)
        dialogView = view
        initDialogViews()
        setDialogViews()
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        val window: Window? = dialog?.window
        val lp: WindowManager.LayoutParams? = window?.attributes
        // The window spans the full screen width and is a fixed 425dp tall, converted to pixels
        // for the current density.
        val width = ScreenUtil.screenWidth(activity)
        lp?.width = width
        lp?.height = ScreenUtil.dpToPx(activity, 425F)
        window?.setAttributes(lp)
        val params = window?.attributes
        params?.dimAmount = 0.0f

        // Bottom gravity plus a transparent window background leaves only the layout's own
        // background visible.
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.show()
        dialog?.setOnCancelListener {
            onDialogCancel(it)
        }
        // If the slide-up animation cannot be loaded or started, the error is logged and the
        // dialog stays shown without it.
        try {
            val anim = AnimationUtils.loadAnimation(activity, R.anim.slide_up)
            contentView?.startAnimation(anim)
        } catch (e: Exception) {
            LogUtil.error(e)
        }
        // Started only after the adapters exist, so onNext has somewhere to put the items.
        loadHostOptions()
    }

    class HostOptionAdapter(
        val activity: Activity?,
        private val itemClickListener: ((LiveHostOptionItem) -> Unit)?
    ) : BaseQuickAdapter<LiveHostOptionItem, BaseViewHolder>(
        R.layout.host_option_item
    ) {
        // Items of kind "place" are placeholders and do not react to clicks
        @SensorsDataInstrumented
        private fun onItemClick(item: LiveHostOptionItem, view: View) {
            // The kind check is case-sensitive, and the click is still passed to trackViewOnClick
            // for placeholders.
            if ("place" != item.kind) {
                itemClickListener?.invoke(item)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        /**
         * The click handler is set again on every bind, so a recycled row always forwards its
         * current item. logo_url is loaded first, and the mirror and echo cases may then replace
         * it with closed_logo_url.
         */
        override fun convert(helper: BaseViewHolder, item: LiveHostOptionItem) {
            val logo = helper.getView<ImageView>(R.id.logo_img)
            val title: TextView? = helper.getView<TextView>(R.id.title_text)
            helper.getView<View>(R.id.root).setOnClickListener {
                onItemClick(item, it)
            }
            ImageLoader.loadImageWithDefaults(activity, item.logo_url, 0, logo)
            val kind = item.kind
            // The mirror kind matches case-insensitively, while echo below uses an exact match.
            if ("mirror".equals(kind, ignoreCase = true)) {
                // 镜像
                val beauty = LiveBeautyManager.mirrorType
                val mirror = LiveBeautyManager.enabled
                // With mirrorType 0 the icon follows enabled, and with 2 it is always closed. Any
                // other value, for example 1, keeps the logo_url image loaded above.
                when (beauty) {
                    0 -> {
                        if (mirror) {
                            ImageLoader.loadImageWithDefaults(
                                activity, item.logo_url, 0, logo
                            )
                        } else {
                            ImageLoader.loadImageWithDefaults(
                                activity, item.closed_logo_url, 0, logo
                            )
                        }

                    }
                    2 -> {
                        ImageLoader.loadImageWithDefaults(
                            activity, item.closed_logo_url, 0, logo
                        )

                    }
                }
            } else if (TextUtils.equals("echo", item.kind)) {
                val liveParam = LiveUserInfoCache.getLiveParam()
                // A missing live param is treated as echo off.
                if (liveParam == null || !liveParam.isOpenEcho) {
                    ImageLoader.loadImageWithDefaults(
                        activity, item.closed_logo_url, 0, logo
                    )
                } else {
                    ImageLoader.loadImageWithDefaults(activity, item.logo_url, 0, logo)
                }
            }
            // A null title is shown as an empty string, so a recycled row does not keep the
            // previous item's text.
            title?.text = item.title ?: ""
        }
    }
}
