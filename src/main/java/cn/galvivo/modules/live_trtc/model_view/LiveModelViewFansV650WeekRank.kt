/*
 * Shows a bottom-anchored dialog with a weekly fans ranking that is fetched from the server page
 * by page, and turns taps on rows into either a room switch or a selection callback. showDialog
 * inflates the layout and stores it in dialogView. Then initDialogViews looks up the views, and
 * setDialogViews wires the clicks and builds RankListAdapter before the first page (offset 0) is
 * requested. As rows near the end are bound, the adapter calls getRankList through onLoadMore, and
 * getRankList replaces or appends rows depending on the offset; the shared loading flag holds off
 * overlapping next-page requests. Opening the dialog, binding a row and each tap also send a stat
 * event with the current user and room ids.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import app.base.mvp.BaseViewModel
import app.util2.ImageLoader

import api.ApiClient

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveV650FansRankBean
import cn.galvivo.modules.live_trtc.bean.LiveV650FansRankDataBean
import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ImageUtils
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.utilcode.util.SpanUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * param supplies the host activity, the jump arguments used by the rule text, and the onDismiss
 * and onSelect callbacks that the dialog invokes.
 */
class LiveModelViewFansV650WeekRank(val param: LiveDialogArgs) : BaseViewModel() {
    val tag = LiveModelViewFansV650WeekRank::class.java.simpleName
    private var dialog: Dialog? = null
    private var dialogView: View? = null

    private var headerButton: View? = null
    private var adapter: RankListAdapter? = null
    /**
     * Set when a page request goes out and cleared in its onNext or onError; it only holds back
     * next-page requests (start > 0), never a first-page request.
     */
    private var loading = false
    private var ruleText: TextView? = null
    private var emptyView: View? = null
    private var rankList: RecyclerView? = null
    private var closeButton: View? = null

    /**
     * Must run after showDialog has set dialogView; while dialogView is null every view field
     * stays null and the later null-safe calls do nothing.
     */
    private fun initDialogViews() {
        LogUtil.log(tag, "initDialogViews")
        dialogView?.let {
            headerButton = it.findViewById(R.id.ll_user)
            ruleText = it.findViewById(R.id.tv_desc)
            emptyView = it.findViewById(R.id.empty_view)
            rankList = it.findViewById(R.id.rv_list)
            closeButton = it.findViewById(R.id.close_iv)
        }
    }

    private fun setDialogViews() {
        LogUtil.log(tag, "setDialogViews")

        // The close button dismisses and also reports onDismiss to the caller, whereas the header
        // tap below only dismisses.
        closeButton?.setOnClickListener {
            dismissDialog()
            param.onDismiss?.invoke()
        }

        val stringBuilder = SpanUtils().apply {
            append("")
            append("说明")
            append(" ")

            // The description icon is scaled to 16dp square and appended only when decoding gave a
            // bitmap that is not recycled, so a failed decode leaves just the text.
            val bitmap = ImageUtils.scale(
                    ImageUtils.getBitmap(R.mipmap.live_trtc_list_anchor_icon_desc_24), DensityUtils.dp2px(16f), DensityUtils.dp2px(16f
            ), true)
            if (bitmap != null && !bitmap.isRecycled) {
                appendImage(bitmap, 2)
            }
        }
        ruleText?.text = stringBuilder.create()
        ruleText?.setOnClickListener {
            // Opens the target described by param.params without closing the dialog, then records
            // the tap.
            UnifyJumpHandler.INS.jump(param.activity, param.params, false)

            val map = mutableMapOf<String, Any>()
            map["current_user_id"] = "" + ServerHandler.getCurrentUserId()
            map["room_id"] = "" + LiveUserInfoCache.liveParam?.room_id
            map["location"] = "6"
            StatUtil.onEvent(65007003, map)
        }

        headerButton?.setOnClickListener {
            dismissDialog()
            val map = mutableMapOf<String, Any>()
            map["current_user_id"] = "" + ServerHandler.getCurrentUserId()
            map["room_id"] = "" + LiveUserInfoCache.liveParam?.room_id
            StatUtil.onEvent(65020013, map)
        }

        // The empty view stays up until a non-empty first page arrives in getRankList's onNext.
        emptyView?.visibility = View.VISIBLE
        rankList?.visibility = View.GONE

        rankList?.layoutManager = LinearLayoutManager(param.activity, RecyclerView.VERTICAL, false)

        adapter = RankListAdapter(RankListAdapterParam().apply {
            activity = param.activity
            onLoadMore = { start ->
                getRankList(start)
            }
            // Hosts get only the stat event from a tap. For anyone else, a row with on_duty == 1
            // asks to switch to its room_id (0 when missing), and any other row passes the user id
            // as a string, or an empty string when it is absent, to onSelect.
            onItemClick = { item, index ->
                val isHost = LiveUserInfoCache.liveParam?.isHost == true
                val isOnDuty = item.on_duty == 1
                if (!isHost) {
                    if (isOnDuty) {
                        confirmSwitchRoom(item.room_id ?: 0)
                    } else {
                        param.onSelect?.invoke(item.user_info?.id?.toString() ?: "")
                    }
                }

                val map = mutableMapOf<String, Any>()
                map["current_user_id"] = "" + ServerHandler.getCurrentUserId()
                map["room_id"] = "" + LiveUserInfoCache.liveParam?.room_id
                map["anchor_id"] = "" + item.user_info?.id
                StatUtil.onEvent(65020015, map)
            }
        })
        rankList?.adapter = adapter
    }

