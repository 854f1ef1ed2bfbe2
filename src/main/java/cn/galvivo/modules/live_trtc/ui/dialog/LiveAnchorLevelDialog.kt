/*
 * Shows a bottom-sheet dialog with a user's level. onCreate builds the list, then asks
 * AnchorLevelPresenter for data, either by target id or as the current user's history, and
 * showAnchorLevel fills the views when the data comes back. The list switches between all levels
 * and the levels whose status is false, and the expanded flag that toggleExpand flips decides
 * which one is shown. dismiss detaches this view from the presenter.
 */
package cn.galvivo.modules.live_trtc.ui.dialog

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveAnchorLevelBean
import cn.galvivo.modules.live_trtc.bean.LiveLevelBean
import cn.galvivo.modules.live_trtc.ui.adapter.LiveAnchorLevelAdapter
import cn.galvivo.modules.live_trtc.ui.views.LiveImageOrSVGAImageView
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.dialog.BaseDialog
import cn.galvivo.util.AppUtil

import cn.galvivo.R

import app.live.ui.AnchorLevelPresenter
import app.live.ui.AnchorLevelView

/**
 * A null context fails at once on the non-null assertion. When byId is false, targetId is ignored
 * and the current user's history is loaded instead.
 */
class LiveAnchorLevelDialog(context: Context? = null, private val targetId: Int = 0, private val byId: Boolean = false) : BaseDialog(context!!, 2131952811), AnchorLevelView {
    private var presenter: AnchorLevelPresenter? = null
    private var adapter: LiveAnchorLevelAdapter? = null
    private var arrowIcon: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var userName: TextView? = null
    private var curLevel: TextView? = null
    private var desc: TextView? = null
    private var privilegesText: TextView? = null
    private var levelIcon: LiveImageOrSVGAImageView? = null
    private var bgSvga: LiveImageOrSVGAImageView? = null
    private var progressBar: ProgressBar? = null
    private var gradientBg: RoundRectImageView? = null
    /**
     * Starts true, so the first toggleExpand call, made when data arrives, shows only the pending
     * levels and leaves the flag false.
     */
    private var expanded = true
    private var allLevels: MutableList<LiveLevelBean> = ArrayList()
    /**
     * Filled in showAnchorLevel with every level whose status is false, in list order.
     */
    private var pendingLevels: MutableList<LiveLevelBean> = ArrayList()

    override fun dismiss() {
        super.dismiss()
        presenter?.detachView()
    }

    override fun getTitle(): String {
        return "财富等级"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(2131559046)
        arrowIcon = findViewById(R.id.arrow_icon)
        recyclerView = findViewById(R.id.recycler_view)
        userName = findViewById(R.id.user_name)
        curLevel = findViewById(R.id.cur_level)
        desc = findViewById(R.id.desc)
        privilegesText = findViewById(R.id.privileges_text)
        levelIcon = findViewById(R.id.iv_icon)
        bgSvga = findViewById(R.id.bg_svga)
        progressBar = findViewById(R.id.progress_bar)
        gradientBg = findViewById(R.id.gradient_bg)
        window?.setGravity(Gravity.BOTTOM)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the full width and its
        // height fits its content.
        window?.setLayout(-1, -2)
        window?.setWindowAnimations(2131951902)
        window?.setBackgroundDrawableResource(2131235165)
        setCanceledOnTouchOutside(true)
        super.onCreate(savedInstanceState)
        // Order matters: setupRecycler creates the adapter and the arrow listener that
        // toggleExpand uses, and loadLevels starts the request whose result calls toggleExpand.
        setupRecycler()
        loadLevels()
    }

    @SuppressLint("Range")
    override fun showAnchorLevel(success: Boolean, data: LiveAnchorLevelBean) {
        userName?.setText(data.user?.name)
        progressBar?.setProgress(data.progress)
        curLevel?.setText(data.cur_level)
        desc?.setText(data.desc)
        levelIcon?.setImageUrl(data.level_icon)
        bgSvga?.setImageUrl(data.bg_svga_url)
        privilegesText?.setText("已获得" + data.privileges_count + "项特权")
        allLevels = data.levels
        for (i in 0 until allLevels.size) {
            if (!allLevels[i].status) {
                pendingLevels.add(allLevels[i])
            }
        }
        // Because expanded is still true from construction, this shows the pending levels and
        // turns the arrow from 180 to 0 degrees.
        toggleExpand()

        // set background drawable
        val startColor = data.start_color
        val endColor = data.end_color
        // Color.parseColor throws on text it cannot read, so both colours must start with "#", or
        // the background stays unchanged. For example, "#FF8800" and "#FFCC00" give a
        // top-to-bottom gradient from orange to yellow with 16dp rounded corners.
        if (startColor.startsWith("#") && endColor.startsWith("#")){
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.parseColor(startColor), Color.parseColor(endColor)))
            gradientDrawable.cornerRadius = AppUtil.dp2px(16f).toFloat()
            gradientBg?.background = gradientDrawable
        }
    }

    // rotates the arrow and switches the list between the pending levels and all levels
    fun toggleExpand() {

        val rotation: ObjectAnimator
        if (expanded) {
            rotation = ObjectAnimator.ofFloat(arrowIcon, "rotation", 180f, 0f)
        } else {
            rotation = ObjectAnimator.ofFloat(arrowIcon, "rotation", 0f, 180f)
        }
        // The flag is read before it is flipped. If it is true, the pending list is shown; if it
        // is false, the full list is shown. Each tap therefore alternates between the two.
        if (expanded) {
            adapter?.setNewInstance(pendingLevels)
        } else {
            adapter?.setNewInstance(allLevels)
        }
        expanded = !expanded
        rotation.duration = 100
        rotation.start()
    }

    fun loadLevels() {
        presenter = AnchorLevelPresenter(this)
        // The current user's id is converted from ServerHandler's value to Int for the history
        // request.
        if (byId) {
            presenter!!.loadAnchorLevel(targetId)
        } else {
            presenter!!.loadAnchorLevelHistory(ServerHandler.getCurrentUserId().toInt())
        }
    }

    fun setupRecycler() {
        arrowIcon?.setOnClickListener { view -> toggleExpand() }
        val layoutManager = MyLinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.setLayoutManager(layoutManager)
        val data = ArrayList<LiveLevelBean>()
        adapter = LiveAnchorLevelAdapter(data)
        // Inflating against the RecyclerView's parent gives the footer proper layout params
        // without attaching it there. The adapter then holds it as a footer below the rows.
        val footerView = LayoutInflater.from(this.context).inflate(2131559192, recyclerView?.getParent() as ViewGroup, false)
        adapter!!.addFooterView(footerView, -1, 1)
        recyclerView?.setAdapter(adapter)
    }
}
