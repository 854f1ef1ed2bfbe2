/*
 * Shows a bottom-anchored dialog that lists the members of a host's 亲友团 and loads them from the
 * API in pages of 20. showDialog inflates the layout, binds the views in initDialogViews, then
 * sets texts, listeners and the adapter in setDialogViews, and finally requests the first page at
 * offset 0. The adapter asks for the next page through getMemberList while it binds rows near the
 * end of the list. The loading flag and the adapter's lastLoadOffset stop duplicate requests. The
 * join, confirm, intro and row clicks are passed on to callbacks held in param.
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

import api.ApiClient
import app.base.mvp.BaseViewModel
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerMemberBean
import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerMemberListBean
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ImageUtils
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.utilcode.util.SpanUtils
import cn.galvivo.util.ToastUtils2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 亲友团成员列表弹窗
 */
class LiveModelViewFansV650ViewerMembers(val param: FansViewerConfig2) : BaseViewModel() {
    val tag: String = LiveModelViewFansV650ViewerMembers::class.java.simpleName

    /**
     * Set by showDialog and cleared by dismissDialog, but only when the dialog was showing at that
     * moment.
     */
    private var dialog: Dialog? = null
    private var rootView: View? = null
    private var closeButton: View? = null
    private var introView: TextView? = null
    private var emptyView: View? = null
    private var recyclerView: RecyclerView? = null
    private var countText: TextView? = null
    private var joinButton: TextView? = null
    private var confirmButton: View? = null

    private var memberAdapter: MemberListAdapter? = null
    /**
     * True while a page request is in flight; getMemberList checks it only for load-more calls, so
     * a first-page request always goes out.
     */
    private var loading = false

    /**
     * 初始化弹窗里的控件
     */
    private fun initDialogViews() {
        LogUtil.d(tag, "initDialogViews")
        // Returns early when no layout has been inflated yet, so the findViewById calls below
        // never run on a null root.
        rootView = rootView ?: return
        closeButton = rootView!!.findViewById(R.id.btn_close)
        introView = rootView!!.findViewById(R.id.tv_intro)
        emptyView = rootView!!.findViewById(R.id.layout_empty)
        recyclerView = rootView!!.findViewById(R.id.recycler_view)
        countText = rootView!!.findViewById(R.id.tv_count2)
        joinButton = rootView!!.findViewById(R.id.btn_join)
        confirmButton = rootView!!.findViewById(R.id.btn_confirm)
    }

    /**
     * 设置弹窗里控件的值
     */
    private fun setDialogViews() {
        LogUtil.d(tag, "setDialogViews")
        confirmButton?.setOnClickListener(::onConfirmClick)
        // 小问哨图标
        SpanUtils().also { span ->
            span.append("")
            span.append("说明")
            span.append(" ")
            val bmFansLevelTips = ImageUtils.getBitmap(R.drawable.live_usercard_summary_icon)
            val bmFansLevelTips2 = ImageUtils.scale(bmFansLevelTips, DensityUtils.dp2px(16f), DensityUtils.dp2px(16f), true)
            // The icon is appended only if scaling gave a usable bitmap; otherwise the intro shows
            // just the text.
            if (bmFansLevelTips2 != null && !bmFansLevelTips2.isRecycled) {
                span.appendImage(bmFansLevelTips2, 2)
            }
            introView?.text = span.create()
        }
        introView?.setOnClickListener(::onIntroClick)
        closeButton?.setOnClickListener(::onCloseClick)
        // The empty view stays visible until the first page arrives with at least one member.
        emptyView?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        recyclerView?.layoutManager = LinearLayoutManager(param.activity, LinearLayoutManager.VERTICAL, false)
        // 成员列表
        MemberListAdapterParam().also { adapterParam ->
            adapterParam.activity = param.activity
            // load more
            adapterParam.onLoadMore = ::getMemberList
            // item click
            adapterParam.onItemClick = { item, _ ->
                param.onError?.invoke("${item.user_id ?: 0}")
            }
        }.run {
            MemberListAdapter(this)
        }.also {
            memberAdapter = it
            recyclerView?.adapter = memberAdapter
        }
        // 立即加入
        joinButton?.setOnClickListener(::onJoinClick)
        // When no cost is known, the label shows the text with nothing between the parentheses.
        joinButton?.text = "立即加入(${param.viewerData?.privilege_list?.cost ?: ""}钻石)"
        // The button is hidden only when joined is true; a null viewerData or a null joined value
        // leaves it visible.
        if (param.viewerData?.joined == true) {
            joinButton?.visibility = View.GONE
        } else {
            joinButton?.visibility = View.VISIBLE
        }
    }