    /**
     * Binds one rank row per item and drives paging and taps only through the callbacks in param;
     * it starts with no data until setNewData is called.
     */
    class RankListAdapter(private val param: RankListAdapterParam) :
            BaseQuickAdapter<LiveV650FansRankDataBean, BaseViewHolder>(R.layout.live_trtc_item_fan_v660_week_view, null) {
        private val tag = RankListAdapter::class.java.simpleName

        override fun convert(helper: BaseViewHolder, item: LiveV650FansRankDataBean) {
            LogUtil.log(tag, "convert,item=" + item)
            // Position of the first element in data equal to item; it is captured by the click
            // handler and also used for paging and the stat event's location.
            val index = data.indexOf(item)
            val tvNum: TextView? = helper.getView(R.id.tv_num)
            val ivHead: ImageView? = helper.getView(R.id.iv_head)
            val tvName: TextView = helper.getView(R.id.tv_name)
            val ivLevel: ImageView? = helper.getView(R.id.iv_level)
            val ivLevelName: TextView? = helper.getView(R.id.iv_level_name)
            val tvScore: TextView? = helper.getView(R.id.tv_score)
            val icLiving: View? = helper.getView(R.id.ic_live)
            val llUserInfo: View? = helper.getView(R.id.ll_user_info)

            // Only on_duty == 1 shows the live icon and user info block; any other value, null
            // included, hides both.
            if (item.on_duty == 1) {
                icLiving?.visibility = View.VISIBLE
                llUserInfo?.visibility = View.VISIBLE
            } else {
                icLiving?.visibility = View.GONE
                llUserInfo?.visibility = View.GONE
            }

            // A missing rank shows as empty text and a missing unity_count as "0".
            tvNum?.text = "" + (item.rank ?: "")
            tvScore?.text = "" + (item.unity_count ?: 0)
            ImageLoader.loadImageLegacy(param.activity, item.user_info?.icon, 0, ivHead)
            // Names longer than 11 characters are cut to their first 10 plus "...", so a
            // 12-character name shows 10 characters and an ellipsis, while an 11-character name
            // stays whole.
            tvName.text = if ((item.user_info?.name?.length ?: 0) > 11) {
                item.user_info?.name?.substring(0, 10) + "..."
            } else {
                item.user_info?.name ?: ""
            }
            val badge = item.badge_info
            // The badge is shown only when bg_icon is present; its text is the name alone when
            // level is null, otherwise level and name, e.g. level 3 with name "A" gives "3 A".
            if (badge?.bg_icon != null) {
                ivLevel?.visibility = View.VISIBLE
                ivLevelName?.visibility = View.VISIBLE
                ImageLoader.loadImageWithDefaults(param.activity, badge.bg_icon, 0, ivLevel)
                ivLevelName?.text = if (badge?.level == null) {
                    badge?.name ?: ""
                } else {
                    "${badge?.level} ${badge?.name ?: ""}"
                }
            } else {
                ivLevel?.visibility = View.GONE
                ivLevelName?.visibility = View.GONE
            }

            helper.getViewOrNull<View>(R.id.root)?.setOnClickListener {
                param.onItemClick?.invoke(item, index)
            }

            val size = data.size
            // Paging trigger: with a full first page of 20 rows, binding row 10 requests the next
            // page from offset 20. A rebind while that page is still loading asks for nothing.
            if (index == size - 10) {
                param.onLoadMore?.invoke(size)
            }

            // Sent on every bind, so scrolling a row out and back in reports it again.
            val map = mutableMapOf<String, Any>()
            map["current_user_id"] = "" + ServerHandler.getCurrentUserId()
            map["room_id"] = "" + LiveUserInfoCache.liveParam?.room_id
            map["location"] = "$index"
            StatUtil.onEvent(65020014, map)
        }
    }

