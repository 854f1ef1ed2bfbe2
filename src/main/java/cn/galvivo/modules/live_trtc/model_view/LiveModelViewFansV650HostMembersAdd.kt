/*
 * Shows a bottom-anchored dialog that lists members fetched through getFansAnchorMembers in pages
 * of 20, plus the "new today" total the server returns. showDialog builds the dialog, then
 * findViews and setDialogViews wire the views and the adapter, and then the first page loads. The
 * adapter asks for more pages by calling back into getMemberList with the current list size as the
 * offset. The loading flag and the adapter's lastLoadMoreStart together keep a page from being
 * requested twice, and both are reset on failure. Clicking a row hands that member's user id to
 * param.callback.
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
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHostMemberList
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHostMemberListBean
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.ImageUtils
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.SpanUtils
import cn.galvivo.util.ToastUtils2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Owns a single dialog instance at a time; param supplies the host activity, the callbacks and the
 * host data used by the introduce link.
 */
class LiveModelViewFansV650HostMembersAdd(val param: FansHostParams) : BaseViewModel() {
    val TAG: String = LiveModelViewFansV650HostMembersAdd::class.java.simpleName

    private var dialog: Dialog? = null
    private var dialogView: View? = null
    private var closeView: View? = null
    private var introduceView: TextView? = null
    private var emptyView: View? = null
    private var recyclerView: RecyclerView? = null
    private var todayCountView: TextView? = null
    private var dismissView: View? = null