    /**
     * 显示弹窗
     */
    fun showDialog() {
        LogUtil.d(tag, "showDialog")
        // Nothing is shown for a dead activity; this check also covers the non-null assertion used
        // when the Dialog is built.
        if (!ActivityUtils.isActivityAlive(param.activity)) return
        // A second call while the dialog is showing does nothing, so no duplicate dialog and no
        // duplicate first-page request.
        if (isDialogShowing(dialog)) return
        // 创建dialog
        dialog = Dialog(param.activity!!).also {
            val inflater = LayoutInflater.from(param.activity)
            val view = inflater.inflate(R.layout.live_v650_fans_medal_viewer2_layout, null)
            it.setContentView(view)
            rootView = view
            // init
            initDialogViews()
            // set
            setDialogViews()
            it.setCanceledOnTouchOutside(true)
            it.setCancelable(true)
        }

        // set layout params
        val window = dialog?.window
        // Stretches the window to the full screen width; the attributes are assigned back to the
        // window so the new width takes effect.
        window?.attributes?.also { lp ->
            lp.width = ScreenUtils.getScreenWidth()
        }.also {
            window?.attributes = it
        }
        // 去掉dim的黑暗效果
        window?.attributes?.dimAmount = 0f
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(R.drawable.shape_dialog_bg)

        // show
        dialog?.show()
        // Every successful show reloads from offset 0, which replaces the adapter data with a
        // fresh first page.
        getMemberList(0)
    }