    /**
     * Asks in a dialog that cannot be cancelled by back or outside taps before leaving the room;
     * confirming starts the default live flow for roomId, and cancelling does nothing. Nothing
     * happens if the activity is no longer alive.
     */
    private fun confirmSwitchRoom(roomId: Int) {
        LogUtil.log(tag, "toOtherLiveRoom,roomId=$roomId")
        if (!ActivityUtils.isActivityAlive(param.activity)) return
        CommonDialog(param.activity).apply {
            setMessage("是否确认退出当前直播间\n进入目标直播间")
            setCancelText("取消")
            setConfirmText("确定")
            setCancelable(false)
            setListener(object : CommonDialog.ActionListener {
                override fun onCancel() {}
                override fun onConfirm() {
                    LiveOptionHandler(param.activity).startLiveDefault(roomId)
                }
            })
            show()
        }
        return
    }

    override fun initView() {
        super.initView()
        LogUtil.log(tag, "onCreate")
    }

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.log(tag, "onCreate")
    }

    /**
     * Closes the dialog before the base class runs its own teardown.
     */
    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
        LogUtil.log(tag, "onDestroy")
    }

    /**
     * Returns without rebuilding, refetching or logging the open event when the activity is not
     * alive or the dialog is already showing.
     */
    fun showDialog() {
        LogUtil.log(tag, "showDialog")
        if (!ActivityUtils.isActivityAlive(param.activity)) return
        if (isDialogShowing(dialog)) return

        dialog = Dialog(param.activity!!).apply {
            // dialogView has to be assigned before initDialogViews and setDialogViews run, because
            // both read the view fields.
            LayoutInflater.from(param.activity).inflate(R.layout.live_v650_weekly_list_view, null).run {
                setContentView(this)
                dialogView = this
            }
            initDialogViews()
            setDialogViews()
            setCanceledOnTouchOutside(true)
            setCancelable(true)
            // Stretches the window to the full screen width, removes the background dim, anchors
            // the window to the bottom and makes the window background transparent.
            window?.attributes?.apply {
                width = ScreenUtils.getScreenWidth()
                window?.attributes = this
            }
            window?.attributes?.apply {
                dimAmount = 0f
                window?.setGravity(Gravity.BOTTOM)
            }

            window?.setBackgroundDrawableResource(R.color.transparent)
            show()

            // 刷新数据
            getRankList(0)
        }

        val map = mutableMapOf<String, Any>()
        map["current_user_id"] = "" + ServerHandler.getCurrentUserId()
        map["room_id"] = "" + LiveUserInfoCache.liveParam?.room_id
        StatUtil.onEvent(65020012, map)
    }


    /**
     * The reference is cleared only when isDialogShowing reports the dialog as showing.
     */
    fun dismissDialog() {
        LogUtil.log(tag, "dismissDialog")
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * Requests 20 rows starting at offset start on an io thread and handles the result on the main
     * thread; for example, start 20 asks for ranks 21 to 40.
     */
    private fun getRankList(start: Int) {
        if (start > 0 && loading) return
        loading = true
        LogUtil.log(tag, "getRankList,start=$start")
        ApiClient.getInstance().orCreateApiService.getFansRank(20, start)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<LiveV650FansRankBean>> {
                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    override fun onComplete() {}

                    override fun onNext(t: BaseResponse<LiveV650FansRankBean>) {
                        loading = false
                        LogUtil.log(tag, "getMemberList,onNext,start=$start,t=$t")
                        // Only state 200 with non-null data counts as success; anything else shows
                        // the server's msg, or "server error" when msg is null.
                        if (t.state == 200 && t.data != null) {
                            val rankData = t.data
                            val list: List<LiveV650FansRankDataBean>? = rankData?.list
                            // Offset 0 replaces the whole list, or shows the empty view if the
                            // page is empty. Later offsets append only non-empty pages and
                            // otherwise leave the list as it is.
                            if (start == 0) {
                                if (list.isNullOrEmpty()) {
                                    emptyView?.visibility = View.VISIBLE
                                    rankList?.visibility = View.GONE
                                } else {
                                    emptyView?.visibility = View.GONE
                                    rankList?.visibility = View.VISIBLE

                                    adapter?.setNewData(list.toMutableList())
                                }
                            } else {
                                if (!list.isNullOrEmpty()) {
                                    adapter?.addData(list)
                                }
                            }

                        } else {
                            ToastUtils2.showShortToast(t.msg ?: "server error")
                        }
                    }

                    // Clearing loading lets a later bind ask for the same page again; the rows
                    // already shown stay unchanged.
                    override fun onError(e: Throwable) {
                        loading = false
                        e.printStackTrace()
                        LogUtil.log(tag, "getMemberList,onError,error=" + e.message)
                        ToastUtils2.showShortToast("server error")
                    }
                })
    }

    /**
     * A mutable holder filled with apply in setDialogViews, carrying the activity for image
     * loading and the tap and paging callbacks.
     */
    data class RankListAdapterParam(
            var activity: Activity? = null,
            var onItemClick: ((item: LiveV650FansRankDataBean, index: Int) -> Unit)? = null,
            var onLoadMore: ((index: Int) -> Unit)? = null
    )
}
