/*
 * Shows a live room's co-host streams from a fixed pool of ten item views. One slot is laid out
 * large at child index 0 of this layout. Every other active slot is stacked into link_content,
 * video tiles before audio tiles. Slots are claimed by addRenderView and freed by removeUser. A
 * full-screen change goes through pendingIndex and isSwitching, and 1200 ms later refreshViews
 * runs showFullScreen, updateLinkViews and notifyLinkChanged, in that order. setUserIds supplies
 * the ids and callback the layout decisions depend on.
 */
package cn.galvivo.modules.live_trtc.ui.views

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveParamLinkStatusItem
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.util.ScreenUtil
import cn.galvivo.util.AppUtil
import cn.galvivo.util.FoldScreenUtils
import cn.galvivo.util.LogUtil
import cn.galvivo.utilcode.util.CollectionUtils
import cn.galvivo.utilcode.util.DensityUtils
import cn.galvivo.utilcode.util.ScreenUtils
import java.util.ArrayList
import java.util.Calendar

class LiveRoomVideoAudioView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private val TAG = "LiveRoomVideoAudioView"

    /**
     * 是否全屏显示中
     */
    var isFullScreen = false

    /**
     * 是否小窗显示中
     */
    private var isSmallWindow = false

    /**
     * 是否切换全屏显示中
     */
    private var isSwitching = false

    /**
     * 上一次切换全屏的时间
     */
    private var lastSwitchTime: Long = 0L

    /**
     * 当前全屏显示的item
     */
    private var fullScreenIndex = 0

    /**
     * 正在切换全屏中的view
     */
    private var pendingIndex = 0

    /**
     * 回调
     */
    private var callback: LiveRoomVideoAudioViewCallBack? = null

    //房主id
    private var targetUserId: String? = null

    //自己id
    private var selfUserId: String? = null

    /**
     * 全屏显示的view
     */
    private var fullScreenView: LiveRoomVideoAudioItemView? = null

    /**
     * Built fresh, filling the parent, each time showFullScreen promotes a slot;
     * updateFullScreenParams then narrows it on tablets.
     */
    private var fullScreenParams: LayoutParams? = null

    /**
     * 连麦显示区域
     */
    lateinit var link_content: LinearLayout

    //view列表
    private val mLinkViewList = ArrayList<LiveRoomVideoAudioItemView>()

    /**
     * Kotlin runs initializers in declaration order, so the list and flags above are already set
     * here; declaring them below this block would leave them unset when initView uses them.
     */
    init {
        initView()
    }

    /**
     * The first refreshViews runs with both indices at 0 and no callback, so slot 0 is placed full
     * size while still GONE and no callback fires.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.live_layout_video_audio, this, true)
        link_content = findViewById(R.id.link_content)
        initRenderView()
        refreshViews()
    }

    /**
     * 添加render view
     */
    fun addRenderView(userId: String?, roleType: Int?): LiveRoomVideoAudioItemView? {
        LogUtil.d(TAG, "addRenderView, userId = $userId, roleType = $roleType")
        if (roleType == null) return null
        if (TextUtils.isEmpty(userId)) return null
        if (CollectionUtils.isEmpty(mLinkViewList)) return null
        val liveUserInfoCache = LiveUserInfoCache
        val pkUserId = liveUserInfoCache.liveParam?.live_pk?.pk_host_right?.id
        if (userId == pkUserId) {
            return null
        }

        //1、2为视频，3为语音
        val isVideo = roleType == 1 || roleType == 2
        //找闲置的view
        val view = findIdleView()
        // The !! cannot throw here, because the isEmpty check above already rejected null.
        view?.userId = userId!!
        view?.roleType = roleType
        view?.setIsVideo(isVideo)
        view?.visibility = VISIBLE
        liveUserInfoCache.videoItems = mLinkViewList
        return view
    }

    /**
     * Only roles 2 and 3 are reported, so role 1 slots are left out; e.g. slots with roles 1, 2, 3
     * and -1 give two items, the first with isVideo true and the second false.
     */
    @Synchronized
    fun getMaiLinks(): List<LiveParamLinkStatusItem> {
        //2为视频连麦，3为语音连麦
        val linkViews = mLinkViewList.filter {
            it.roleType == 2 || it.roleType == 3
        }
        return linkViews.map { view ->
            LiveParamLinkStatusItem().apply {
                userId = view.userId
                isVideo = view.roleType == 2
            }
        }
    }

    /**
     * For example, with slot 0 full and a tap on slot 2, pendingIndex becomes 2 and isSwitching
     * stays set for 1200 ms, after which refreshViews moves slot 2 to full size.
     */
    fun switchFullScreenTo(targetIndex: Int) {
        //正在切换中，快速切换无效
        if (isSwitching) {
            return
        }
        //如果当前全屏显示位置与目标位置相同，或切换中原位置与目标位置相同，无需处理
        if (targetIndex == fullScreenIndex || targetIndex == pendingIndex) {
            return
        }
        if (targetIndex < mLinkViewList.size && fullScreenIndex < mLinkViewList.size) {
            val renderView = mLinkViewList[targetIndex]
            // Audio-only slots can never be taken full screen.
            if (!renderView.isVideoMode()) return
            pendingIndex = targetIndex
            isSwitching = true

            // The local preview is switched off while it changes position; showFullScreen or
            // updateLinkViews later invoke the same callback with false to restore it.
            if (mLinkViewList[targetIndex].userId == selfUserId
                || mLinkViewList[fullScreenIndex].userId == selfUserId
            ) {
                //临时性关本地视频
                callback?.onChangeLocalView?.invoke(true)
            }

            /**
             * 进行延时切换
             */
            postDelayed({
                // Cleared before refreshViews so that any switch requested during that refresh is
                // not dropped.
                isSwitching = false
                refreshViews()
            }, 1200)
        }
    }

    /**
     * 找到闲置的view
     */
    fun findIdleView(): LiveRoomVideoAudioItemView? {
        // Scans in index order, so the lowest free slot wins; slot 0, which starts as the
        // full-screen slot, is the first one handed out.
        var idleView: LiveRoomVideoAudioItemView? = null
        for (view in mLinkViewList) {
            if (TextUtils.isEmpty(view.userId)) {
                idleView = view
                break
            }
        }
        return idleView
    }

    /**
     * 找到对应userId的renderView
     */
    fun findViewByUserId(userId: String?): LiveRoomVideoAudioItemView? {
        // Returns the first slot holding the id, or null when the id is empty or no slot matches.
        if (TextUtils.isEmpty(userId)) return null
        var renderView: LiveRoomVideoAudioItemView? = null
        for (view in mLinkViewList) {
            if (view.userId == userId) {
                renderView = view
                break
            }
        }
        return renderView
    }

    /**
     * The master id decides who may see close buttons and whose slot onFullScreenToggle and
     * removeUser bring to full size.
     */
    fun setUserIds(masterUserId: String?, myUserId: String?, callback: LiveRoomVideoAudioViewCallBack) {
        this.targetUserId = masterUserId
        this.selfUserId = myUserId
        this.callback = callback
    }

    private fun initRenderView() {
        val onCloseClick: (LiveRoomVideoAudioItemView) -> Unit = { view ->
            callback?.onCloseClick?.invoke(view.userId, view.roleType)
        }
        // Taps are throttled to one per 1500 ms, on top of the isSwitching guard; the tag holds
        // the slot's index in mLinkViewList.
        val onVideoViewClick: (LiveRoomVideoAudioItemView) -> Unit = {
            val currentTime = Calendar.getInstance().timeInMillis
            if (currentTime - lastSwitchTime >= 1500) {
                lastSwitchTime = currentTime
                switchFullScreenTo(it.tag as Int)
            }
        }
        val onUserClick: (LiveRoomVideoAudioItemView) -> Unit = {
            callback?.onUserClick?.invoke(it.userId)
        }
        val itemCallBack = LiveRoomVideoAudioItemCallBack(onCloseClick, onVideoViewClick, onUserClick)
        // The pool size is fixed here and never grows; addRenderView fails once all ten slots hold
        // an id.
        for (i in 0 until 10) {
            val view = LiveRoomVideoAudioItemView(context)
            view.callBack = itemCallBack
            // switchFullScreenTo reads this tag as a list index, so it must equal the slot's
            // position.
            view.tag = i
            view.visibility = GONE
            mLinkViewList.add(view)
        }
    }

    /**
     * The full-screen slot is skipped in both passes. A video tile already in link_content keeps
     * its place, but audio tiles are removed in the first pass and re-added in the second, so they
     * always end up after every video tile.
     */
    fun updateLinkViews() {
        //边上区域显示
        var view: LiveRoomVideoAudioItemView? = null
        for (i in mLinkViewList.indices) {
            if (i == fullScreenIndex) {
                continue
            }
            view = mLinkViewList[i]
            if (view.roleType == 1 || view.roleType == 2) {
                view.setIsVideo(true)
                view.setCoverVisible(false)
                view.setVideoIsFullScreen(true)
                view.setCardViewRadius(DensityUtils.dp2px(7f).toFloat())
                val params = LinearLayout.LayoutParams(AppUtil.dp2px(100f), AppUtil.dp2px(100f))
                params.topMargin = AppUtil.dp2px(6f)
                view.layoutParams = params
                if (view.parent != link_content) {
                    val pv = view.parent as? ViewGroup
                    pv?.removeView(view)
                    link_content.addView(view)
                }
                // Close buttons appear only when the local user is the master, and never on the
                // master's own tile.
                if (targetUserId == selfUserId) {
                    view.setCloseVisible(view.userId != selfUserId)
                } else {
                    view.setCloseVisible(false)
                }
                if (view.userId == selfUserId && view.isVideoMode()) {
                    //切换回本地渲染
                    callback?.onChangeLocalView?.invoke(false)
                }
            } else {
                // Role 3 slots are detached here and re-appended below; freed slots with role -1
                // stay detached.
                view.parent?.let {
                    val pv = it as? ViewGroup
                    pv?.removeView(view)
                }
            }
        }
        for (i in mLinkViewList.indices) {
            if (i == fullScreenIndex) {
                continue
            }
            view = mLinkViewList[i]
            if (view.roleType == 3) {
                view.setIsVideo(false)
                view.setCoverVisible(false)
                view.setVideoIsFullScreen(true)
                view.setCardViewRadius(DensityUtils.dp2px(7f).toFloat())
                val params = LinearLayout.LayoutParams(AppUtil.dp2px(100f), AppUtil.dp2px(50f))
                params.topMargin = AppUtil.dp2px(6f)
                view.layoutParams = params
                if (view.parent != link_content) {
                    val pv = view.parent as? ViewGroup
                    pv?.removeView(view)
                    link_content.addView(view)
                }
                if (targetUserId == selfUserId) {
                    view.setCloseVisible(view.userId != selfUserId)
                } else {
                    view.setCloseVisible(false)
                }
            }
        }
    }

    /**
     * The pool is not rebuilt on reattach, because initRenderView runs only from init; after this
     * point addRenderView returns null and switchFullScreenTo has no valid indices.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mLinkViewList.clear()
    }

    /**
     * 全屏显示view
     */
    fun showFullScreen() {
        // The slot that was full size before is not detached here; updateLinkViews, which runs
        // next in refreshViews, moves it into link_content or drops it.
        if (pendingIndex == fullScreenIndex && isFullScreen) {
            return
        }
        if (pendingIndex >= mLinkViewList.size) {
            return
        }
        isFullScreen = true
        fullScreenView = mLinkViewList[pendingIndex]
        //移除全屏显示的视图
        (fullScreenView?.parent as? ViewGroup)?.removeView(fullScreenView)
        fullScreenParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        updateFullScreenParams()
        if (isSmallWindow) {
            updateFullScreenLayout()
        }
        fullScreenView?.setCoverVisible(false)
        fullScreenView?.setVideoIsFullScreen(false)
        fullScreenView?.setCloseVisible(false)
        fullScreenView?.setCardViewRadius(0f)
        // Index 0 makes the large view the first child drawn, so it sits under link_content.
        fullScreenView?.let { addView(it, 0) }

        // fullScreenIndex changes only here, which is why showFullScreen must run before
        // updateLinkViews.
        fullScreenIndex = pendingIndex

        if (fullScreenView?.userId == selfUserId) {
            //恢复为本地渲染
            callback?.onChangeLocalView?.invoke(false)
        }
    }

    /**
     * 更新全屏显示区域
     */
    fun updateFullScreenLayout() {
        // For example, on a 1080 px wide screen the large view becomes 540 px wide and 250 dp
        // tall, 78 dp from the top.
        val width = ScreenUtil.getScreenWidth(context) / 2
        val height = ScreenUtil.dp2px(context, 250f)
        val topMargin = ScreenUtil.dp2px(context, 78f)
        val params = LayoutParams(width, height)
        params.topMargin = topMargin
        fullScreenView?.layoutParams = params
    }

    /**
     * 开麦列表变化回调
     */
    fun notifyLinkChanged() {
        // A failing listener is logged and swallowed, so refreshViews still completes.
        try {
            callback?.onMaiLinkChange?.invoke(getMaiLinks())
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * 刷新界面显示
     */
    fun refreshViews() {
        showFullScreen()
        updateLinkViews()
        notifyLinkChanged()
    }

    /**
     * 全屏切换
     */
    fun onFullScreenToggle(isFullScreen: Boolean) {
        // The parameter shadows the isFullScreen property, which is left unchanged here.
        isSmallWindow = !isFullScreen
        if (isFullScreen) {
            updateFullScreenParams()
        } else {
            val curView = findViewByUserId(targetUserId)
            if (curView?.tag != null) {
                val curIndex = curView.tag as Int
                // When the master's slot must be promoted first, the small layout is applied after
                // the same 1200 ms delay that switchFullScreenTo uses.
                if (curIndex != fullScreenIndex && curIndex != pendingIndex) {
                    switchFullScreenTo(curView.tag as Int)
                    postDelayed({
                        updateFullScreenLayout()
                    }, 1200)
                } else {
                    updateFullScreenLayout()
                }
            } else {
                updateFullScreenLayout()
            }
        }
    }

    /**
     * 移除用户视图
     */
    fun removeUser(userId: String?) {
        // Every slot with a matching id is cleared, duplicates included. The layout is refreshed
        // only if switching to the master's slot actually starts; otherwise the freed slot is just
        // hidden until the next refreshViews.
        if (TextUtils.isEmpty(userId)) return
        if (mLinkViewList.isEmpty()) return
        for (view in mLinkViewList) {
            if (userId == view.userId) {
                view.userId = ""
                view.roleType = -1
                view.visibility = GONE
            }
        }
        LiveUserInfoCache.videoItems = mLinkViewList
        val curView = findViewByUserId(targetUserId)
        if (curView?.tag != null) {
            switchFullScreenTo(curView.tag as Int)
        }
    }

    /**
     * Does nothing until showFullScreen has run once. Height always fills the parent. On tablets
     * the view is half the screen width and centred, over a grey background on this layout;
     * elsewhere it is full width on a transparent background.
     */
    fun updateFullScreenParams() {
        if (fullScreenView == null || fullScreenParams == null) {
            return
        }
        if (FoldScreenUtils.isTabletContext(context)) {
            fullScreenParams?.width = ScreenUtils.getScreenWidth() / 2
            setBackgroundColor(resources.getColor(R.color.live_C666666_C66))
            fullScreenParams?.addRule(CENTER_HORIZONTAL)
        } else {
            setBackgroundColor(Color.TRANSPARENT)
            fullScreenParams?.width = LayoutParams.MATCH_PARENT
        }
        fullScreenParams?.height = LayoutParams.MATCH_PARENT
        fullScreenView?.layoutParams = fullScreenParams
    }


}