    override fun initView() {
        super.initView()
        LogUtil.d(tag, "onCreate")
    }

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.d(tag, "onCreate")
    }

    override fun onDestroy() {
        // Dismisses first, so the dialog does not outlive the model when it is destroyed.
        dismissDialog()
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
    }

    /**
     * 关闭弹窗
     */
    fun dismissDialog() {
        LogUtil.d(tag, "dismissDialog")
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * 确定按钮
     */
    private fun onConfirmClick(view: View) {
        // Unlike the close button, confirm also notifies param.onClose after dismissing.
        dismissDialog()
        param.onClose?.invoke()
    }

    /**
     * 说明，点击跳转到介绍页
     */
    private fun onIntroClick(view: View) {
        UnifyJumpHandler.INS.jump(param.activity, param.viewerData?.introduce, false)
    }

    /**
     * 关闭按钮
     */
    private fun onCloseClick(view: View) {
        dismissDialog()
    }

    /**
     * 加入亲友团按钮
     */
    private fun onJoinClick(view: View) {
        // Passes the group data to the caller and leaves the dialog open.
        param.onItemClick?.invoke(param.viewerData)
    }

    /**
     * 调用亲友团成员列表接口
     */
    private fun getMemberList(start: Int) {
        // Load-more requests are dropped while another request is running; start 0 always passes.
        if (start > 0 && loading) return
        loading = true
        LogUtil.d(tag, "getMemberList,start=$start")
        var hostId = LiveUserInfoCache.liveParam?.host_id ?: ""
        // Requests 20 members starting at the given offset; results are delivered on the main
        // thread through the RxSchedulers transformer.
        ApiClient.getInstance().orCreateApiService
            .getFansAudienceList(hostId, 20, start)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<LiveV650FansViewerMemberListBean>> {
                override fun onSubscribe(d: Disposable) {
                    // Hands the subscription to addSubscribe.
                    addSubscribe(d)
                }

                override fun onNext(t: BaseResponse<LiveV650FansViewerMemberListBean>) {
                    loading = false
                    LogUtil.d(tag, "getMemberList,onNext,start=$start,t=$t")
                    if (t.state == 200 && t.data != null) {
                        val list: List<LiveV650FansViewerMemberBean>? = t.data?.member_list
                        // A first page replaces the whole list. An empty first page shows the
                        // empty view instead of the list.
                        if (start == 0) { // load first page
                            if (list.isNullOrEmpty()) {
                                emptyView?.visibility = View.VISIBLE
                                recyclerView?.visibility = View.GONE
                            } else {
                                emptyView?.visibility = View.GONE
                                recyclerView?.visibility = View.VISIBLE
                                memberAdapter?.setNewData(list.toMutableList())
                            }
                        } else { // load more
                            // An empty later page leaves the data unchanged, so data.size still
                            // equals lastLoadOffset and no more load-more requests are made.
                            if (!list.isNullOrEmpty()) {
                                memberAdapter?.addData(list)
                            }
                        }
                        // The total comes from the response count, not from the rows loaded so
                        // far.
                        countText?.text = "亲友团 ${t.data?.count}人"
                    } else {
                        // Resetting the offset lets the trigger row request the same page again
                        // the next time it is bound.
                        memberAdapter?.lastLoadOffset = -1
                        ToastUtils2.showShort(t.msg ?: "server error")
                    }
                }

                override fun onError(error: Throwable) {
                    loading = false
                    // The offset is reset on a network error too, so scrolling back to the trigger
                    // row retries.
                    memberAdapter?.lastLoadOffset = -1
                    error.printStackTrace()
                    LogUtil.d(tag, "getMemberList,onError,error=${error.message}")
                    ToastUtils2.showShort("server error")
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Callbacks and context for the adapter; activity is used for image loading, and onLoadMore
     * receives the current data size as the next offset.
     */
    data class MemberListAdapterParam(
        var activity: Activity? = null,
        var onItemClick: ((LiveV650FansViewerMemberBean, Int) -> Unit)? = null,
        var onLoadMore: ((Int) -> Unit)? = null
    )

    class MemberListAdapter(private val param: MemberListAdapterParam) : BaseQuickAdapter<LiveV650FansViewerMemberBean, BaseViewHolder>(R.layout.live_v650_fans_medal_viewer_member_header_item_layout) {
        private val tag: String = MemberListAdapter::class.java.simpleName
        /**
         * The data size at which the last load-more was requested; -1 means the next trigger may
         * fire whatever the size.
         */
        var lastLoadOffset = -1

        override fun convert(holder: BaseViewHolder, item: LiveV650FansViewerMemberBean) {
            LogUtil.d(tag, "convert,item=$item")
            // Takes the position of the first element equal to item in the data, not the holder's
            // position; the row click closure captures it.
            val index = data.indexOf(item)

            val iconView: RoundRectImageView = holder.getView(R.id.icon)
            val nicknameText: TextView = holder.getView(R.id.tv_nickname)
            val fansLevelIcon: ImageView? = holder.getView(R.id.iv_fans_medal_level_icon)
            val fansLevelText: TextView? = holder.getView(R.id.tv_medal_level)
            val pandaCountText: TextView? = holder.getView(R.id.tv_panda)
            val root: View? = holder.getView(R.id.root)

            // icon
            ImageLoader.loadImageNoPlaceholder(param.activity, item.icon_url, 0, iconView)
            // nickname
            var nickname = item.name ?: ""
            // Names longer than 11 characters are cut to 10 plus "..."; an 11-character name is
            // kept whole, and a 12-character one shows as 13 characters.
            if (nickname.length > 11) {
                nickname = nickname.substring(0, 10)
                nickname = "$nickname..."
            }
            nicknameText.text = nickname
            // fans level
            if (item.badge_info != null) {
                fansLevelIcon?.visibility = View.VISIBLE
                fansLevelText?.visibility = View.VISIBLE
                // badge icon
                ImageLoader.loadImageWithDefaults(param.activity, item.badge_info?.bg_icon, 0, fansLevelIcon)
                var fansLevelName = item.badge_info?.name ?: ""
                // Badge names longer than 3 characters keep only their first 2; a 3-character name
                // stays whole and a 4-character name is shortened to 2.
                if (fansLevelName.length > 3) {
                    fansLevelName = fansLevelName.substring(0, 2)
                }
                // Shows the level and the name separated by a space; a null level leaves only the
                // space and the name.
                fansLevelText?.text = "${item.badge_info?.level ?: ""} $fansLevelName"
            } else {
                fansLevelIcon?.visibility = View.GONE
                fansLevelText?.visibility = View.GONE
            }
            // company count
            pandaCountText?.text = "${item.company_count ?: 0}"
            // click
            root?.setOnClickListener {
                param.onItemClick?.invoke(item, index)
            }
            // load more
            if (index == data.size - 10 && data.size != lastLoadOffset) {
                lastLoadOffset = data.size
                param.onLoadMore?.invoke(data.size)
            }
        }
    }
}
