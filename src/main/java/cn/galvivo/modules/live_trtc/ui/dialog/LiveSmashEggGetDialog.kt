/*
 * A dialog that presents the gifts won from smashing eggs. It shows a single-gift card when there
 * is one result and a three-column grid otherwise. Callers fill it with showResult, which records
 * resultCount, and then call show, which uses that count to jump the grid to the top and, one
 * second later, smooth-scroll to the last gift. A scroll listener hides the bottom hint image once
 * the last item sits flush with the grid's bottom. The confirm button runs onConfirm and closes
 * the dialog, while the close button only closes it.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.ImageLoader
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.SmashEggBean
import cn.galvivo.modules.live_trtc.ui.adapter.SmashEggGetDialogAdapter
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ClickUtil
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.CollectionUtils
import cn.galvivo.utilcode.util.ThreadUtils2

/**
 * onConfirm may be null, in which case the confirm button just dismisses the dialog.
 */
class LiveSmashEggGetDialog(context: Context, private val onConfirm: (() -> Unit)?) : BaseDialog(context, R.style.qpp_dialog) {
    lateinit var gift_recycler: RecyclerView
    lateinit var recycler_bottom_iv: ImageView
    lateinit var smash_egg_get_close: ImageView
    lateinit var smash_egg_get_button: ImageView

    lateinit var fl_one_content: LinearLayout
    lateinit var more_gift_content: FrameLayout
    lateinit var smash_egg_get_content: LinearLayout
    lateinit var gift_frame: ImageView
    lateinit var gift_icon: ImageView
    lateinit var gift_name: TextView
    lateinit var gift_diamond: TextView

    private var adapter: SmashEggGetDialogAdapter? = null
    /**
     * Holds the size of the last non-empty result list. It is 0 until showResult succeeds.
     */
    private var resultCount = 0

    override fun getTitle(): String {
        return "领取砸蛋奖励"
    }

    init {
        setContentView(R.layout.live_dialog_smash_egg_get)
        initViews()
    }

    private fun initViews() {
        gift_recycler = findViewById(R.id.gift_recycler)
        recycler_bottom_iv = findViewById(R.id.recycler_bottom_iv)
        smash_egg_get_close = findViewById(R.id.smash_egg_get_close)
        smash_egg_get_button = findViewById(R.id.smash_egg_get_button)
        fl_one_content = findViewById(R.id.fl_one_content)
        more_gift_content = findViewById(R.id.more_gift_content)
        smash_egg_get_content = findViewById(R.id.smash_egg_get_content)

        gift_frame = findViewById(R.id.gift_frame)
        gift_icon = findViewById(R.id.gift_icon)
        gift_name = findViewById(R.id.gift_name)
        gift_diamond = findViewById(R.id.gift_diamond)

        // The window is sized to its content and centred, and both the back key and a tap outside
        // it dismiss the dialog.
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        // recycler
        gift_recycler.layoutManager = GridLayoutManager(context, 3)
        gift_recycler.setHasFixedSize(true)
        adapter = SmashEggGetDialogAdapter()
        gift_recycler.adapter = adapter

        gift_recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Takes the last laid-out child, which is the lowest visible cell in the grid.
                val child = recyclerView.layoutManager!!.getChildAt(recyclerView.layoutManager!!.childCount - 1)!!
                val bottom = child.bottom
                val recyclerBottom = recyclerView.bottom - recyclerView.paddingBottom
                val position = recyclerView.layoutManager!!.getPosition(child)
                // The hint hides only when that child is the adapter's final item and its bottom
                // meets the grid's inner bottom edge. For example, with 9 gifts it hides only once
                // position 8 is fully in view.
                if (bottom == recyclerBottom && position == recyclerView.layoutManager!!.itemCount - 1) {
                    //滑动到底部
                    recycler_bottom_iv.visibility = View.INVISIBLE
                } else {
                    recycler_bottom_iv.visibility = View.VISIBLE
                }
            }
        })

        smash_egg_get_close.setOnClickListener { dismiss() }
        smash_egg_get_button.setOnClickListener {
            // Taps that ClickUtil.isFastClick flags are dropped before the callback runs.
            if (ClickUtil.isFastClick()) return@setOnClickListener
            onConfirm?.invoke()
            dismiss()
        }
    }

    private fun autoScroll() {
        // With zero or one result there is no grid to scroll.
        if (resultCount <= 1) {
            return
        }
        // The grid starts at the top, and after 1000 ms it smooth-scrolls to the last index. For
        // example, 7 results scroll to position 6.
        gift_recycler.scrollToPosition(0)
        ThreadUtils2.runOnUiThreadDelayed({ gift_recycler.smoothScrollToPosition(resultCount - 1) }, 1000)
    }

    /**
     * autoScroll runs after the window is shown and reads the resultCount set by an earlier
     * showResult, so showResult should be called first.
     */
    override fun show() {
        super.show()
        autoScroll()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun showResult(data: SmashEggBean) {
        // An empty result, or an activity that is no longer alive, returns with no views changed
        // and resultCount untouched.
        if (CollectionUtils.isEmpty(data.result)) {
            return
        }
        if (!ActivityUtils.isActivityAlive(context)) {
            return
        }
        val result = data.result
        resultCount = result.size
        // One result fills the single card and sets the container to 373dp. Any larger count shows
        // the grid and sets it to 443dp, each with its own background.
        if (result.size == 1) {
            fl_one_content.visibility = View.VISIBLE
            more_gift_content.visibility = View.GONE
            val layoutParams = smash_egg_get_content.layoutParams
            layoutParams.height = AppUtil.dp2px(373f)
            smash_egg_get_content.layoutParams = layoutParams
            smash_egg_get_content.background = context.resources.getDrawable(R.drawable.pic_manhantq_get_win_one_background, null)
            val bean = result[0]
            ImageLoader.loadImageWithDefaults(context, bean.level_icon, 0, gift_frame)
            ImageLoader.loadImageWithDefaults(context, bean.icon, 0, gift_icon)
            // A null name falls back to fixed placeholder text.
            gift_name.text = bean.name ?: "神秘礼物"
            gift_diamond.text = bean.diamond_cost.toString() + "钻"
        } else {
            fl_one_content.visibility = View.GONE
            more_gift_content.visibility = View.VISIBLE
            val layoutParams = smash_egg_get_content.layoutParams
            layoutParams.height = AppUtil.dp2px(443f)
            smash_egg_get_content.layoutParams = layoutParams
            smash_egg_get_content.background = context.resources.getDrawable(R.drawable.pic_win_surprise_more_background, null)
            // Only the multi-gift path hands data to the adapter. The single-gift path leaves the
            // grid's list as it was.
            adapter?.setList(result)
        }
    }
}
