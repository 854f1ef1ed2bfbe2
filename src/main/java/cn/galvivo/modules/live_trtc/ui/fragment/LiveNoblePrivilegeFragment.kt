/*
 * Shows one noble tier's privilege page: its background, icon, privilege grid and purchase or
 * rebate texts, plus a header card with the current user's own noble status. newInstance stores a
 * NobleBean and an optional MyNobleInfo in the arguments as JSON. onCreate parses them back, and
 * onViewCreated finds every view and then calls bindNobleData, which fills the page and, when the
 * user's noble_id is not below the tier's, fills the header through refreshNobleViews. The host
 * can later push a fresh MyNobleInfo through updateMyNobleInfo, which redraws the header in place.
 * The renew button either opens the diamond purchase screen or fires the ActionHolder callback,
 * depending on is_repurchase and rebateStatus.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.galvivo.R
import app.util2.ImageLoader
import app.util2.JsonUtils
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.MyNobleInfo
import cn.galvivo.modules.live_trtc.bean.NobleBean
import cn.galvivo.modules.live_trtc.ui.adapter.LiveNobilityPrivilegeFragAdapter
import cn.galvivo.modules.live_trtc.ui.dialog.LiveNoblePrivilegeInfoDialog
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.SvgaUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.StatusBarUtil
import com.opensource.svgaplayer.SVGAImageView

//贵族页面
class LiveNoblePrivilegeFragment: BaseFragment() {

    /** 头部布局 */
    private var leftContainer: androidx.constraintlayout.widget.ConstraintLayout? = null
    /**
     * The header shows either leftContainer (user's noble_id below this tier's) or rightContainer
     * (otherwise), never both; the two get the same rounded background.
     */
    private var rightContainer: androidx.constraintlayout.widget.ConstraintLayout? = null
    private var gradeInfoText: TextView? = null
    private var avatarImage: RoundRectImageView? = null
    /**
     * pendantSvga is used when pendant_url contains "svga"; pendantImage is used for any other
     * URL.
     */
    private var pendantSvga: SVGAImageView? = null
    private var pendantImage: ImageView? = null
    private var nameText: TextView? = null
    private var nobleIconView: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var renewButton: TextView? = null
    /**
     * Made visible only for noble_source 3, where it carries the trial-card text.
     */
    private var trialHint: TextView? = null
    /**
     * Shown only for noble_source 2, where gradeText and remainDayText receive grading_info and
     * remain_day_info instead of gradeInfoText.
     */
    private var progressLayout: LinearLayout? = null
    private var gradeText: TextView? = null
    private var remainDayText: TextView? = null

    /** 下面布局 */
    private var backgroundSvga: SVGAImageView? = null
    /**
     * backgroundSvga and backgroundImage, like iconSvga and iconImage, are alternatives: one is
     * VISIBLE and the other INVISIBLE, chosen by whether the URL contains "svga".
     */
    private var backgroundImage: ImageView? = null
    private var iconSvga: SVGAImageView? = null
    private var iconImage: ImageView? = null
    private var trialCardText: TextView? = null
    private var privilegeCountText: TextView? = null
    private var privilegeRecycler: RecyclerView? = null
    private var payInfoText: TextView? = null
    private var dayRebateText: TextView? = null
    private var totalRebateText: TextView? = null
    private var rechargeButton: TextView? = null

    /**
     * Assigned only in bindNobleData after its null checks pass; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: LiveNobilityPrivilegeFragAdapter
    /**
     * Copied from myNobleInfo.rebate_status, 0 when absent; 0 hides the renew button unless
     * is_repurchase, and 2 makes a renew click invoke callBack.
     */
    private var rebateStatus = 0

    /**
     * nobleBean and myNobleInfo are filled in onCreate from the JSON arguments; myNobleInfo is
     * later replaced by updateMyNobleInfo.
     */
    private var nobleBean: NobleBean? = null
    private var myNobleInfo: MyNobleInfo? = null

    /**
     * Held only in this instance, not in the arguments, so a fragment the system re-creates from
     * its arguments has callBack null and the callback branch of the renew click does nothing.
     */
    private var callBack: ActionHolder? = null

    companion object {
        /**
         * info may be null; the keys written here must match the ones onCreate reads back.
         */
        fun newInstance(nobleBean: NobleBean, info: MyNobleInfo?, callBack: ActionHolder): LiveNoblePrivilegeFragment {
            val fragment = LiveNoblePrivilegeFragment()
            val bundle = Bundle()
            bundle.putString("key_noble_bean", JsonUtils.toJson2(nobleBean))
            bundle.putString("key_my_noble_info", JsonUtils.toJson2(info))
            fragment.arguments = bundle
            fragment.setCallBack(callBack)
            return fragment
        }
    }

    /**
     * 设置回调
     * @param callBack
     */
    private fun setCallBack(callBack: ActionHolder?) {
        this.callBack = callBack
    }


    /**
     * Fills the header card from myNobleInfo. noble_source 1 shows the progress bar, 2 shows the
     * grade/remaining-days row and 3 shows the trial hint; any other value leaves visibility as
     * the layout set it. The final when block then decides the renew button and can override what
     * the source branch set.
     */
    private fun refreshNobleViews() {
        // 刷新贵族信息
        rebateStatus = myNobleInfo?.rebate_status ?: 0
        // 设置头像
        avatarImage?.let { ImageLoader.loadImageSimple(context, myNobleInfo?.icon_url, it) }
        // The URL text alone picks the SVGA player over the plain image loader; pendant_url is
        // non-null inside this branch because the check above passed.
        if (myNobleInfo?.pendant_url?.contains("svga") == true) {
            SvgaUtil.showSvga(myNobleInfo?.pendant_url!!, pendantSvga, null)
        } else {
            pendantImage.let { ImageLoader.loadImageSimple(context, myNobleInfo?.pendant_url, it) }
        }
        nameText?.text = myNobleInfo?.name
        nobleIconView.let { ImageLoader.loadImageSimple(context, myNobleInfo?.noble_icon, it) }
        gradeInfoText?.text = myNobleInfo?.grading_info
        when (myNobleInfo?.noble_source) {
            1 -> {
                progressBar?.visibility = View.VISIBLE
                renewButton?.visibility = View.VISIBLE
                trialHint?.visibility = View.GONE
                // grading_rate is a fraction scaled to percent and truncated: 0.379 gives 37;
                // anything below 0.02, including a missing rate, is raised to 2 so the bar is
                // never empty.
                val progressValue = (100 * (myNobleInfo?.grading_rate ?: 0f)).toInt()
                progressBar?.progress = if (progressValue < 2) 2 else progressValue
                progressLayout?.visibility = View.GONE
                gradeInfoText?.visibility = View.VISIBLE
                gradeInfoText?.text = myNobleInfo?.grading_info
            }
            2 -> {
                progressBar?.visibility = View.GONE
                renewButton?.visibility = View.VISIBLE
                trialHint?.visibility = View.GONE
                progressLayout?.visibility = View.VISIBLE
                gradeInfoText?.visibility = View.GONE
                gradeText?.text = myNobleInfo?.grading_info
                remainDayText?.text = myNobleInfo?.remain_day_info
            }
            3 -> {
                progressBar?.visibility = View.INVISIBLE
                renewButton?.visibility = View.GONE
                trialHint?.visibility = View.VISIBLE
                gradeInfoText?.visibility = View.VISIBLE
                gradeInfoText?.text = myNobleInfo?.grading_info
                trialHint?.text = "${myNobleInfo?.noble_name}体验卡生效中（无返钻、不能保级）"
            }
        }
        when {
            // Checked in order: is_repurchase wins and shows "点击续购" even when source 3 hid the
            // button; else rebateStatus 0 hides it; any other status shows rebate_info. For
            // example, source 3 with rebateStatus 1 ends with the button visible.
            myNobleInfo?.is_repurchase == true -> {
                renewButton?.visibility = View.VISIBLE
                renewButton?.text = "点击续购"
            }
            rebateStatus == 0 -> renewButton?.visibility = View.GONE
            else -> {
                renewButton?.visibility = View.VISIBLE
                renewButton?.text = myNobleInfo?.rebate_info
            }
        }
    }

    /**
     * Binds the whole page from nobleBean; returns early with a toast when pay_info,
     * privilege_info or its privilege_items is null, leaving the views empty and mAdapter
     * unassigned.
     */
    @SuppressLint("Range")
    private fun bindNobleData() {
        if (nobleBean?.pay_info == null || nobleBean?.privilege_info == null ||
            nobleBean?.privilege_info?.privilege_items == null) {
            ToastUtils2.showShortToast("数据为空，请稍后重试")
            return
        }

        // 设置背景高度
        backgroundSvga?.layoutParams?.height = AppUtil.getScreenWidth(context) * 336 /375
        // Reassigning the same params object makes the view apply the new height. Integer math
        // multiplies before dividing: a 1080 px wide screen gives 1080*336/375 = 967.
        backgroundSvga?.layoutParams = backgroundSvga?.layoutParams
        backgroundImage?.layoutParams?.height = AppUtil.getScreenWidth(context) * 336 /375
        backgroundImage?.layoutParams = backgroundImage?.layoutParams

        // 设置svga/jpg背景图
        // 上边距随手机尺寸改动
        val mlp = iconSvga?.layoutParams as ViewGroup.MarginLayoutParams
        // The icon margin scales with screen width: if dp2px returns 336 and 1125 on a 1080 px
        // screen, 336*1080/1125 = 322, plus the status bar height. The as cast throws if iconSvga
        // or its params is null or lacks margins.
        mlp.topMargin  =  StatusBarUtil.getStatusBarHeight()+
                AppUtil.dp2px(112f) * AppUtil.getScreenWidth(context)/AppUtil.dp2px(375f)
        iconSvga?.layoutParams = mlp
        val mlp2 = iconImage?.layoutParams as ViewGroup.MarginLayoutParams
        // The image alternative gets the same margin so whichever of the pair is visible sits in
        // the same place.
        mlp2.topMargin = mlp.topMargin
        iconImage?.layoutParams = mlp2
        if (nobleBean!!.background_icon?.contains("svga") == true) {
            backgroundSvga?.visibility = View.VISIBLE
            backgroundImage?.visibility = View.INVISIBLE
            SvgaUtil.showSvga(nobleBean!!.background_icon, backgroundSvga,null)
        } else {
            backgroundSvga?.visibility = View.INVISIBLE
            backgroundImage?.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(context, nobleBean!!.background_icon, backgroundImage)
        }

        // 显示icon相关的svga/jpg
        if (nobleBean!!.icon?.contains("svga") == true) {
            iconSvga?.visibility = View.VISIBLE
            iconImage?.visibility = View.INVISIBLE
            SvgaUtil.showSvga(nobleBean!!.icon, iconSvga,null)
        } else {
            iconSvga?.visibility = View.INVISIBLE
            iconImage?.visibility = View.VISIBLE
            ImageLoader.loadImageSimple(context, nobleBean!!.icon, iconImage)
        }

        // 显示体验卡权益信息
        if (myNobleInfo?.is_noble == true) {
            // Each trial-card entry is followed by a newline, so ["A","B"] becomes "A\nB\n"; an
            // empty or null list falls back to the current noble name.
            if (ValidationUtils.isCollectionNotEmpty(nobleBean?.trial_card_list)) {
                var text = ""
                nobleBean?.trial_card_list?.forEach { item ->
                    text = text + item + "\n"
                }
                trialCardText?.text = text
            } else {
                trialCardText?.text = "当前账号是 " + myNobleInfo?.noble_name
            }
        } else {
            trialCardText?.text = "当前账号不是贵族"
        }

        // 显示特权
        // 特权标题数量
        privilegeCountText?.text = "专属特权 " + nobleBean?.privilege_info?.my_privilege_count +
                "/" + (nobleBean?.privilege_info?.privilege_items?.size)
        // 显示特权RecyclerView数据
        privilegeRecycler?.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        // The adapter gets a mutable copy of the items; the count text above reads
        // my_privilege_count over the list size, for example "专属特权 3/12".
        mAdapter = LiveNobilityPrivilegeFragAdapter(nobleBean!!.privilege_info.privilege_items.toMutableList())
        privilegeRecycler?.adapter = mAdapter
        // 特权item点击事件
        mAdapter.setOnItemClickListener { _, _, position ->
                context?.let {
                    // The dialog receives the full item list and the tapped position; it is
                    // attached to childFragmentManager, so it belongs to this fragment.
                    val items = nobleBean!!.privilege_info.privilege_items
                    val dialog = LiveNoblePrivilegeInfoDialog(it, items, position)
                    dialog.show(childFragmentManager, "dialog_tag")
                }
        }

        // 显示充值相关信息
        payInfoText?.text = nobleBean?.pay_info?.pay_info
        dayRebateText?.text = nobleBean?.pay_info?.pay_day_rebate_info
        totalRebateText?.text = nobleBean?.pay_info?.pay_total_rebate_info
        // 按钮点击跳转到充值页面
        rechargeButton?.setOnClickListener {
            // goods_id, price and goods_name come from native_pay_info, with the fixed
            // "live_noble" source and false; any missing part is passed as null.
            DiamondGoodsActivity.showActivity(context, nobleBean?.pay_info?.native_pay_info?.goods_id,
                null, nobleBean?.pay_info?.native_pay_info?.price,
                "live_noble", false, nobleBean?.pay_info?.native_pay_info?.goods_name)
        }

        // 头部布局设置
        if ((myNobleInfo?.noble_id ?: 0) < (nobleBean?.noble_id ?: 0)) {
            // Missing ids count as 0: with no myNobleInfo and a tier id of 1 the left container
            // shows. Only when the right container is chosen is the header filled.
            leftContainer?.visibility = View.VISIBLE
            rightContainer?.visibility = View.INVISIBLE
        } else {
            leftContainer?.visibility = View.INVISIBLE
            rightContainer?.visibility = View.VISIBLE
            // 刷新贵族信息
            refreshNobleViews()
        }
        // 续费按钮
        renewButton?.setOnClickListener {
            // Reads is_repurchase and rebateStatus at click time, so values pushed by
            // updateMyNobleInfo apply. Repurchase opens the same purchase screen as
            // rechargeButton; status 2 invokes the callback; every other status does nothing.
            if (myNobleInfo != null && myNobleInfo?.is_repurchase == true) {
                // 跳转至充值界面充值
                DiamondGoodsActivity.showActivity(context, nobleBean?.pay_info?.native_pay_info?.goods_id,
                    null, nobleBean?.pay_info?.native_pay_info?.price,
                    "live_noble", false, nobleBean?.pay_info?.native_pay_info?.goods_name)
            } else if (rebateStatus == 2) {
                // 返钻状态为2时触发回调
                callBack?.action?.invoke()
            }
        }

        // 设置头部布局的背景
        val bottomColor = intArrayOf(Color.parseColor(nobleBean!!.bottom_color), Color.parseColor(nobleBean!!.bottom_color))
        // The same bottom_color is used for both stops, giving a flat fill. Color.parseColor
        // throws on a null or unparseable string, and this runs only after the rest of the page is
        // bound.
        val gradientTwo = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, bottomColor)
        // Both containers share this one drawable instance.
        gradientTwo.cornerRadius = AppUtil.dp2px(16f).toFloat()
        leftContainer?.background = gradientTwo
        rightContainer?.background = gradientTwo
    }

    /**
     * 更新贵族信息
     */
    fun updateMyNobleInfo(nobleInfo: MyNobleInfo) {
        // Redraws only the header and rebate state; the background, icons, privilege list and pay
        // texts from bindNobleData stay as they are.
        this.myNobleInfo = nobleInfo
        rebateStatus = myNobleInfo?.rebate_status ?: 0

        // 更新头部贵族信息
        if ((myNobleInfo?.noble_id ?: 0) < (nobleBean?.noble_id ?: 0)) {
            leftContainer?.visibility = View.VISIBLE
            rightContainer?.visibility = View.INVISIBLE
        } else {
            leftContainer?.visibility = View.INVISIBLE
            rightContainer?.visibility = View.VISIBLE
            // 刷新贵族信息
            gradeInfoText?.text = myNobleInfo?.grading_info
        }
        // 设置头像
        avatarImage?.let { ImageLoader.loadImageSimple(context, myNobleInfo?.icon_url, it) }
        if (myNobleInfo?.pendant_url?.contains("svga") == true) {
            SvgaUtil.showSvga(myNobleInfo?.pendant_url!!, pendantSvga, null)
        } else {
            pendantImage?.let { ImageLoader.loadImageSimple(context, myNobleInfo?.pendant_url, it) }
        }
        nameText?.text = myNobleInfo?.name
        nobleIconView?.let { ImageLoader.loadImageSimple(context, myNobleInfo?.noble_icon, it) }
        when (myNobleInfo?.noble_source) {
            1 -> {
                progressBar?.visibility = View.VISIBLE
                renewButton?.visibility = View.VISIBLE
                trialHint?.visibility = View.GONE
                val progressValue = (100 * (myNobleInfo?.grading_rate ?: 0f)).toInt()
                progressBar?.progress = if (progressValue < 2) 2 else progressValue
                progressLayout?.visibility = View.GONE
                gradeInfoText?.visibility = View.VISIBLE
                gradeInfoText?.text = myNobleInfo?.grading_info
            }
            2 -> {
                progressBar?.visibility = View.GONE
                renewButton?.visibility = View.VISIBLE
                trialHint?.visibility = View.GONE
                progressLayout?.visibility = View.VISIBLE
                gradeInfoText?.visibility = View.GONE
                gradeText?.text = myNobleInfo?.grading_info
                remainDayText?.text = myNobleInfo?.remain_day_info
            }
            3 -> {
                progressBar?.visibility = View.INVISIBLE
                renewButton?.visibility = View.GONE
                trialHint?.visibility = View.VISIBLE
                gradeInfoText?.visibility = View.VISIBLE
                gradeInfoText?.text = myNobleInfo?.grading_info
                // Unlike refreshNobleViews, the trial case here also writes remain_day_info,
                // though progressLayout's visibility is left unchanged.
                remainDayText?.text = myNobleInfo?.remain_day_info
                trialHint?.text = "${myNobleInfo?.noble_name}体验卡生效中（无返钻、不能保级）"
            }
        }
        when {
            // Same priority as in refreshNobleViews: repurchase, then status 0, then rebate_info.
            myNobleInfo?.is_repurchase == true -> {
                renewButton?.visibility = View.VISIBLE
                renewButton?.text = "点击续购"
            }
            rebateStatus == 0 -> renewButton?.visibility = View.GONE
            else -> {
                renewButton?.visibility = View.VISIBLE
                renewButton?.text = myNobleInfo?.rebate_info
            }
        }
    }

    /**
     * The argument keys must match those in newInstance. Parsing happens once per creation, so
     * updateMyNobleInfo changes are not written back to the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 获取参数
        arguments?.let {
            nobleBean = JsonUtils.fromJsonString(it.getString("key_noble_bean"), NobleBean::class.java)
            myNobleInfo = JsonUtils.fromJsonString(it.getString("key_my_noble_info"), MyNobleInfo::class.java)
        }
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_fragment_noble_privilege, container, false)
    }

    /**
     * Every view must be looked up before bindNobleData, which reads these fields; ids missing
     * from the layout leave the field null and the ?. calls skip it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        leftContainer = view.findViewById(R.id.leftContainer)
        rightContainer = view.findViewById(R.id.rightContainer)
        gradeInfoText = view.findViewById(R.id.tv_noble_grade_info)
        avatarImage = view.findViewById(R.id.iv_avatar)
        pendantSvga = view.findViewById(R.id.svgaImageView)
        pendantImage = view.findViewById(R.id.iv_pendant)
        nameText = view.findViewById(R.id.user_nick_name)
        nobleIconView = view.findViewById(R.id.iv_noble_identity)
        progressBar = view.findViewById(R.id.progress_bar)
        renewButton = view.findViewById(R.id.btn_renewal)
        trialHint = view.findViewById(R.id.tv_trial_card_message)
        progressLayout = view.findViewById(R.id.ll_bottom)
        gradeText = view.findViewById(R.id.tv_noble_grade)
        remainDayText = view.findViewById(R.id.tv_remained_time)
        backgroundSvga = view.findViewById(R.id.svgaImageViewBackground)
        backgroundImage = view.findViewById(R.id.iv_background)
        iconSvga = view.findViewById(R.id.svgaImageViewIcon)
        iconImage = view.findViewById(R.id.iv_icon)
        trialCardText = view.findViewById(R.id.tv_trial_card)
        privilegeCountText = view.findViewById(R.id.tv_noble_privilege)
        privilegeRecycler = view.findViewById(R.id.recycler_view)
        payInfoText = view.findViewById(R.id.tv_noble_buy)
        dayRebateText = view.findViewById(R.id.tv_back_diamond_day)
        totalRebateText = view.findViewById(R.id.tv_back_diamond)
        rechargeButton = view.findViewById(R.id.btn_buy)

        bindNobleData()
    }

    /**
     * Log tag used by onDestroy.
     */
    private val TAG = "LiveNoblePrivilegeFragment---"

    /**
     * Runs when the fragment is destroyed, not when its view is. Both page SVGA views are stopped
     * with clear set to true, and any exception is only logged so teardown continues; pendantSvga
     * is not stopped here.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug(TAG, "onDestroy")

        // 关闭svga
        try {
            backgroundSvga?.stopAnimation(true)
            iconSvga?.stopAnimation(true)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }
}
