/*
 * Shows a bottom-aligned dialog of PK records: the totals from LivePkRecords, plus today's and
 * this week's match lists in two RecyclerViews that a pair of tabs switch between. show builds the
 * single Dialog held by the object, stores the presenter, and passes the views to bindViews. Both
 * dismiss and the dismiss listener clear the held Dialog, so the next show builds a fresh one.
 * Each list row, drawn by ZhanjiAdapter, loads the avatars and marks the winner through frame
 * visibility. On click, a row asks the stored presenter for that PK's contribution list and opens
 * the contribution dialog with it.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LivePkRecords
import cn.galvivo.modules.live_trtc.bean.LivePkWinListModel
import cn.galvivo.modules.live_trtc.presenter.PkPresenterV2
import cn.galvivo.util.LogUtil
import cn.galvivo.util.TextWidthUtil
import cn.galvivo.util.ToastUtils2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util2.ImageLoader

/**
 * pk对战记录弹窗
 */
object LivePkZhanjiDialogUtilV2 {

    /**
     * This log tag is shared with ZhanjiAdapter.
     */
    val TAG: String = javaClass.simpleName

    private var dialog: Dialog? = null
    /**
     * Kept at object level because ZhanjiAdapter is a nested class and reaches the presenter
     * through this property when a row is clicked. Each show that builds a dialog overwrites it.
     */
    var presenter: PkPresenterV2? = null
        private set

    fun dismiss() {
        // Clears the field only when a showing dialog is dismissed here. The dismiss listener
        // covers dismissals by outside touch or back.
        if (null != dialog  &&  dialog!!.isShowing) {
            dialog?.dismiss()
            dialog = null
        }
    }

