/*
 * Shows a panel of icon and grid entries that slides up when opened and slides down before the
 * activity finishes. onCreate binds the views, gets the ViewModel and sets up both RecyclerViews.
 * It then fills them from JSON cached under "studio_entrance" and requests fresh data. Each
 * successful result is written back to that cache and pushed into both adapters. A tap on an entry
 * reports a click stat and passes the entry's route to UnifyJumpHandler. Event bus events
 * re-request data, and a tap on the root layout or a finished live publish plays the exit
 * animation and then finishes.
 */
package cn.galvivo.modules.main.ui.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics2.StatUtil
import app.policy.PolicyChecker
import util.KvStore
import app.util2.JsonUtils
import cn.galvivo.utilcode.util.StatusBarUtil
import app.util2.StringUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.R
import cn.galvivo.DialogActivity
import cn.galvivo.bean.GridItem
import cn.galvivo.bean.IconItem
import cn.galvivo.bean.StudioEntrance
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent
import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler
import cn.galvivo.modules.main.ui.adapter.GridItemAdapter
import cn.galvivo.modules.main.ui.adapter.IconItemAdapter
import cn.galvivo.modules.main.viewmodel.Make4ViewModel
import cn.galvivo.modules.oldphoto.utils.OldPhotoDialogs
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.util.AppUtil
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utils.event.LoginEvent
import com.alibaba.android.arouter.facade.annotation.Route
import cn.galvivo.util.LogUtil
import org.greenrobot.eventbus.Subscribe

@Route(path = "/main/Make4Activity")
class Make4Activity : DialogActivity(), LiveOptionHandler.PublishListener {
    /**
     * Read in initView and used as the start offset of the enter animation, so the panel begins
     * fully below the visible screen.
     */
    private var screenHeight: Int = 0
    /**
     * Gates the login refresh: a login event reloads data only while this is true, and the handler
     * clears it so one wait causes at most one reload.
     */
    private var waitingLogin = false
    private var rootLayout: LinearLayout? = null
    private var gridRecyclerView: RecyclerView? = null
    private var iconRecyclerView: RecyclerView? = null
    private var iconAdapter: IconItemAdapter? = null
    private var gridAdapter: GridItemAdapter? = null
    
    // ViewModel
    private var viewModel: Make4ViewModel? = null

    companion object {
        const val PLACE = "add"
    }

    private val logTag = "Make4Activity---"

    /**
     * Order matters: the views must be found before initView sets margins and attaches adapters.
     * The adapters must exist before loadCachedEntrance, because its setList calls are skipped on
     * null adapters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make4)

        rootLayout = findViewById(R.id.rl_root_layout)
        gridRecyclerView = findViewById(R.id.rv_grid)
        iconRecyclerView = findViewById(R.id.rv_icon)

        // 初始化ViewModel
        viewModel = ViewModelProvider(this).get(Make4ViewModel::class.java)

        initView()
        
        // 加载缓存数据
        loadCachedEntrance()
        
        initData()
        observeViewModel()
        onClick()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    @Subscribe
    fun onBuyVipSuccess(event: BuyVipSuccessEvent?) {
        // Reloads with the same false flag as the first load in initData, so the entries reflect
        // the new VIP state.
        viewModel?.getMake4Data(false)
    }

    @Subscribe
    fun onLoginEvent(event: LoginEvent) {
        // Both checks are needed: the message must be exactly "login", and the activity must be
        // waiting for it.
        if ("login" == event.msg && waitingLogin) {
            waitingLogin = false
            viewModel?.getMake4Data(true)
        }
    }

    fun onClick() {
        // A tap on the root layout acts as dismissal: it starts the slide-out animation and logs a
        // stat event. The activity finishes only when the slide-out ends.
        rootLayout?.setOnClickListener {
            showCancel()
            StatUtil.onEvent(53305006)
        }
    }

    fun initData() {
        viewModel?.getMake4Data(false)
    }

    fun initView() {
        screenHeight = AppUtil.getScreenHeight(this)
        
        // 状态栏处理
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(applicationContext)
        // The margin is applied only when a positive height is reported. The cast needs
        // rl_root_layout to exist with margin-capable layout params; a null value fails the cast.
        if (statusBarHeight > 0) {
            val layoutParams = rootLayout?.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = statusBarHeight
            rootLayout?.layoutParams = layoutParams
        }

        // 动画效果
        startEnterAnimation()
        
        // 初始化适配器
        initIcon()
        initGrid()
        
        // 上报页面浏览事件
        StatUtil.trackKeyValueEvent("add_page_exp")
    }

    fun observeViewModel() {
        // Success updates the cache and both lists, and may open the old-photo entry; Error logs
        // and shows a toast; any other state is only logged.
        viewModel?.data?.observe(this) { uiState ->
            when (uiState) {
                is Make4ViewModel.UiState.Success -> {
                    // 缓存数据
                    KvStore.put("studio_entrance", JsonUtils.toJson2(uiState.data))
                    
                    // 设置数据到适配器
                    iconAdapter?.setList(uiState.data.icon_items)
                    gridAdapter?.setList(uiState.data.grid_items)
                    
                    // 需要时跳转到老照片入口
                    if (uiState.showOldPhotoDialog) {
                        // The jump runs only inside the policy-check callback. It uses the first
                        // icon whose id is "old_photo"; if none exists or its route is null,
                        // nothing happens.
                        PolicyChecker.checkPolicy(this) {
                            OldPhotoDialogs.resetState()
                            val oldPhotoItem = uiState.data.icon_items.find { it.id == "old_photo" }
                            oldPhotoItem?.route?.let { route ->
                                UnifyJumpHandler.INS.jump(this, route, false)
                            }
                        }
                    }
                }
                is Make4ViewModel.UiState.Error -> {
                    LogUtil.log(uiState.message)
                    ToastUtils2.show("数据获取失败")
                }
                else -> {
                    LogUtil.log("Make4Activity", "Unknown Make4Event: $uiState")
                }
            }
        }
    }

    /**
     * An empty string or JSON that fails to parse returns quietly, leaving the lists empty until
     * the network result arrives.
     */
    fun loadCachedEntrance() {
        val cachedData = KvStore.getString("studio_entrance")
        if (StringUtil.isEmpty(cachedData)) {
            return
        }
        val entrance = JsonUtils.fromJsonString(cachedData, StudioEntrance::class.java) ?: return
        
        iconAdapter?.setList(entrance.icon_items)
        gridAdapter?.setList(entrance.grid_items)
    }

