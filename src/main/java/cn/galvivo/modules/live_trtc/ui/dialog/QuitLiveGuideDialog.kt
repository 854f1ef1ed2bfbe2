/*
 * Shows a bottom sheet when leaving a live room, offering recommended rooms in a two-column grid
 * plus cancel and quit buttons. init looks up the views, then initWindow sizes the window, sets up
 * the grid and adapter, and binds the clicks. updateRecommend fills the adapter from outside. The
 * quit button dismisses the dialog before calling funOnQuit.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveFinishRecommendInfo
import cn.galvivo.modules.live_trtc.ui.adapter.QuitGuideLiveAdapter
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.utilcode.util.CollectionUtils

class QuitLiveGuideDialog(val activity:Activity, private var funOnQuit: () -> Unit) : BaseDialog(activity, R.style.dim_dialog_style) {
    override fun getTitle() = "退出弹窗"
    lateinit var recycler_view: RecyclerView
    lateinit var bt_cancel: TextView
    lateinit var bt_quit: TextView
    private var adapter:QuitGuideLiveAdapter?=null

    init {
        setContentView(R.layout.live_trtc_dialog_quit_guide)
        recycler_view = findViewById(R.id.recycler_view)
        bt_cancel = findViewById(R.id.bt_cancel)
        bt_quit = findViewById(R.id.bt_quit)
        initWindow()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onQuitClick(view: View) {
        dismiss()
        funOnQuit()
    }

    private fun initWindow() {
        // The height is half the real window height, e.g. 1200 px on a 2400 px window, and the
        // width fills the screen.
        val height = AppUtil.getWindowRealHeight(activity) / 2
        window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)//宽度
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.bottomDialogAnimation)//底部出现动画
            setBackgroundDrawableResource(R.color.trans)

            // A dim amount of 0 leaves the content behind undarkened, even with the dim style
            // passed to the dialog.
            attributes?.dimAmount = 0.0f
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        // Two columns, and the fixed size lets the list skip re-measuring itself when the data
        // changes.
        recycler_view.setLayoutManager(GridLayoutManager(context, 2))
        recycler_view.setHasFixedSize(true)
        adapter = QuitGuideLiveAdapter()
        recycler_view.setAdapter(adapter)

        bt_cancel.setOnClickListener { onCancelClick(it) }
        bt_quit.setOnClickListener { onQuitClick(it) }
    }

    fun updateRecommend(isLandscape: Boolean, data: LiveFinishRecommendInfo) {
        // The list is only set in landscape and with at least one item. Otherwise the adapter
        // keeps whatever it held before, which is empty at first.
        if(!isLandscape || CollectionUtils.isEmpty(data.recommend_items)){
            return
        }
        adapter?.run {
            setNewData(data.recommend_items?.toMutableList())
        }
    }


}
