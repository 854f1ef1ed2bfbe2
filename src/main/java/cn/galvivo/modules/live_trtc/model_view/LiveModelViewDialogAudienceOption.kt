/*
 * Shows a bottom dialog of audience options in three horizontal lists (play, other, tool) and
 * fills them from a network request once the dialog is on screen. show() builds the Dialog and
 * inflates its layout. initDialogViews must run before setDialogViews, because the adapters are
 * attached to the recycler fields that the first call looks up. loadHostOptions runs last, so the
 * adapters exist when results arrive. Clicking any item whose kind is not "place" dismisses the
 * dialog and passes the item to itemClickListener.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.app.Dialog
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.R
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.live_trtc.bean.LiveAnchorOption
import cn.galvivo.modules.live_trtc.bean.LiveHostOptionItem
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import app.util2.ImageLoader
import app.base.mvp.BaseViewModel
import api.ApiClient

class LiveModelViewDialogAudienceOption(
        val activity: Activity?,
        private val liveType: Int,
        val itemClickListener: ((item: LiveHostOptionItem) -> Unit)?
) : BaseViewModel() {
    private val tag = LiveModelViewDialogAudienceOption::class.java.simpleName
    /**
     * One decoration is shared by all three lists and adds a 6dp left inset only to adapter
     * position 0. For example, the first item gets left = dp2px(6f), and every later item keeps
     * zero offsets.
     */
    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                outRect.left = AppUtil.dp2px(6f)
            }
        }
    }

    private var dialog: Dialog? = null
    private var contentView: View? = null
    private var rootView: View? = null
    private var toolRecycler: RecyclerView? = null
    private var toolAdapter: LiveHostOptionAdapter? = null
    private var playRecycler: RecyclerView? = null
    private var playAdapter: LiveHostOptionAdapter? = null
    private var otherRecycler: RecyclerView? = null
    private var otherAdapter: LiveHostOptionAdapter? = null

    override fun onDestroy() {
        super.onDestroy()
        dismissDialog()
    }

    fun dismissDialog() {
        LogUtil.log(tag, "dismissDialog")
        if (isDialogShowing(dialog)) {
            // dismiss() returns Unit, so the also block runs after it and clears the field,
            // letting a later show() build a fresh Dialog.
            dialog?.dismiss()?.also { dialog = null }
        }
    }

    /**
     * Sends liveType together with imUnreadNum and macStatus from LiveUserInfoCache.liveParam, and
     * each falls back to 0 when liveParam or the value is null. ioToMainTransformer delivers the
     * response on the main thread before any adapter is touched.
     */
    fun loadHostOptions() {
        ApiClient.getInstance().orCreateApiService
                .getAudienceOptions(liveType, LiveUserInfoCache.liveParam?.imUnreadNum ?: 0, LiveUserInfoCache.liveParam?.macStatus ?: 0)
                .compose(RxSchedulers.ioToMainTransformer<BaseResponse<LiveAnchorOption>>())
                .subscribe(object : Observer<BaseResponse<LiveAnchorOption>> {
                    override fun onSubscribe(d: Disposable) {
                        // Hands the request's Disposable to BaseViewModel through addSubscribe.
                        addSubscribe(d)
                    }

                    // Failures are only logged, so the lists stay empty.
                    override fun onError(e: Throwable) {
                        LogUtil.logError(e)
                    }

                    override fun onComplete() {

                    }

                    // Each group is appended only when it is non-empty, and a null data object or
                    // null list skips that group. show() creates new adapters each time it runs,
                    // so data appended during an earlier showing is not carried into the new
                    // lists.
                    override fun onNext(t: BaseResponse<LiveAnchorOption>) {
                        val other = t.data?.other
                        if (other != null && other.isNotEmpty()) {
                            otherAdapter?.addData(other)
                        }
                        val play = t.data?.play
                        if (play != null && play.isNotEmpty()) {
                            playAdapter?.addData(play)
                        }
                        val tool = t.data?.tool
                        if (tool != null && tool.isNotEmpty()) {
                            toolAdapter?.addData(tool)
                        }
                    }

                })
    }

    fun initDialogViews() {
        LogUtil.log(tag, "initDialogViews")
        // Returns without setting any field when show() has not yet inflated contentView.
        val contentView = contentView ?: return
        rootView = contentView.findViewById(R.id.root_view)
        playRecycler = contentView.findViewById(R.id.play_recyclerview)
        otherRecycler = contentView.findViewById(R.id.other_recyclerview)
        toolRecycler = contentView.findViewById(R.id.tool_recyclerview)
    }

    fun setDialogViews() {
        // The three adapters get the same handler: dismiss the dialog first, then forward the
        // clicked item.
        playAdapter = LiveHostOptionAdapter(activity) {
            dismissDialog()
            itemClickListener?.invoke(it)
        }
        otherAdapter = LiveHostOptionAdapter(activity) {
            dismissDialog()
            itemClickListener?.invoke(it)
        }
        toolAdapter = LiveHostOptionAdapter(activity) {
            dismissDialog()
            itemClickListener?.invoke(it)
        }
        // Each list gets its own horizontal layout manager, because a RecyclerView layout manager
        // cannot be attached to two RecyclerViews at once.
        playRecycler?.layoutManager = MyLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        playRecycler?.addItemDecoration(itemDecoration)
        playRecycler?.adapter = playAdapter
        otherRecycler?.layoutManager = MyLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        otherRecycler?.addItemDecoration(itemDecoration)
        otherRecycler?.adapter = otherAdapter
        toolRecycler?.layoutManager = MyLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        toolRecycler?.addItemDecoration(itemDecoration)
        toolRecycler?.adapter = toolAdapter
    }

    fun show() {
        // Returns early when the activity is destroyed or a dialog is already showing, so repeated
        // calls do not stack dialogs.
        if (isActivityDestroyed(activity)) return
        if (isDialogShowing(dialog)) return

        dialog = Dialog(activity!!)
        val inflater = LayoutInflater.from(activity)
        val contentView = inflater.inflate(R.layout.dialog_audience_option, null)
        dialog?.setContentView(contentView)
        this.contentView = contentView
        initDialogViews()
        setDialogViews()

        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)

        val window = dialog?.window
        val lp = window?.attributes

        // The dialog spans the full screen width and is 425dp tall. It is pinned to the bottom
        // edge and has a transparent window background.
        val dialogWidth = ScreenUtil.getScreenWidth(activity)
        lp?.width = dialogWidth
        lp?.height = ScreenUtil.dp2px(activity, 425f)
        window?.attributes = lp
        window?.attributes?.dimAmount = 0f
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.show()

        // Plays a slide-in animation on root_view. If the animation fails to load, the error is
        // logged and the dialog stays shown without it.
        try {
            val showAnim = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in)
            rootView?.startAnimation(showAnim)
        } catch (e: Exception) {
            LogUtil.logError(e)
        }

        // Called after setDialogViews, so onNext finds non-null adapters.
        loadHostOptions()
    }

    class LiveHostOptionAdapter(val activity: Activity?, private val itemClickListener: ((item: LiveHostOptionItem) -> Unit)?)
        : BaseQuickAdapter<LiveHostOptionItem, BaseViewHolder>(R.layout.item_audience_option) {
        override fun convert(helper: BaseViewHolder, item: LiveHostOptionItem) {
            val icon: ImageView = helper.getView(R.id.audience_option_item_icon)
            val title: TextView? = helper.getView(R.id.audience_option_item_title)
            // The click listener is set again on every bind and captures the item currently bound
            // to that row.
            helper.getView<View>(R.id.root).setOnClickListener {
                // items of kind "place" do not react to clicks
                if ("place" != item.kind) {
                    itemClickListener?.invoke(item)
                }
            }
            ImageLoader.loadImageWithDefaults(activity, item.logo_url, 0, icon)
            // A null title is shown as empty text.
            title?.text = item.title ?: ""
        }
    }

}
