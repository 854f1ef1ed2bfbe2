/*
 * Shows a bottom-sliding dialog that lists the users in a live room's noble seats, above a panel
 * describing the viewer's own noble status. onCreate binds the views, sets up the window and the
 * list, then creates the presenter and requests the first batch. The presenter answers through
 * showNobleSeats, which fills or extends the adapter and, on the first or an empty batch,
 * refreshes the panel through updateNobleViews. Later batches come from the adapter's load-more
 * callback, with pageIndex as a running item count. The rebate button either opens the privilege
 * screen or asks the presenter to claim diamonds, and the reply arrives in
 * responseNobleRebateDiamond.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveNobleRebateDiamondBean
import cn.galvivo.modules.live_trtc.bean.LiveNobleSeatListBean
import cn.galvivo.modules.live_trtc.bean.MyNobleInfo
import cn.galvivo.modules.live_trtc.bean.NobleUser
import cn.galvivo.modules.live_trtc.model_view.LiveUserActionCallbacks
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.activity.LiveNoblePrivilegeActivity
import cn.galvivo.modules.live_trtc.ui.adapter.LiveNobleMemberAdapter
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.ui.view.LoadMoreFooterAlt2View
import cn.galvivo.util.LogUtil
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import cn.galvivo.R
import com.opensource.svgaplayer.SVGAImageView

import app.live.ui.NobleSeatPresenter
import app.live.ui.NobleSeatView
import app.util2.ImageLoader

import kotlin.math.max

class LiveNobleMemberDialog(context: Context, var roomId: Int, val host: LiveUserActionCallbacks?) : BaseDialog(context, R.style.BottomInSlideOutTransparentDialog),
        NobleSeatView,
        OnLoadMoreListener,
        View.OnClickListener {

    /**
     * Stays null until loadData runs, so the ?. calls in onLoadMore and onClick do nothing before
     * then.
     */
    private var presenter: NobleSeatPresenter? = null
    /**
     * Set in setupRecyclerView, which onCreate runs before loadData, so showNobleSeats never finds
     * it uninitialised.
     */
    lateinit var mAdapter: LiveNobleMemberAdapter
    /**
     * Counts items already received rather than pages: after a first batch of 20 users it becomes
     * 20, and that is the value sent on the next request.
     */
    private var pageIndex = 0
    /**
     * Holds the most recent seat-list response, including later pages that do not redraw the
     * panel.
     */
    private var seatListData: LiveNobleSeatListBean? = null
    /**
     * A value of 0 hides the rebate button unless repurchase is offered, and 2 is the only value
     * that makes a tap on it request a claim.
     */
    private var rebateStatus = 0

    /**
     * Refreshed only inside updateNobleViews, so it reflects the last batch that redrew the panel.
     */
    private var myNobleInfo: MyNobleInfo? = null

    private var recyclerView: RecyclerView? = null

    private var privilegeButton: TextView? = null
    private var closeButton: ImageView? = null
    private var rebateButton: TextView? = null
    private var privilegeHintButton: TextView? = null

    private var titleText: TextView? = null

    private var nobleInfoGroup: Group? = null
    private var nonNobleLayout: ConstraintLayout? = null

    /**
     * 非贵族时显示的购买介绍
     */
    private var payIntroduceText: TextView? = null

    // 我的贵族信息（有贵族时显示）

    /**
     * 我的头像
     */
    private var nobleAvatarImage: RoundRectImageView? = null

    /**
     * 头像挂件svga
     */
    private var pendantSvga: SVGAImageView? = null

    /**
     * 名称
     */
    private var nobleNameText: TextView? = null

    /**
     * 头像挂件image
     */
    private var pendantImage: ImageView? = null

    /**
     * 档位图片svga
     */
    private var nobleIconSvga: SVGAImageView? = null

    /**
     * 档位图片image
     */
    private var nobleIcon: ImageView? = null

    /**
     * 贵族等级进度条
     */
    private var gradingProgress: ProgressBar? = null

    /**
     * 体验卡生效中
     */
    private var experienceText: TextView? = null

    /**
     * 升级 icon + 距离下个档位升级的文字信息
     */
    private var upgradeLayout: LinearLayout? = null

    private var gradingInfoText: TextView? = null
    private var upgradeInfoText: TextView? = null

    /**
     * 剩余日期
     */
    private var remainDayText: TextView? = null

    override fun getTitle() = "贵宾席"

    /**
     * The presenter is created here rather than at construction, so no request can start before
     * the list and adapter exist.
     */
    private fun loadData() {
        presenter = NobleSeatPresenter(this)

        presenter?.loadNobleSeats(roomId, pageIndex)
    }

    private fun setupRecyclerView() {
        val manager = MyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = manager
        val data: ArrayList<NobleUser> = arrayListOf()
        mAdapter = LiveNobleMemberAdapter(data)
        recyclerView?.adapter = mAdapter
        mAdapter.loadMoreModule.let {
            it.setOnLoadMoreListener(this)
        }

        // This needs recyclerView to be found with a ViewGroup parent, otherwise the cast throws.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty1, recyclerView?.parent as ViewGroup, false)
        mAdapter.setEmptyView(emptyView)
        // Load more is driven only by this adapter; its listener is this dialog's onLoadMore.
        mAdapter.loadMoreModule.loadMoreView = LoadMoreFooterAlt2View()

        mAdapter.setOnItemClickListener { adapter, view, position ->
            onUserItemClick(adapter, view, position)
        }

        privilegeButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)

        rebateButton?.setOnClickListener(this)
        privilegeHintButton?.setOnClickListener(this)
    }

    /**
     * If the cache has no live parameters or room info, the profile dialog gets room 0 and role 2.
     * With no host, it gets a null activity and null callbacks.
     */
    private fun onUserItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val userBean = adapter.data[position] as NobleUser

        val bean = LiveUserInfoCache.instance.getLiveParam()
        val info = LiveUserInfoCache.instance.getRoomInfo()
        LiveUserInfoDialog(host?.activity, userBean.id.toString(), bean?.room_id
                ?: 0, info?.role
                ?: 2).let { dialog ->
            dialog.setMainPageCallback(host?.onSelect)
            dialog.setFollowCallback(host?.onCount)
            dialog.setUserCallback(host?.onUserInfo)
            dialog.show()
        }
    }

    /**
     * @see showNobleSeats
     */
    private fun updateNobleViews() {
        // The viewer's info is taken from the same response as the seat list, so a batch without
        // my_noble_info clears it.
        myNobleInfo = seatListData?.my_noble_info

        // The count falls back to 0, giving "贵宾席(0)" when the response lacks it.
        titleText?.text = "贵宾席(${seatListData?.count ?: 0})"

        val bean = LiveUserInfoCache.instance.getLiveParam()
        // The host sees neither status layout, but the avatar, icons and source branches below
        // still run.
        if (bean?.isHost == true) {
            nobleInfoGroup?.visibility = View.GONE
            nonNobleLayout?.visibility = View.GONE
        } else if (myNobleInfo != null && !myNobleInfo!!.is_noble) {
            nobleInfoGroup?.visibility = View.VISIBLE
            payIntroduceText?.text = myNobleInfo?.pay_introduce
            nonNobleLayout?.visibility = View.GONE

            return
        } else {
            nobleInfoGroup?.visibility = View.GONE
            nonNobleLayout?.visibility = View.VISIBLE

        }

        ImageLoader.loadImageSimple(context, myNobleInfo?.icon_url, nobleAvatarImage)

        // Pendants ending in "svga" play in the SVGA view, and anything else, including null, goes
        // to the plain image loader.
        if (myNobleInfo?.pendant_url?.endsWith("svga") == true) {
            SvgaUtil.showSvga(myNobleInfo?.pendant_url!!, pendantSvga, null)
        } else {
            ImageLoader.loadImageSimple(context, myNobleInfo?.pendant_url, pendantImage)
        }

        nobleNameText?.text = myNobleInfo?.name
        if (myNobleInfo?.noble_icon != null && myNobleInfo?.noble_icon!!.endsWith("svga")) {
            SvgaUtil.showSvga(myNobleInfo?.noble_icon!!,
                    nobleIconSvga,
                    null
            )
        } else {
            ImageLoader.loadImageSimple(context, myNobleInfo?.noble_icon, nobleIcon)
        }

        // Any source other than 1, 2 or 3, including null, leaves those views as they were before
        // this call.
        when (myNobleInfo?.noble_source) {
            //我的贵族等级来源，3：体验卡生效中
            1 -> {
                gradingProgress?.visibility = View.VISIBLE

                rebateButton?.visibility = View.VISIBLE
                experienceText?.visibility = View.GONE

                //进度至少为 2
                var progress = (100 * (myNobleInfo?.grading_rate ?: 0f)).toInt()
                progress = max(progress, 2)
                gradingProgress?.progress = progress

                //升级 icon + 距离下个档位升级的文字信息
                upgradeLayout?.visibility = View.GONE
                gradingInfoText?.visibility = View.VISIBLE
                gradingInfoText?.text = myNobleInfo?.grading_info
            }
            2 -> {
                gradingProgress?.visibility = View.GONE
                rebateButton?.visibility = View.VISIBLE
                experienceText?.visibility = View.GONE
                //升级 icon + 距离下个档位升级的文字信息

                upgradeLayout?.visibility = View.VISIBLE


                gradingInfoText?.visibility = View.GONE
                upgradeInfoText?.text = myNobleInfo?.grading_info
                remainDayText?.text = myNobleInfo?.remain_day_info
            }
            // This branch does not touch rebateButton or upgradeLayout, so their state comes from
            // the rebate rule below or from an earlier call.
            3 -> {
                gradingProgress?.visibility = View.INVISIBLE

                experienceText?.visibility = View.VISIBLE

                gradingInfoText?.visibility = View.VISIBLE
                gradingInfoText?.text = myNobleInfo?.grading_info
                remainDayText?.text = myNobleInfo?.remain_day_info
                experienceText?.text = myNobleInfo?.noble_name.toString() + "体验卡生效中（无返钻、不能保级）"
            }
        }
        //可续购时显示点击续购，否则依返钻状态显示返钻信息
        if (myNobleInfo != null && myNobleInfo!!.is_repurchase) {
            rebateButton?.visibility = View.VISIBLE
            rebateButton?.text = "点击续购"
        } else if (rebateStatus == 0) {
            rebateButton?.visibility = View.GONE
        } else {
            rebateButton?.visibility = View.VISIBLE
            rebateButton?.text = myNobleInfo?.rebate_info
        }
    }

    /**
     * The views are looked up before super.onCreate and setupRecyclerView, because the list setup
     * registers click listeners on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_live_noble_member)

        recyclerView = findViewById(R.id.recyclerView)
        privilegeButton = findViewById(R.id.noblePrivilegeButton)
        closeButton = findViewById(R.id.closeButton)
        rebateButton = findViewById(R.id.noblePrivilegeRebateButton)
        privilegeHintButton = findViewById(R.id.is_noblePrivilegeHintButton)
        titleText = findViewById(R.id.tv_title)
        nobleInfoGroup = findViewById(R.id.is_noble_group)
        nonNobleLayout = findViewById(R.id.no_noble_layout)
        payIntroduceText = findViewById(R.id.tvPayIntroduceText)
        nobleAvatarImage = findViewById(R.id.iv_icon)
        pendantSvga = findViewById(R.id.noblePendantSvga)
        nobleNameText = findViewById(R.id.nobleName)
        pendantImage = findViewById(R.id.noblePendantImage)
        nobleIconSvga = findViewById(R.id.nobleIconSvga)
        nobleIcon = findViewById(R.id.nobleIcon)
        gradingProgress = findViewById(R.id.gradingProgress)
        experienceText = findViewById(R.id.is_experienceText)
        upgradeLayout = findViewById(R.id.upgradeButton_and_upgradeText)
        gradingInfoText = findViewById(R.id.is_gradingInfoText)
        upgradeInfoText = findViewById(R.id.is_upgradeText)
        remainDayText = findViewById(R.id.remainDayInfo)

        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            it.setWindowAnimations(R.style.DialogAnimationSlideInUp)
            it.setBackgroundDrawableResource(R.drawable.ic_transparent)
        }

        setCanceledOnTouchOutside(true)


        super.onCreate(savedInstanceState)

        setupRecyclerView()

        loadData()
    }

    /**
     * Requests the next batch from the current item offset, and showNobleSeats advances that
     * offset after the reply.
     */
    override fun onLoadMore() {
        presenter?.loadNobleSeats(roomId, pageIndex)
    }

    override fun showNobleSeats(success: Boolean, data: LiveNobleSeatListBean) {
        seatListData = data
        rebateStatus = data.my_noble_info?.rebate_status ?: 0

        // An empty or missing user list ends paging. On the first request it also sets an empty
        // list so the empty view shows, and the panel is redrawn whatever the offset.
        if (ValidationUtils.isCollectionEmpty(data.users)) {
            mAdapter.loadMoreModule.loadMoreEnd()
            if (pageIndex == 0) {
                mAdapter.setNewInstance(data.users?.toMutableList())
            }
            updateNobleViews()

            return
        }

        // Later batches are appended without redrawing the panel, though seatListData and
        // rebateStatus above are still replaced.
        if (pageIndex > 0) {
            data.users?.let { mAdapter.addData(it) }
            mAdapter.loadMoreModule.loadMoreComplete()
        } else {
            mAdapter.setNewInstance(data.users?.toMutableList())
            updateNobleViews()
        }
        // This runs only for non-empty batches, so an empty reply leaves the offset unchanged.
        pageIndex += data.users?.size ?: 0
    }

    /**
     * Stops both SVGA views with the clear flag set, and any exception is logged rather than
     * thrown.
     */
    fun startSvgaAnimations() {
        try {
            if (pendantSvga != null) {
                pendantSvga?.stopAnimation(true)
            }

            if (nobleIconSvga != null) {
                nobleIconSvga?.stopAnimation(true)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.is_noblePrivilegeHintButton, R.id.closeButton, R.id.noblePrivilegeButton -> {
                LiveNoblePrivilegeActivity.start(context, myNobleInfo?.noble_id ?: 0)
                dismiss()
            }

            // Repurchase takes priority over the rebate state. If repurchase is not offered, only
            // status 2 sends a claim, and any other status does nothing.
            R.id.noblePrivilegeRebateButton -> if (myNobleInfo != null && myNobleInfo!!.is_repurchase) {
                LiveNoblePrivilegeActivity.start(context, myNobleInfo?.noble_id ?: 0)
                dismiss()
            } else if (rebateStatus == 2) {
                presenter?.loadNobleRebateDiamond()
            }
        }
    }

    override fun responseNobleRebateDiamond(success: Boolean, data: LiveNobleRebateDiamondBean) {
        // The toast is built from the claim response, so a missing rebate_diamonds value appears
        // as "null" in the text.
        ToastUtils2.showShortToast("领取" + data.my_noble_info?.rebate_diamonds + "钻石成功")
        rebateButton?.text = data.my_noble_info?.rebate_info
        rebateStatus = data.my_noble_info?.rebate_status ?: 0
        //可续购时显示点击续购，否则依返钻状态显示返钻信息
        if (myNobleInfo != null && myNobleInfo!!.is_repurchase) {
            rebateButton?.visibility = View.VISIBLE
            rebateButton?.text = "点击续购"
        } else if (rebateStatus == 0) {
            rebateButton?.visibility = View.GONE
        } else {
            rebateButton?.visibility = View.VISIBLE
            rebateButton?.text = data.my_noble_info?.rebate_info
        }
    }

    companion object
}
