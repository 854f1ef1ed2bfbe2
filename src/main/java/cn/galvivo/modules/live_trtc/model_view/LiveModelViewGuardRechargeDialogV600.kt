/*
 * Builds and shows a bottom-anchored guard purchase dialog from a LiveGuardianListV600 and passes
 * the user's choices to callbacks supplied by the caller. showDialog stores the data, flags and
 * callbacks and inflates the layout. It then calls initDialogViews to look up the views and
 * setDialogViews to bind them, and both depend on those fields being set first. The level grid and
 * the privilege banner both read from the stored guardianData, and level selection is kept as a
 * select flag on each LiveGuardLevel in that list. Most clicks, and the display itself, report a
 * StatUtil event chosen by whether isAudience is true and the audience status is 1.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import analytics2.StatUtil

import app.base.mvp.BaseViewModel
import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveGuardLevel
import cn.galvivo.modules.live_trtc.bean.LiveGuardPrivalegeBean
import cn.galvivo.modules.live_trtc.bean.LiveGuardianListV600
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.util.ToastUtils2

import com.stx.xhb.androidx.XBanner

class LiveModelViewGuardRechargeDialogV600 : BaseViewModel() {

    val logTag: String = LiveModelViewGuardRechargeDialogV600::class.java.simpleName

    private var dialog: Dialog? = null
    private var rootView: View? = null
    private var context: Context? = null
    /**
     * Nullable, and only an explicit true takes the audience branches below, so null behaves like
     * false.
     */
    private var isAudience: Boolean? = null
    private var levelAdapter: GuardLevelDialog? = null
    private var guardianData: LiveGuardianListV600? = null

    private var ivClose: ImageView? = null
    private var ivGuardNow: ImageView? = null
    private var ivAnchorAvatar: ImageView? = null
    private var tvTitle: TextView? = null
    private var gridLevels: GridView? = null
    private var tvAction: TextView? = null
    private var tvDesc: TextView? = null
    private var bannerPrivilege: XBanner? = null

    /**
     * Set by showDialog and each invoked with a safe call, so a null one turns its click into a
     * no-op apart from the stat event.
     */
    private var levelSelectListener: ((data: LiveGuardLevel) -> Unit)? = null
    private var rechargeListener : (() -> Unit)? = null
    private var privilegeClickListener : ((data: LiveGuardPrivalegeBean) -> Unit)? = null
    private var anchorClickListener : ((anchorId: Int) -> Unit)? = null

    fun initDialogViews() {
        LogUtil.log(logTag, "initDialogViews")

        // Without an inflated root, no views are looked up and every view field keeps its previous
        // value.
        val rootView = this.rootView ?: return

        ivClose          = rootView.findViewById(R.id.iv_close)
        ivGuardNow       = rootView.findViewById(R.id.iv_guard_now)
        ivAnchorAvatar   = rootView.findViewById(R.id.iv_anchor_avatar)
        tvTitle          = rootView.findViewById(R.id.tv_title)
        gridLevels       = rootView.findViewById(R.id.grid_levels)
        tvAction         = rootView.findViewById(R.id.tv_action)
        tvDesc           = rootView.findViewById(R.id.tv_desc)
        bannerPrivilege  = rootView.findViewById(R.id.banner_privilege)
    }

    fun setDialogViews() {
        LogUtil.log(logTag, "setDialogViews")

        ivClose?.setOnClickListener {
            dismissDialog()
            StatUtil.onEvent(60012004)
        }

        ivGuardNow?.setOnClickListener {
            rechargeListener?.invoke()
            StatUtil.onEvent(60012002)
        }

        val iconUrl = guardianData?.anchor?.anchor_info?.icon_url
        ImageLoader.loadImageLegacy(context, iconUrl, 0, ivAnchorAvatar)

        // The second label is used only when isAudience is true and the status is 1, so a null
        // isAudience, missing data or any other status gives the first label.
        if (isAudience != true || guardianData?.audience?.current_audience_status?.status != 1)
            tvAction?.text = "一键续费"
        else
            tvAction?.text = "一键守护"

        ivAnchorAvatar?.setOnClickListener {
            // The anchor id is narrowed with toInt before it reaches anchorClickListener; a
            // missing id skips the callback, but the stat event is still sent.
            guardianData?.anchor?.anchor_info?.id?.let { anchorId -> anchorClickListener?.invoke(anchorId.toInt()) }
            StatUtil.onEvent(60012003)
        }

        tvAction?.setOnClickListener{
            // The selection is read from the adapter at click time; if nothing is selected, a
            // toast is shown and neither the callback nor a stat event fires.
            val selectLevel = levelAdapter?.getSelectedLevel()
            if (selectLevel == null) {
                ToastUtils2.showShort("请选择需要购买或者续费的守护")
                return@setOnClickListener
            }
            levelSelectListener?.invoke(selectLevel)
            when {
                isAudience == true && guardianData?.audience?.current_audience_status?.status == 1 -> StatUtil.onEvent(60012008)
                else -> StatUtil.onEvent(60012019)
            }
        }

        gridLevels?.numColumns = 3

        // On a tap, the description is replaced and every level's select flag is rewritten so that
        // only the tapped position is true, then the same list goes back to the adapter to redraw.
        // Stat events exist only for positions 0 to 2, so a fourth level records none.
        levelAdapter = GuardLevelDialog(context!!, onLevelSelected = {
            data, position ->
            tvDesc?.text = data.desc
            val list = guardianData?.audience?.guard_level_list
            if (list != null && list.size > 0) {
                for ((i, level) in list.withIndex()) {
                    LogUtil.log(logTag, "GuardGoodGridViewAdapter,onItemClick,i==position=" + (i == position) + "")
                    level.select = i == position
                }
                levelAdapter?.setData(list)

                if (isAudience == true && guardianData?.audience?.current_audience_status?.status == 1) {
                    when (position) {
                        0 -> StatUtil.onEvent(60012005)
                        1 -> StatUtil.onEvent(60012006)
                        2 -> StatUtil.onEvent(60012007)
                    }
                } else {
                    when (position) {
                        0 -> StatUtil.onEvent(60012016)
                        1 -> StatUtil.onEvent(60012017)
                        2 -> StatUtil.onEvent(60012018)
                    }
                }
            }
        })

        // The second level is selected by default
        val list = guardianData?.audience?.guard_level_list
        // With three levels the flags become false, true, false and tvDesc shows the second
        // level's desc; with a single level nothing is marked selected and tvDesc is left
        // unchanged.
        if (list != null && list.size > 0) {
            for ((i, level) in list.withIndex()) {
                val isSelected = i == 1
                LogUtil.log(logTag, "GuardGoodGridViewAdapter,onItemClick,i==position=" + (i == 1) + "")
                level.select = isSelected
                if (isSelected) tvDesc?.text = list[i].desc
            }
            levelAdapter?.setData(list)
        }

        gridLevels?.adapter = levelAdapter

        val privilegeList = guardianData?.guard_privalege_list
        if (privilegeList != null && privilegeList.size > 0) {
            // Privileges are grouped four per banner page
            val privilegeMap = HashMap<Int, ArrayList<LiveGuardPrivalegeBean>>()
            for ((i, privilege) in privilegeList.withIndex()) {
                // Integer division puts indices 0 to 3 on page 0, 4 to 7 on page 1 and so on, so
                // ten privileges give pages of 4, 4 and 2 under keys 0, 1 and 2 with no gaps.
                val index = i / 4
                if (privilegeMap[index] == null) {
                    privilegeMap[index] = ArrayList()
                    privilegeMap[index]!!.add(privilege)
                } else {
                    privilegeMap[index]!!.add(privilege)
                }
            }
            bannerPrivilege?.setmAdapter(XBanner.XBannerAdapter { banner, model, view, position ->
                if (position >= 0 && position < privilegeMap.size) {
                    val tList = privilegeMap[position]
                    val gridView = view.findViewById<GridView>(R.id.grid)
                    gridView.numColumns = 4
                    // Each page bind creates a fresh adapter for its four-column grid, wired to
                    // privilegeClickListener.
                    val gridAdapter = GuardPrivilegeAdapter(context!!, privilegeClickListener)
                    gridView.adapter = gridAdapter
                    if (tList != null && tList.isNotEmpty() && tList.size > 0) {
                        gridAdapter.setData(tList)
                    }
                }
            })
            val bannerData = ArrayList<ArrayList<LiveGuardPrivalegeBean>?>()
            for (key in privilegeMap.keys) bannerData.add(privilegeMap[key])
            bannerPrivilege?.setData(R.layout.item_privileage_banner, bannerData, null)
        }
    }

    public fun showDialog(context: Context?,
                          data: LiveGuardianListV600,
                          isAudience: Boolean?,
                          levelSelectListener: ((data: LiveGuardLevel) -> Unit)?,
                          rechargeListener: (() -> Unit)?,
                          privilegeClickListener: ((data: LiveGuardPrivalegeBean) -> Unit)?,
                          anchorClickListener: ((anchorId: Int) -> Unit)?) {
        LogUtil.log(logTag, "showDialog,context=$context,data=$data")

        // If either check fails, the method returns before storing anything, so the earlier
        // callbacks and data stay in place.
        if (!ActivityUtils.isActivityAlive(context)) return
        if (isDialogShowing(dialog)) return

        // These fields must be assigned before initDialogViews and setDialogViews run, because
        // both read them.
        this.levelSelectListener     = levelSelectListener
        this.rechargeListener        = rechargeListener
        this.privilegeClickListener  = privilegeClickListener
        this.anchorClickListener     = anchorClickListener

        this.guardianData        = data
        this.isAudience          = isAudience
        this.context             = context

        dialog = Dialog(context!!)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_live_guard_recharge_v600, null)
        dialog?.setContentView(view)
        rootView = view

        initDialogViews()
        setDialogViews()

        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        // Returning false does not consume the key, so the dialog's default key handling still
        // runs after dismissDialog.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) dismissDialog()
            false
        }

        val window = dialog?.window
        val lp = window?.attributes
        // The window spans the full screen width and is 483 dp tall, and it is then anchored to
        // the bottom over a transparent background.
        lp?.width = ScreenUtils.getScreenWidth()
        lp?.height = DensityUtils.dp2px(483f)
        window?.attributes = lp

        val lp2 = window?.attributes
        lp2?.dimAmount = 0.0f // 关闭背景变暗效果
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.show()

        if (this.isAudience == true && data.audience?.current_audience_status?.status == 1) {
            StatUtil.onEvent(60012001)
        } else {
            StatUtil.onEvent(60012015)
        }

    }

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)

        LogUtil.log(logTag, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()

        LogUtil.log(logTag, "onDestroy")

        // The dialog is closed before the level adapter is released.
        dismissDialog()
        levelAdapter?.onDestroy()
    }

    fun dismissDialog() {
        LogUtil.log(logTag, "dismissDialog")

        // The reference is cleared only when the dialog reports as showing, and after that the
        // next showDialog call builds a fresh Dialog.
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }

    }

}
