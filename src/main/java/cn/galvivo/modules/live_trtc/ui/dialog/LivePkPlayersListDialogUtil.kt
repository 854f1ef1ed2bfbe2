/*
 * Shows a non-cancelable bottom-sheet dialog listing PK players, built from a
 * PkPlayersDialogParams that carries the activity, players, title and callbacks. show checks that
 * the activity is alive and that no dialog is showing, builds the dialog, and lets initViews bind
 * the title, buttons, empty image and a PlayerAdapter before sizing the window. toPlayerItems
 * wraps each player in a PlayersItem whose itemType picks one of two row layouts. Each way out
 * (close, confirm, cancel, or tapping a player's action view) goes through dismissDialog and one
 * of the caller's callbacks. The cancel and player paths also log a StatUtil event.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics2.StatUtil
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LivePkPlayersBeanClient
import cn.galvivo.modules.live_trtc.presenter.LiveRoomPresenter
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

object LivePkPlayersListDialogUtil {

    /**
     * Carries the activity used for image loading and the callback a row fires when its action
     * view is tapped.
     */
    class PlayerParams(
            var activity: Activity? = null,
            var callback: ((player: LivePkPlayersBeanClient?) -> Unit)? = null)

    /**
     * The single dialog this object tracks; show returns early while it is showing.
     */
    private var dialog: Dialog? = null

    fun show(param: PkPlayersDialogParams) {
        val currentActivity = param.activity
        if (!ActivityUtils.isActivityAlive(currentActivity)) {
            return
        }
        if (dialog?.isShowing == true) {
            return
        }
        dialog = Dialog(currentActivity!!, R.style.SingleChoiceDialog)
        val rootView = LayoutInflater.from(currentActivity).inflate(R.layout.dialog_live_pk_players, null)
        dialog?.setContentView(rootView)

        initViews(rootView, param)

        // 窗口尺寸和位置
        val dialogWindow = dialog?.window
        // Size and gravity are set on the window attributes: full screen width, 407 dp high,
        // anchored at the bottom.
        val layoutParams = dialogWindow?.attributes
        layoutParams?.width = ScreenUtil.screenWidth(currentActivity) // 全屏
        layoutParams?.height = ScreenUtil.dpToPx(currentActivity, 407f)
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.attributes = layoutParams
        dialogWindow?.setWindowAnimations(R.style.DialogSlideAnim)
        // Outside touches and the back key do not close the dialog, so it closes only through the
        // button and row handlers.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * Close and confirm behave the same way: the dialog is dismissed first, then onConfirm runs.
     */
    @SensorsDataInstrumented
    private fun onCloseClick(param: PkPlayersDialogParams, it: View) {
        dismissDialog()
        param.onConfirm?.invoke()
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    @SensorsDataInstrumented
    private fun onConfirmClick(param: PkPlayersDialogParams, it: View) {
        dismissDialog()
        param.onConfirm?.invoke()
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    /**
     * Unlike close and confirm, cancel runs onCancel before dismissing, then logs the event with
     * the title as pkType. A null title is logged as the text "null".
     */
    @SensorsDataInstrumented
    private fun onCancelClick(param: PkPlayersDialogParams, it: View) {
        param.onCancel?.invoke()
        dismissDialog()

        StatUtil.onEvent(53008014, mutableMapOf<String, String>().apply {
            this["pkType"] = "${param.title}"
        })
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }

    /**
     * The reference is cleared only inside the showing branch, so a dialog that is no longer
     * showing stays stored until show replaces it.
     */
    fun dismissDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            dialog = null
        }
    }


    /**
     * Used as the log tag by PlayerAdapter.convert.
     */
    val TAG = javaClass.simpleName
    fun initViews(rootView: View, param: PkPlayersDialogParams) {
        rootView.findViewById<ImageView>(R.id.image_view_close).setOnClickListener { onCloseClick(param, it) }
        rootView.findViewById<ImageView>(R.id.image_view_calm_down).setOnClickListener { onConfirmClick(param, it) }
        // 标题
        val tvTitle = rootView.findViewById<TextView>(R.id.text_view_title)
        val tvCancel = rootView.findViewById<TextView>(R.id.text_view_cancel)
        val rv = rootView.findViewById<RecyclerView>(R.id.recycler_view_players)
        val empty = rootView.findViewById<View>(R.id.img_empty)

        // The empty image is hidden only when the list is non-empty and its first player has
        // userType 1. Any other first entry leaves the image visible, even when players are
        // listed.
        fun hideEmpty() {
            if (param.players != null && param.players?.size != 0
                            && param.players?.get(0)?.userType == 1
            ) {
                empty?.visibility = View.GONE
            } else {
                empty?.visibility = View.VISIBLE
            }
        }

        hideEmpty()
        tvTitle?.text = param.title
        tvCancel?.setOnClickListener { onCancelClick(param, it) }
        // items
        val items = toPlayerItems(param.players)
        // Tapping a row's action hands its player to onPlayerClick and closes the dialog. It then
        // records the player's user id as other_user_id on the presenter's live parameters, if
        // they exist, and logs the event.
        val ad = PlayerAdapter(items, PlayerParams(param.activity).apply {
            this.callback = { player: LivePkPlayersBeanClient? ->
                param.onPlayerClick?.invoke(player)
                dismissDialog()
                LiveRoomPresenter.instance.liveParam?.let { liveStreamBean ->
                    liveStreamBean.other_user_id = player?.player?.user_info?.id
                }
                StatUtil.onEvent(53008015, mutableMapOf<String, String>().apply {
                    this["pkType"] = "${param.title}"
                })
            }
        })
        val lm = LinearLayoutManager(param.activity)
        rv?.layoutManager = lm
        rv?.adapter = ad
    }

    class PlayerAdapter(data: List<PlayersItem>, private val param: PlayerParams)
        : BaseMultiItemQuickAdapter<PlayersItem, BaseViewHolder>(data.toMutableList()) {

        /**
         * Each view type gets its own layout, and both layouts must contain the views that convert
         * looks up.
         */
        init {
            addItemType(PlayersItem.item1, R.layout.dialog_live_pk_players_item)
            addItemType(PlayersItem.item2, R.layout.dialog_live_pk_players_item_2)
        }

        override fun convert(helper: BaseViewHolder, item: PlayersItem) {
            LogUtil.debug(TAG, "PlayerAdapter,convert,item=$item")
            // When the activity is no longer alive, binding is skipped entirely, so a recycled row
            // keeps its earlier contents.
            if (!ActivityUtils.isActivityAlive(param.activity)) {
                return
            }
            val avatar = helper.getView<RoundRectImageView>(R.id.image_view_player_avatar)
            val nickname = helper.getView<TextView>(R.id.nickname)
            val tagVip = helper.getView<ImageView>(R.id.tagVip)
            val tvAction = helper.getView<TextView>(R.id.text_view_action)
            ImageLoader.loadImageNoPlaceholder(param.activity, item.player?.player?.user_info?.icon_url, 0, avatar)
            hideVipBadge(tagVip, item.player?.player?.user_info?.vip)
            // String templating turns a missing name into the text "null".
            nickname?.text = "${item.player?.player?.user_info?.name}"
            tvAction?.setOnClickListener { onItemClick(item, it) }
        }

        fun hideVipBadge(view: ImageView?, vip: Int?) {
            // The badge is hidden for every row, whatever vip holds.
            view?.visibility = View.GONE
        }

        @SensorsDataInstrumented
        private fun onItemClick(item: PlayersItem, it: View) {
            param.callback?.invoke(item.player)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    data class PlayersItem(var player: LivePkPlayersBeanClient? = null) : MultiItemEntity {
        companion object {
            const val item1 = 1
            const val item2 = 2
        }

        /**
         * A showTip of 1 selects the first layout; any other value, or a null player, selects the
         * second.
         */
        override val itemType: Int get() {
            return if (player?.showTip == 1) {
                item1
            } else {
                item2
            }
        }
    }

    /**
     * Null or empty input gives an empty list. Otherwise each entry, null ones included, becomes
     * one item, so three players with one null give three rows.
     */
    fun toPlayerItems(players: List<LivePkPlayersBeanClient?>?): MutableList<PlayersItem> {
        val items = mutableListOf<PlayersItem>()
        if (players == null || players.size == 0) {
            return items
        }
        players.forEach {
            items.add(PlayersItem().apply {
                player = it
            })
        }
        return items
    }
}
