/*
 * Builds and drives a single bottom-sheet panel for a live PK, with all its state held in this
 * object's fields. showPkDialog inflates the layout, stores the views and wires their clicks,
 * sizes the window to the bottom of the screen, then lays it out from the presenter's current
 * pkStatus. The presenter side then pushes changes through refreshPkDialogStatus, updateCountDown,
 * updatePkInfo, onPkStart and onPunishment, and each of these does nothing unless the dialog is
 * showing. Clicks go back to the presenter or open other dialogs, and the dismiss listener clears
 * every field so no activity or view outlives the panel.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import analytics2.StatUtil
import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_common.widget.view.LivePkRuleDialog
import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2
import cn.galvivo.modules.live_trtc.presenter.PkPresenterV2
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.ActivityUtils
import app.util2.ImageLoader

/**
 * Only one panel can exist at a time, because every field describes the currently open dialog; all
 * of them are null before showPkDialog and after releaseReferences.
 */
object LivePkBottomDialogUtilV2 {

    private val TAG = javaClass.simpleName
    /**
     * Non-null while a panel exists; isDialogShowing reads it, so every public update depends on
     * it.
     */
    private var dialog: Dialog? = null
    private var activity: Activity? = null
    private var presenter: PkPresenterV2? = null

    // views
    private var rootView: View? = null
    private var closeButton: ImageView? = null

    private var matchLayout: View? = null
    private var leftStarButton: ImageView? = null
    private var rightLinkButton: ImageView? = null

    private var endPkLayout: View? = null
    private var leftAvatar: RoundRectImageView? = null
    private var leftName: TextView? = null
    private var rightAvatar: RoundRectImageView? = null
    private var rightName: TextView? = null

    private var countDownText: TextView? = null
    private var leftProgress: ProgressBar? = null
    private var rightProgress: ProgressBar? = null
    private var leftScore: TextView? = null
    private var rightScore: TextView? = null
    private var startPkLayout: View? = null
    private var matchStatusText: TextView? = null
    private var idleLayout: View? = null
    private var ruleButton: ImageView? = null
    private var endPkButton: ImageView? = null

    private var stopMatchButton: ImageView? = null

    private var retryButton: ImageView? = null


    /**
     * Must run after rootView is inflated, and binds nothing if it is null; only the close button
     * gets its listener here, the rest come from bindClickListeners.
     */
    private fun bindViews() {
        val v = rootView ?: return

        closeButton = v.findViewById(R.id.close_btn)
        closeButton?.setOnClickListener { onCloseClick(it) }

        matchLayout = v.findViewById(R.id.layout_wait_pk)
        leftStarButton = v.findViewById(R.id.btn_start_battle)
        rightLinkButton = v.findViewById(R.id.btn_buddy_battle)

        startPkLayout = v.findViewById(R.id.layout_pk_on)
        matchStatusText = v.findViewById(R.id.tv_match_status)

        endPkLayout = v.findViewById(R.id.layout_pk_end)
        leftAvatar = v.findViewById(R.id.pk_left_avatar)
        leftName = v.findViewById(R.id.pk_left_name)
        rightAvatar = v.findViewById(R.id.pk_right_avatar)
        rightName = v.findViewById(R.id.pk_right_name)

        countDownText = v.findViewById(R.id.pk_count_down)
        leftProgress = v.findViewById(R.id.pb_pk_left)
        rightProgress = v.findViewById(R.id.pb_pk_right)
        leftScore = v.findViewById(R.id.tv_pk_left_score)
        rightScore = v.findViewById(R.id.tv_pk_right_score)

        idleLayout = v.findViewById(R.id.layout_idle)

        ruleButton = v.findViewById(R.id.btn_rule)
        endPkButton = v.findViewById(R.id.btn_pk_end)

        stopMatchButton = v.findViewById(R.id.btn_stop_match)

        retryButton = v.findViewById(R.id.btn_retry)
    }

    private fun hideEndPkButton() {
        endPkButton?.visibility = View.GONE
    }

    /**
     * Run from the dismiss listener so the singleton keeps no activity, presenter or view of a
     * closed dialog.
     */
    private fun releaseReferences() {
        dialog = null
        activity = null
        presenter = null
        rootView = null
        closeButton = null
        matchLayout = null
        leftStarButton = null
        rightLinkButton = null
        endPkLayout = null
        leftAvatar = null
        leftName = null
        rightAvatar = null
        rightName = null
        countDownText = null
        leftProgress = null
        rightProgress = null
        leftScore = null
        rightScore = null
        startPkLayout = null
        matchStatusText = null
        idleLayout = null
        ruleButton = null
        endPkButton = null
        stopMatchButton = null
        retryButton = null
    }

