/*
 * Shows a bottom-sheet dialog inviting a viewer to join the host's fan group, filled from the
 * FansViewerConfig passed in. showDialog inflates the layout and calls initDialogViews to look up
 * the child views into fields, then setDialogViews to fill them and attach click handlers. Clicks
 * hand the fans data back through the optional onViewerClick and onFollowClick callbacks in the
 * config and log a StatUtil event with the user and room ids. ListAdapter renders the privilege
 * list as a three-column grid. onDestroy closes any open dialog.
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
import analytics2.StatUtil
import app.base.mvp.BaseViewModel
import app.util2.ImageLoader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerPrivilegeBean
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.ClickUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.ImageUtils
import cn.galvivo.utilcode.util.ScreenUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 房间粉丝用户进入界面
 */
class LiveModelViewFansV650ViewerJoinUn(

    val param: FansViewerConfig

) : BaseViewModel() {

    private val tag = LiveModelViewFansV650ViewerJoinUn::class.java.simpleName

    /**
     * Built by showDialog and cleared by dismissDialog only when the dialog is showing, so a
     * dialog that is no longer showing stays referenced here.
     */
    var dialog: Dialog? = null
    var dialogView: View? = null

    /**
     * These view fields stay null until initDialogViews runs, and setDialogViews writes to them
     * through safe calls, so it does nothing to a view that was not found.
     */
    var avatarView: ImageView? = null
    var introView: TextView? = null
    var descView: TextView? = null
    var countView: TextView? = null
    var joinView: TextView? = null
    var recyclerView: RecyclerView? = null

    override fun initView() {
        super.initView()
        LogUtil.d(tag, "onCreate")
    }

    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.d(tag, "onCreate")
    }

    /**
     * Closes the dialog before the base class is torn down, so no window is left attached to the
     * activity.
     */
    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
    }

    fun dismissDialog() {
        LogUtil.d(tag, "dismissDialog")
        if (isDialogShowing(dialog)) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun initDialogViews() {
        LogUtil.d(tag, "initDialogViews")
        // Returns without touching the fields when no layout has been inflated yet, which is why
        // showDialog assigns dialogView before calling this.
        val view = dialogView ?: return
        avatarView = view.findViewById(R.id.iv_avatar)
        introView = view.findViewById(R.id.tv_v650_intro)
        descView = view.findViewById(R.id.tv_desc)
        countView = view.findViewById(R.id.tv_count)
        joinView = view.findViewById(R.id.tv_join)
        recyclerView = view.findViewById(R.id.rv_content)
    }

    fun setDialogViews() {
        LogUtil.d(tag, "setDialogViews")

        // intro
        introView?.text = SpanUtils().apply {
            append("")
            append("说明")
            append(" ")
            // The icon is scaled to 16dp by 16dp and appended after the label only if the bitmap
            // exists and is not recycled; otherwise the intro shows the text alone.
            ImageUtils.scale(
                ImageUtils.getBitmap(R.drawable.live_trtc_v650_viewer_open),
                DensityUtils.dp2px(16f), DensityUtils.dp2px(16f), true
            )?.let {
                if (!it.isRecycled) {
                    appendImage(it, 2)
                }
            }
        }.create()
        introView?.setOnClickListener {
            // Opens the introduce target from the fans data in the host activity; the click is
            // logged with location 5.
            UnifyJumpHandler.INS.jump(param.activity, param.fansViewerData?.introduce, false)

            StatUtil.onEvent(65007003, LinkedHashMap<String, String>().apply {
                put("current_user_id", "" + ServerHandler.getCurrentUserId())
                put("room_id", "" + LiveUserInfoCache.liveParam?.room_id)
                put("location", "5")
            })
        }

        // recycler view
        recyclerView?.layoutManager = GridLayoutManager(param.activity, 3)
        // Each dialog build gets a new adapter fed a mutable copy of the privilege list; a null
        // list leaves the grid empty.
        recyclerView?.adapter = ListAdapter(ListAdapterParam(
            param.activity
        )).apply {
            setNewData(param.fansViewerData?.privilege_list?.list?.toMutableList())
        }

        // join
        joinView?.text = "立即加入(${param.fansViewerData?.privilege_list?.cost ?: ""}钻石)"

        // 头像
        ImageLoader.loadImageLegacy(param.activity, LiveUserInfoCache.roomInfo?.host_icon_url, 0, avatarView)
        // v650描述
        descView?.text = param.fansViewerData?.anchor_info?.desc
        // 观看人数
        countView?.text = "共${param.fansViewerData?.anchor_info?.count ?: ""}人>"

        // Logged each time setDialogViews runs, which in this class happens once per dialog built
        // by showDialog.
        StatUtil.onEvent(65020003, LinkedHashMap<String, String>().apply {
            put("current_user_id", "" + ServerHandler.getCurrentUserId())
            put("room_id", "" + LiveUserInfoCache.liveParam?.room_id)
        })

        countView?.setOnClickListener {
            param.onViewerClick?.invoke(param.fansViewerData)

            StatUtil.onEvent(65020004, LinkedHashMap<String, String>().apply {
                put("current_user_id", "" + ServerHandler.getCurrentUserId())
                put("room_id", "" + LiveUserInfoCache.liveParam?.room_id)
            })
        }

        // 加入粉丝团
        joinView?.setOnClickListener {
            // Repeated taps that ClickUtil treats as fast clicks are dropped, so the follow
            // callback and its stat event fire once per accepted tap.
            if (ClickUtil.isFastClick()) return@setOnClickListener

            param.onFollowClick?.invoke(param.fansViewerData)

            StatUtil.onEvent(65020005, LinkedHashMap<String, String>().apply {
                put("current_user_id", "" + ServerHandler.getCurrentUserId())
                put("room_id", "" + LiveUserInfoCache.liveParam?.room_id)
                put("location", "1")
            })
        }
    }

    fun showDialog() {
        LogUtil.d(tag, "showDialog")
        // Returns early if the activity is gone or a dialog is already up, so at most one dialog
        // from this model is shown at a time; param.activity is then assumed non-null.
        if (!ActivityUtils.isActivityAlive(param.activity)) {
            return
        }
        if (isDialogShowing(dialog)) {
            return
        }
        dialog = Dialog(param.activity!!).also { dialog ->
            val content =
                LayoutInflater.from(param.activity).inflate(R.layout.dialog_v650_fans_viewer_join, null)
            // setContentView returns Unit, so both let blocks run; the views must be looked up
            // before setDialogViews fills them.
            dialog.setContentView(content).also {
                dialogView = content
                it?.let { initDialogViews() }
                it?.let { setDialogViews() }
            }
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            // Sizes the window to full screen width and 420dp tall, pins it to the bottom and
            // makes its background transparent with no dim behind it.
            dialog.apply {
                window?.attributes = window?.attributes?.also {
                    it.width = ScreenUtils.getScreenWidth()
                    it.height = DensityUtils.dp2px(420f)
                }
                window?.attributes?.dimAmount = 0f
                window?.setGravity(Gravity.BOTTOM)
                window?.setBackgroundDrawableResource(R.color.transparent)
            }
            dialog.show()
        }
    }

    class ListAdapter(

        private val param: ListAdapterParam

    ) : BaseQuickAdapter<LiveV650FansViewerPrivilegeBean, BaseViewHolder>(R.layout.item_fans_viewer_join_2) {

        private val tag = ListAdapter::class.java.simpleName

        /**
         * Loads the item's icon and shows its name, or an empty string when the name is null.
         */
        override fun convert(helper: BaseViewHolder, item: LiveV650FansViewerPrivilegeBean) {
            LogUtil.d(tag, "convert,item=" + item)
            val pos = data.indexOf(item)
            val ivIcon = helper.getView(R.id.iv_icon) as ImageView
            val ivName = helper.getView(R.id.iv_name) as TextView
            ImageLoader.loadImageWithDefaults(param.activity, item.icon, 0, ivIcon)
            ivName.text = item.name ?: ""
        }

    }

    /**
     * Carries the activity that the adapter uses as the context for image loading.
     */
    data class ListAdapterParam(

        var activity: Activity? = null

    )

}