    fun show(activity: Activity,
             data: LivePkRecords,
             callBack: (()-> Unit)?,
             presenter: PkPresenterV2?,
    ) {

        // A call made while a dialog is showing is ignored, including its data, callback and
        // presenter.
        if (null == dialog  ||  !dialog!!.isShowing) {
            this.presenter = presenter
            dialog = Dialog(activity, R.style.live_dialog_FullScreenStyle)

            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.dialog_live_pkzhanji_v2, null)

            // 绑定视图
            dialog!!.setContentView(view)
            // bindViews runs once per dialog before show, so the stats and both lists are filled
            // from this data only and stay unchanged while the dialog is open.
            bindViews(view, activity, data, callBack)

            // Read after setContentView has attached the view to the window. The width is then set
            // to the full screen width in pixels.
            val lp = view.layoutParams
            lp.width = activity.resources.displayMetrics.widthPixels
            view.layoutParams = lp

            dialog?.window!!.setGravity(Gravity.BOTTOM)
            dialog?.setCanceledOnTouchOutside(true)
            // The identity check stops a late dismiss of an older dialog from clearing a newer one
            // stored in the field.
            dialog?.setOnDismissListener { if (dialog === it) dialog = null }
            dialog?.window!!.setWindowAnimations(R.style.DialogInOutAnim)

            dialog?.show()
        }
    }

    private fun bindViews(view: View, activity: Activity, data: LivePkRecords, callBack: (()-> Unit)?) {
        view.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
        // Dismisses first, then runs the caller's callback if one was given.
        view.findViewById<ImageView>(R.id.btnlogin).setOnClickListener {
            dismiss()
            callBack?.invoke()
        }

        // 战绩统计
        val tvZhanjiRate = view.findViewById<TextView>(R.id.tvZhanjiRate)
        val tvAllCounts = view.findViewById<TextView>(R.id.tvAllCounts)
        val tvVictoryCounts = view.findViewById<TextView>(R.id.tvVictoryCounts)
        val tvMostVictory = view.findViewById<TextView>(R.id.tvMostVictory)

        // 今日/本周切换
        val tvZhanjiDay = view.findViewById<TextView>(R.id.tvZhanjiDay)
        val tvZhanjiWeek = view.findViewById<TextView>(R.id.tvZhanjiWeek)
        val rvZhanjiDay = view.findViewById<RecyclerView>(R.id.rvZhanjiDay)
        val rvZhanjiWeek = view.findViewById<RecyclerView>(R.id.rvZhanjiWeek)

        tvZhanjiRate.setText("" + data.pk_win_rate)

        tvAllCounts.setText("" + data.pk_counts)
        tvVictoryCounts.setText("" + data.pk_win_counts)
        tvMostVictory.setText("" + data.pk_maxWin)

        // 今日PK记录
        val adapter = ZhanjiAdapter(activity)
        // Each list is copied into a new ArrayList. A null today_list or week_list leaves that
        // RecyclerView empty.
        val todayList = ArrayList<LivePkWinListModel>()
        data.today_list?.let {
            todayList.addAll(it)
        }
        adapter.replaceData(todayList)
        rvZhanjiDay.layoutManager = LinearLayoutManager(activity)
        rvZhanjiDay.adapter = adapter

        // 本周PK记录
        val weekList = ArrayList<LivePkWinListModel>()
        val adapter2 = ZhanjiAdapter(activity)
        data.week_list?.let {
            weekList.addAll(it)
        }
        adapter2.replaceData(weekList)
        rvZhanjiWeek.layoutManager = LinearLayoutManager(activity)
        rvZhanjiWeek.adapter = adapter2

        // 默认是今天
        tvZhanjiDay.background = activity.getDrawable(R.drawable.shape_pk_zhan_month)
        tvZhanjiWeek.background = activity.getDrawable(R.drawable.shape_pk_zhan_month_week)
        tvZhanjiWeek.setTextColor(Color.parseColor("#ff71e7ff"))
        tvZhanjiDay.setTextColor(Color.parseColor("#cc33006a"))
        rvZhanjiDay.visibility = View.VISIBLE
        rvZhanjiWeek.visibility = View.GONE

        // 点击切换
        tvZhanjiDay.setOnClickListener {
            tvZhanjiDay.background = activity.getDrawable(R.drawable.shape_pk_zhan_month)
            tvZhanjiWeek.background = activity.getDrawable(R.drawable.shape_pk_zhan_month_week)
            tvZhanjiWeek.setTextColor(Color.parseColor("#ff71e7ff"))
            tvZhanjiDay.setTextColor(Color.parseColor("#cc33006a"))
            rvZhanjiDay.visibility = View.VISIBLE
            rvZhanjiWeek.visibility = View.GONE
        }
        tvZhanjiWeek.setOnClickListener {
            tvZhanjiDay.background = activity.getDrawable(R.drawable.shape_pk_zhan_month_l)
            tvZhanjiWeek.background = activity.getDrawable(R.drawable.shape_pk_zhan_month_week_l)
            tvZhanjiWeek.setTextColor(Color.parseColor("#cc33006a"))
            tvZhanjiDay.setTextColor(Color.parseColor("#ff71e7ff"))
            rvZhanjiDay.visibility = View.GONE
            rvZhanjiWeek.visibility = View.VISIBLE
        }
    }

    /**
     * Row adapter for both lists. The no-arg constructor leaves activity null, and in that case
     * row clicks send no request.
     */
    class ZhanjiAdapter() : BaseQuickAdapter<LivePkWinListModel, BaseViewHolder>(R.layout.item_live_pkzhanji) {

        var activity: Activity? = null
            private set

        constructor(activity: Activity) : this() {
            this.activity = activity
        }

        /**
         * BaseQuickAdapter calls this for each bound row, and every view here is set from item
         * alone.
         */
        override fun convert(helper: BaseViewHolder, item: LivePkWinListModel) {
            LogUtil.d(TAG,"ZhanjiAdapter,convert,item=$item")
            val index = data.indexOf(item)

            // 左边头像
            val leftAvatar = helper.getView<RoundRectImageView>(R.id.hipImgHead)
            // 右边头像
            val rightAvatar = helper.getView<RoundRectImageView>(R.id.hipImgHead1)
            // 左右边头像叠加框
            val llBorder = helper.getView<ImageView>(R.id.llBorder)
            val llBorderLeft = helper.getView<ImageView>(R.id.llBorderLeft)
            // 右边昵称
            val tvNickname2 = helper.getView<TextView>(R.id.tvNickname2)
            // From user_a only the left avatar is loaded. user_b supplies both the right avatar
            // and the right nickname.
            item.user_a?.let {
                ImageLoader.loadImage(activity, it.icon_url, 0, leftAvatar)
            }
            item.user_b?.let {
                ImageLoader.loadImage(activity, it.icon_url, 0, rightAvatar)

                // The limit is 24/2 = 12, measured by TextWidthUtil.getLength. A name of length 15
                // is cut by TextWidthUtil.truncate and gets "..." appended, while a name of length
                // 12 is truncated without the suffix.
                var nickname2 = TextWidthUtil.truncate(it.name, 24/2)
                if (TextWidthUtil.getLength(it.name) > 24/2) {
                    // 加...
                    nickname2 = nickname2 + "..."
                }
                tvNickname2?.text = nickname2

                LogUtil.d(TAG,"ZhanjiAdapter,convert,")
            }
            // 0平 1B队赢 2A队赢 3双方赢
            item.host_win?.let {
                // host_win chooses the winner frames. llBorder shows for 2 and llBorderLeft for 1,
                // both frames show for 3, and neither shows for 0 or any other value. A null
                // host_win skips this block, leaving the frames as the reused row view had them.
                val hostWin = it.toInt()
                when (hostWin) {
                    0 -> {
                        // 平
                        llBorder?.visibility = View.GONE
                        llBorderLeft?.visibility = View.GONE
                    }
                    1 -> {
                        // B队赢
                        llBorder?.visibility = View.GONE
                        llBorderLeft?.visibility = View.VISIBLE

                        // For 1 and 2 both frames get the deep yellow drawable, while 3 uses the
                        // other yellow drawable.
                        llBorder?.setImageResource(R.drawable.shape_live_pkzhanji_deep_yellow)
                        llBorderLeft?.setImageResource(R.drawable.shape_live_pkzhanji_deep_yellow)
                    }
                    2 -> {
                        // A队赢
                        llBorder?.visibility = View.VISIBLE
                        llBorderLeft?.visibility = View.GONE

                        llBorder?.setImageResource(R.drawable.shape_live_pkzhanji_deep_yellow)
                        llBorderLeft?.setImageResource(R.drawable.shape_live_pkzhanji_deep_yellow)
                    }
                    3 -> {
                        // 同时赢
                        llBorder?.visibility = View.VISIBLE
                        llBorderLeft?.visibility = View.VISIBLE

                        llBorder?.setImageResource(R.drawable.shape_live_pkzhanji_yellow)
                        llBorderLeft?.setImageResource(R.drawable.shape_live_pkzhanji_yellow)
                    }
                    else -> {
                        // 默认情况
                        llBorder?.visibility = View.GONE
                        llBorderLeft?.visibility = View.GONE
                    }
                }
            }

            // The listener is set on each bind and replaces the one left from the row's previous
            // item.
            helper.getView<View>(R.id.llCard)?.setOnClickListener {
                LogUtil.d(TAG,"ZhanjiAdapter,onItemChildClick,item=$item")
                activity?.let {
                    val pkId = "${item.pk_id}"
                    // Uses the presenter stored by the latest show. If that presenter is null, no
                    // request is made and nothing happens.
                    presenter?.getLivePkContributionList(pkId) { response ->
                        if (response.state == 200) {
                            // A 200 response with null data still opens the contribution dialog,
                            // showing an empty list.
                            val gongxianList = response.data ?: arrayListOf()
                            LivePkGongxianDialogUtilV2.show(activity!!, gongxianList, null)
                        } else {
                            // A failed state shows the server message, or "server error" when that
                            // message is null.
                            ToastUtils2.showShortToast(response.msg ?: "server error")
                        }
                    }
                }
            }
        }
    }
}