    /**
     * Has to follow bindViews, since each safe call silently skips a view that is still null.
     */
    private fun bindClickListeners() {
        endPkButton?.setOnClickListener { view -> onEndPkClick(view) }
        ruleButton?.setOnClickListener { view -> onRuleClick(view) }
        retryButton?.setOnClickListener { view -> onRefreshClick(view) }
        stopMatchButton?.setOnClickListener { view -> onStopMatchClick(view) }
        leftStarButton?.setOnClickListener { view -> onStarPkClick(view) }
        rightLinkButton?.setOnClickListener { view -> onLinkScreenClick(view) }
    }

    fun isDialogShowing(): Boolean {
        return dialog?.isShowing == true
    }

    /**
     * The reference is cleared here only when the dialog was still showing; a dialog dismissed
     * some other way, such as by a touch outside, is released by its dismiss listener.
     */
    fun dismissDialog() {
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
                dialog = null
            }
        }
    }

    /**
     * Any pkStatus outside 1 to 4, or none, leaves every view as it was.
     */
    fun refreshPkDialogStatus(pkStatus: Int?) {
        if (!isDialogShowing()) return
        LogUtil.log(TAG, "refreshPkDialogStatus,pkStatus=$pkStatus")
        // pkStatus: 1 idle, 2 applying, 3 in PK, 4 ended
        when (pkStatus) {
            // Idle: the match choices and idle layout show, and waiting, retry and the battle
            // views hide.
            1 -> {
                matchLayout?.visibility = View.VISIBLE
                retryButton?.visibility = View.GONE
                startPkLayout?.visibility = View.GONE
                endPkLayout?.visibility = View.GONE
                idleLayout?.visibility = View.VISIBLE
                hideEndPkButton()
            }
            // Applying: the waiting view and retry button show; the status text comes from pkMode,
            // and any other mode or a null presenter keeps the previous text.
            2 -> {
                startPkLayout?.visibility = View.VISIBLE
                matchLayout?.visibility = View.GONE
                retryButton?.visibility = View.VISIBLE
                endPkLayout?.visibility = View.GONE
                idleLayout?.visibility = View.GONE
                // pkMode: 1 random match, 2 friends, 3 recommended users
                when (presenter?.pkMode) {
                    1 -> matchStatusText?.text = "等待匹配对手中"
                    2 -> matchStatusText?.text = "等待好友同意"
                    3 -> matchStatusText?.text = "等待推荐用户同意"
                }
                hideEndPkButton()
            }
            // In PK: the end button shows unless pkInfo.result is exactly true, so a missing
            // presenter, model, info or result leaves it visible.
            3 -> {
                endPkLayout?.visibility = View.VISIBLE
                startPkLayout?.visibility = View.GONE
                matchLayout?.visibility = View.GONE
                retryButton?.visibility = View.GONE
                idleLayout?.visibility = View.VISIBLE
                val isResult = presenter?.pkModel?.pkInfo?.result == true
                endPkButton?.visibility = if (isResult) View.GONE else View.VISIBLE
            }
            // Ended: the battle view stays visible for the final score, and ending is no longer
            // offered.
            4 -> {
                endPkLayout?.visibility = View.VISIBLE
                startPkLayout?.visibility = View.GONE
                matchLayout?.visibility = View.GONE
                retryButton?.visibility = View.GONE
                idleLayout?.visibility = View.VISIBLE
                hideEndPkButton()
            }
        }
    }


    /**
     * pkType 1 and 2 pick the title and are passed on to getPkPrecondition. The presenter and
     * activity are copied into locals so the async callback uses the ones current at request time,
     * even if the fields have been released by then.
     */
    private fun showPkPlayersDialog(pkType: Int) {
        val pkPresenter = presenter
        val pkActivity = activity
        pkPresenter?.getPkPlayersList { response ->
            if (!ActivityUtils.isActivityAlive(pkActivity)) {
                return@getPkPlayersList
            }
            // On state 200 the player list opens: cancelling sends getPkPrecondition with 0 and no
            // client, and choosing a player sends 1 with that client. Any other state only shows
            // the response message, or "error" when it has none.
            if (response.state == 200) {
                val params = PkPlayersDialogParams().apply {
                    activity = pkActivity
                    title = if (pkType == 1) "星光对抗" else "连屏对抗"
                    players = response.data
                    onCancel = { pkPresenter.getPkPrecondition(pkType, 0, null, null) }
                    onPlayerClick = { client -> pkPresenter.getPkPrecondition(pkType, 1, client, null) }
                }
                LivePkPlayersListDialogUtil.show(params)
            } else {
                ToastUtils2.showShortToast(response.msg ?: "error")
            }
        }
    }

    /**
     * A missing side leaves that side's views unchanged, and an avatar is loaded only when its URL
     * is non-null.
     */
    private fun bindPkInfo(pkInfo: LivePkInfoV2) {
        if (!isDialogShowing()) return
        pkInfo.pk_host_left?.let { left ->
            left.icon_url?.let { url -> ImageLoader.loadImageNoPlaceholder(activity, url, 0, leftAvatar) }
            leftName?.text = left.name
            leftScore?.text = "${left.score}"
        }
        pkInfo.pk_host_right?.let { right ->
            right.icon_url?.let { url -> ImageLoader.loadImageNoPlaceholder(activity, url, 0, rightAvatar) }
            rightName?.text = right.name
            rightScore?.text = "${right.score}"
        }
        // ratio is the left side's share: for example, 0.37 gives 37 on the left and 63 on the
        // right. toInt truncates, so 0.999 gives 99 and 1.
        val progress = (pkInfo.ratio * 100).toInt()
        leftProgress?.progress = progress
        rightProgress?.progress = 100 - progress
    }

    /**
     * Opens a confirm dialog in which only the first action sends endPkApply; the reply's message,
     * or "error", is shown as a toast.
     */
    private fun applyEndPk() {
        val callbacks = DualActionCallbacks().apply {
            firstAction = {
                presenter?.endPkApply { response ->
                    ToastUtils2.showShortToast(response?.msg ?: "error")
                }
            }
        }
        LiveTipDialogHelper.show(activity!!, callbacks)
    }

    // region callbacks
    private fun onCloseClick(view: View) {
        dismissDialog()
    }

    /**
     * The activity check guards applyEndPk, which dereferences the activity with !!.
     */
    private fun onEndPkClick(view: View) {
        val act = activity ?: return
        if (act.isFinishing) return
        applyEndPk()
    }

    /**
     * The rule dialog opens only for a live activity, but the event is logged either way.
     */
    private fun onRuleClick(view: View) {
        val act = activity
        if (act != null && !act.isFinishing) {
            val dialog = LivePkRuleDialog.create(act)
            dialog.show()
        }
        StatUtil.onEvent(53008012)
    }

    /**
     * Asks the presenter to retry while applying; the panel changes only when a new status is
     * pushed in.
     */
    private fun onRefreshClick(view: View) {
        presenter?.retry()
    }

    /**
     * The panel stays on the waiting view until the presenter reports a new status.
     */
    private fun onStopMatchClick(view: View) {
        presenter?.cancelLivePk()
        StatUtil.onEvent(53008013)
    }

    /**
     * Star PK is type 1 and link-screen PK is type 2; both first fetch the player list.
     */
    private fun onStarPkClick(view: View) {
        showPkPlayersDialog(1)
        StatUtil.onEvent(53008009)
    }

    private fun onLinkScreenClick(view: View) {
        showPkPlayersDialog(2)
        StatUtil.onEvent(53008010)
    }


    // endregion

    fun showPkDialog(activity: Activity, presenter: PkPresenterV2?) {
        // A second call while a panel is showing is ignored, so the first activity and presenter
        // stay bound.
        if (isDialogShowing()) {
            return
        }
        this.activity = activity
        this.presenter = presenter

        dialog = Dialog(activity, R.style.LiveDialogStyle)
        // rootView has to be set before bindViews, which returns early without it.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_pk_bottom_view_v2, null)
        dialog?.setContentView(rootView!!)

        bindViews()
        bindClickListeners()
        // resize
        val window = dialog?.window
        // The panel spans the full screen width and is 334dp high, anchored to the bottom.
        val params = window?.attributes
        params?.width = ScreenUtil.getScreenWidth(activity)
        params?.height = ScreenUtil.dp2px(activity, 334F)
        window?.attributes = params
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.DialogAnimaBottom)
        dialog?.setCanceledOnTouchOutside(true)
        // Releases the fields only if this is the current dialog, or if dismissDialog has already
        // nulled it. A stale dialog that closes after a newer one has opened therefore does not
        // wipe the newer one's views.
        dialog?.setOnDismissListener { d ->
            if (dialog == null || dialog === d) {
                releaseReferences()
            }
        }
        dialog?.show()
        // The layout is only refreshed after show(), because refreshPkDialogStatus returns early
        // while the dialog is not showing.
        presenter?.pkModel?.pkStatus?.let { refreshPkDialogStatus(it) }

        // Notifies the presenter last, once the panel is visible and laid out.
        presenter?.onPkDialogOpen()
    }

    /**
     * The text is shown exactly as given; the presenter does the formatting.
     */
    fun updateCountDown(countDownTime: String) {
        if (!isDialogShowing()) return
        countDownText?.text = countDownTime
    }

    /**
     * bindPkInfo repeats this check, so the showing test runs twice on this path.
     */
    fun updatePkInfo(pkInfo: LivePkInfoV2) {
        if (!isDialogShowing()) return
        bindPkInfo(pkInfo)
    }

    /**
     * The PK has started: the open panel shows the state the presenter's model now holds.
     */
    fun onPkStart() {
        if (!isDialogShowing()) return
        presenter?.pkModel?.pkStatus?.let { refreshPkDialogStatus(it) }
    }

    /**
     * The PK's result came with a punishment: it is decided, so it can no longer be ended early.
     */
    fun onPunishment() {
        if (!isDialogShowing()) return
        hideEndPkButton()
    }
}