    private var memberAdapter: MemberListAdapter? = null
    /**
     * True while a request is in flight. It blocks only later pages: a request with start 0 always
     * goes out.
     */
    private var loading = false

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.d(TAG, "onCreate")
    }

    override fun initView() {
        super.initView()
        LogUtil.d(TAG, "onCreate")
    }

    override fun onDestroy() {
        // Dismisses before the base teardown so the dialog does not outlive its owner.
        dismissDialog()
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")
    }

    fun showDialog() {
        LogUtil.d(TAG, "showDialog")
        // Does nothing if the activity is gone or a dialog is already showing, so repeated calls
        // never stack dialogs.
        if (!ActivityUtils.isActivityAlive(param.activity)) {
            return
        }
        if (isDialogShowing(dialog)) {
            return
        }
        dialog = Dialog(param.activity!!)
        val li = LayoutInflater.from(param.activity)
        val view = li.inflate(R.layout.live_dialog_live_v650_fans_host_members_add, null)
        dialog?.setContentView(view)
        dialogView = view
        // 视图
        findViews()
        setDialogViews()
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        val dialogWindow = dialog?.window
        val lp = dialogWindow?.attributes
        // Sets full screen width, no dimming behind, bottom gravity and a transparent background
        // so that the layout draws its own shape.
        lp?.width = ScreenUtils.getScreenWidth()
        dialogWindow?.attributes = lp
        dialogWindow?.attributes?.dimAmount = 0f
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.show()
        // 数据
        getMemberList(0)
    }

    fun dismissDialog() {
        LogUtil.d(TAG, "dismissDialog")
        // Clears the reference only after a dismiss, so the next showDialog builds a fresh dialog.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun findViews() {
        LogUtil.d(TAG, "initDialogViews")
        // If there is no inflated view, the fields keep their previous values.
        dialogView?.run {
            closeView = this.findViewById(R.id.close_view)
            introduceView = this.findViewById(R.id.introduce_view)
            emptyView = this.findViewById(R.id.empty_view)
            recyclerView = this.findViewById(R.id.recycler_view)
            todayCountView = this.findViewById(R.id.today_count_view)
            dismissView = this.findViewById(R.id.dismiss_view)
        }
    }

    fun setDialogViews() {
        LogUtil.d(TAG, "setDialogViews")
        dismissView?.setOnClickListener(::onDismissClick)
        // Builds the introduce label: text, a space, then the help icon scaled to 16dp square. The
        // icon is added only when the bitmap is non-null and not recycled.
        SpanUtils().apply {
            append("")
            append("说明")
            append(" ")
            var iconBitmap = ImageUtils.scale(ImageUtils.getBitmap(R.drawable.ic_live_help),
                DensityUtils.dp2px(16f),
                DensityUtils.dp2px(16f),
                true)
            if (iconBitmap != null && !iconBitmap.isRecycled()) {
                appendImage(iconBitmap, 2)
            }
        }.also { span ->
            introduceView?.text = span.create()
        }
        introduceView?.setOnClickListener(::onIntroduceClick)
        closeView?.setOnClickListener(::onCloseClick)
        // The empty view stays visible until a first page arrives with at least one member.
        emptyView?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        recyclerView?.layoutManager = LinearLayoutManager(param.activity,
            RecyclerView.VERTICAL,
            false)
        // adapter
        MemberListAdapterParam().also { mlap ->
            mlap.activity = param.activity
            // The adapter passes data.size as start, so with 20 rows loaded the next request asks
            // from offset 20.
            mlap.onLoadMore = ::getMemberList
            // Sends the user id as a string, or "0" when user_info or its id is missing.
            mlap.onItemClick = { item, _ ->
                param.callback?.invoke((item.user_info?.id ?: 0).toString())
            }
        }.also { intent ->
            memberAdapter = MemberListAdapter(intent)
            recyclerView?.adapter = memberAdapter
        }
    }

    data class MemberListAdapterParam(
        var activity: Activity? = null,                                         // activity
        var onItemClick: ((item: LiveV650FansHostMemberListBean, index: Int) -> Unit)? = null,  // item点击
        var onLoadMore: ((start: Int) -> Unit)? = null,                         // 加载更多
    )

    class MemberListAdapter(private val params: MemberListAdapterParam) : BaseQuickAdapter<LiveV650FansHostMemberListBean, BaseViewHolder>(R.layout.live_item_live_v650_fans_host_members_add) {
        private val tag = MemberListAdapter::class.java.simpleName
        /**
         * Holds the list size at which load-more last fired, so rebinding the same row does not
         * request again. The value -1 means that no offset is blocked.
         */
        var lastLoadMoreStart = -1

        override fun convert(holder: BaseViewHolder, item: LiveV650FansHostMemberListBean) {
            LogUtil.d(tag, "convert,item=$item")
            // The index comes from the list position of the first element equal to item. It is
            // captured for the click handler and the load-more check.
            val index = data.indexOf(item)
            val avatarView: RoundRectImageView? = holder.getView(R.id.avatar_view)
            val nameView: TextView = holder.getView(R.id.name_view)
            val badgeIconView: ImageView? = holder.getView(R.id.badge_icon_view)
            val badgeLevelView: TextView? = holder.getView(R.id.badge_level_view)
            val intimacyView: TextView? = holder.getView(R.id.intimacy_view)
            val rootView: View? = holder.getView(R.id.root)

            // 头像
            ImageLoader.loadImageNoPlaceholder(params.activity, item.user_info?.icon_url, 0, avatarView)
            // 昵称
            var name = item.user_info?.name ?: ""
            // Names longer than 11 characters keep their first 10 plus "...". A 12-character name
            // shows as 13 characters, while an 11-character name is unchanged.
            if (name.length > 11) {
                name = name.substring(0, 10) + "..."
            }
            nameView.text = name
            // 徽章
            if (item.badge_info != null) {
                badgeIconView?.visibility = View.VISIBLE
                badgeLevelView?.visibility = View.VISIBLE
                // 图标
                ImageLoader.loadImageWithDefaults(params.activity, item.badge_info?.bg_icon, 0, badgeIconView)
                // 等级
                var badgeName = item.badge_info?.name ?: ""
                // Badge names longer than 3 characters are cut to their first 2. A 4-character
                // name shows 2 characters, and a 3-character name is kept.
                if (badgeName.length > 3) {
                    badgeName = badgeName.substring(0, 2)
                }
                badgeLevelView?.run {
                    // Shows the level and the name, for example "5 ab", with level 0 when it is
                    // missing.
                    this.text = "${item.badge_info?.level ?: 0} $badgeName"
                }
            } else {
                badgeIconView?.visibility = View.GONE
                badgeLevelView?.visibility = View.GONE
            }
            // 亲密度
            intimacyView?.run {
                this.text = "${item.intimacy ?: 0}"
            }
            // 点击事件
            rootView?.setOnClickListener { view ->
                params.onItemClick?.invoke(item, index)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            // 加载更多
            if (index == data.size - 10 && data.size != lastLoadMoreStart) {
                lastLoadMoreStart = data.size
                params.onLoadMore?.invoke(data.size)
            }
        }

    }

    private fun getMemberList(start: Int) {
        // Page requests after the first are dropped while another request runs.
        if (start > 0 && loading) return
        loading = true
        LogUtil.d(TAG, "getMemberList,start=$start")
        // Arguments are the list type "new", a page size of 20 and the start offset.
        ApiClient.getInstance().apiService.getFansAnchorMembers(
            "new",
            20,
            start
        ).compose(RxSchedulers.ioToMainTransformer()).subscribe(object : Observer<BaseResponse<LiveV650FansHostMemberList>> {
            override fun onSubscribe(d: Disposable) {
                // The subscription is handed to the base view model rather than kept here.
                addSubscribe(d)
            }

            override fun onNext(t: BaseResponse<LiveV650FansHostMemberList>) {
                loading = false
                LogUtil.d(TAG, "getMemberList,onNext,start=$start,t=$t")
                // Only state 200 with non-null data counts as success. Anything else resets paging
                // and shows the server message.
                if (t.state == 200 && t.data != null) {
                    // 数据
                    val list = t.data?.member_list
                    // The first page replaces the data or shows the empty view. Later pages
                    // append, and empty later pages are ignored.
                    if (start == 0) {
                        // 空白
                        if (list == null || list.isEmpty()) {
                            emptyView?.visibility = View.VISIBLE
                            recyclerView?.visibility = View.GONE
                        } else {
                            emptyView?.visibility = View.GONE
                            recyclerView?.visibility = View.VISIBLE
                            memberAdapter?.setNewData(list.toMutableList())
                        }
                    } else {
                        // 追加
                        if (list != null && list.isNotEmpty()) {
                            memberAdapter?.addData(list)
                        }
                    }
                    // The elvis return only leaves onNext early when the view is null, and nothing
                    // follows it.
                    todayCountView?.run {
                        this.text = "今日新增 ${t.data?.total}人"
                    } ?: return
                } else {
                    // Resetting lets the same offset trigger load-more again when its row is
                    // rebound.
                    memberAdapter?.lastLoadMoreStart = -1
                    ToastUtils2.showShort(t.msg ?: "server error")
                }
            }

            override fun onError(e: Throwable) {
                loading = false
                // Clears the in-flight flag and the last offset so that a later bind can retry the
                // same page.
                memberAdapter?.lastLoadMoreStart = -1
                e.printStackTrace()
                LogUtil.d(TAG, "getMemberList,onError,error=${e.message}")
                ToastUtils2.showShort("server error")
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Unlike the close button, this also notifies param.onDismiss after the dialog is gone.
     */
    private fun onDismissClick(view: View) {
        dismissDialog()
        param.onDismiss?.invoke()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onIntroduceClick(view: View) {
        // Opens the host's introduce target, then reports a stat event. The local map declared
        // next shadows the constructor param for the rest of this method.
        UnifyJumpHandler.INS.jump(param.activity, param.host?.introduce, false)
        val param: MutableMap<String, String?> = LinkedHashMap()
        param["current_user_id"] = ServerHandler.getCurrentUserId().toString() + ""
        param["room_id"] = LiveUserInfoCache.getLiveParam()?.room_id.toString() + ""
        // The stat reports location as "3", next to the current user id and room id converted to
        // strings.
        param["location"] = "3"
        StatUtil.onEvent(65007003, param)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Only dismisses the dialog; param.onDismiss is not called here.
     */
    private fun onCloseClick(view: View) {
        dismissDialog()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

}