    fun initIcon() {
        iconRecyclerView?.let { recyclerView ->
            val gridLayoutManager = GridLayoutManager(this, 12)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The count is read on every call, so the column choice follows each setList.
                    // For example, 4 items gives span 3 (one row of 4), 5 items gives span 4 (rows
                    // of 3 and 2), 7 items gives span 3 (rows of 4 and 3), and 3 or fewer items
                    // gives span 4.
                    val itemCount = iconRecyclerView?.adapter?.getItemCount() ?: 0
                    // 4个或多于6个时每行4个，否则每行3个
                    return if (itemCount > 3) {
                        if (itemCount == 4 || itemCount > 6) 3 else 4
                    } else 4
                }
            }
            recyclerView.layoutManager = gridLayoutManager
        }
        
        val adapter = IconItemAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            handleIconItem(item)
        }
        iconAdapter = adapter
        iconRecyclerView?.adapter = adapter
        
        // Adds a 15dp gap above every icon cell, including the first row.
        iconRecyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = DensityUtils.dp2px(15.0f)
            }
        })
    }

    fun initGrid() {
        gridRecyclerView?.let { recyclerView ->
            val gridLayoutManager = GridLayoutManager(this, 3)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position == 0) 3 else 1
                }
            }
            recyclerView.layoutManager = gridLayoutManager
        }
        
        val adapter = GridItemAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            handleGridItem(item)
        }
        gridAdapter = adapter
        gridRecyclerView?.adapter = adapter
        
        gridRecyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Gives each grid cell 8dp above and 4dp on each side, so neighbouring cells end
                // up 8dp apart horizontally.
                outRect.top = DensityUtils.dp2px(8.0f)
                outRect.left = DensityUtils.dp2px(4.0f)
                outRect.right = DensityUtils.dp2px(4.0f)
            }
        })
    }

    /**
     * A null item or null id does nothing: no stat and no jump. The route is passed on as is, even
     * if null.
     */
    fun handleIconItem(item: IconItem?) {
        item?.let {
            val id = it.id
            if (id != null) {
                reportButtonClick(id)
                UnifyJumpHandler.INS.jump(this, it.route, false)
            }
        }
    }

    fun handleGridItem(item: GridItem?) {
        item?.let {
            val id = it.id
            if (id != null) {
                reportButtonClick(id)
                UnifyJumpHandler.INS.jump(this, it.route, false)
            }
        }
    }

    /**
     * The item id becomes the button_type value, so clicks are told apart by entry id under one
     * event name.
     */
    fun reportButtonClick(type: String) {
        StatUtil.trackKeyValueEvent(
            "add_page_button_click",
            KeyValueEvent("button_type", type)
        )
    }

    fun startEnterAnimation() {
        // Moves the panel from a full screen height below to its resting place over 300 ms.
        val showAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.ll_root_layout), "translationY", screenHeight.toFloat(), 0f)
        showAnimator.interpolator = AccelerateDecelerateInterpolator()
        showAnimator.duration = 300L
        showAnimator.start()
    }

    fun showCancel() {
        // Reads the screen height again instead of using the cached field, and slides the panel
        // back down by that amount.
        val hideAnimator = ObjectAnimator.ofFloat(
            findViewById<View>(R.id.ll_root_layout), "translationY", 
            0f, AppUtil.getScreenHeight(this).toFloat()
        )
        hideAnimator.interpolator = AccelerateDecelerateInterpolator()
        hideAnimator.duration = 300L
        hideAnimator.start()
        hideAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // finish() runs only after the slide-out ends, so the panel leaves the screen before
            // the activity closes.
            override fun onAnimationEnd(animation: Animator) {
                finish()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * When a live publish finishes, the activity closes the same way as a tap on the background.
     */
    override fun onPublishLiveFinish() {
        showCancel()
    }
}
