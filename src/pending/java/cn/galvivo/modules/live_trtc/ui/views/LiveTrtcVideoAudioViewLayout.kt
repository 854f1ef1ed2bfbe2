/*
 * Manages a fixed pool of seven live-stream tiles inside one RelativeLayout. Each tile is paired
 * with a RenderViewModel that records the user and role occupying it and a position index. Index 0
 * is the full-screen tile: addRenderView fills free slots and removeUser empties them.
 * refreshLayout turns indices and roles into layout params, with video tiles in a right-hand
 * column and audio tiles stacked below. switchViewLayout swaps a model's index with the
 * full-screen one and re-lays out; tile clicks and setHostFullScreen use it to promote a user,
 * while close and avatar clicks go on to the Callback.
 */
package cn.galvivo.modules.live_trtc.ui.views

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import cn.galvivo.bean.BaseBean
import cn.galvivo.common.ui.util.DisplayUtil
import cn.galvivo.modules.live_trtc.presenter.LiveParamProvider
import cn.galvivo.util.LogUtil
import org.jetbrains.anko.backgroundColor

class LiveTrtcVideoAudioViewLayout : RelativeLayout, LiveTrtcVideoAudioView.LiveTrtcVideoAudioViewListener {

    private val TAG = LiveTrtcVideoAudioViewLayout::class.java.simpleName
    /**
     * Number of tiles built at construction, which also caps how many users addRenderView can seat
     * at once.
     */
    private val viewCount = 7

    private var hostId: String? = null
    private var selfId: String? = null
    private var callback: Callback? = null
    /**
     * Filled in initViews with one model per child view; indices start as 0..viewCount-1 and are
     * only ever swapped, so they stay a permutation of that range.
     */
    var modelList: ArrayList<RenderViewModel>? = null
    private var viewContext: Context? = null

    constructor(context: Context) : super(context) {
        initViews(context)
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initViews(context)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        initViews(context)
    }

    /**
     * Matches by reference identity against each model's renderView, so a view not owned by this
     * layout yields null.
     */
    private fun findModelByView(view: LiveTrtcVideoAudioView?): RenderViewModel? {
        LogUtil.d(TAG, "findEntity,layout=$view")
        return modelList?.firstOrNull { it.renderView === view }
    }

    //点击videoView
    override fun onVideoViewClick(view: LiveTrtcVideoAudioView) {
        val model = findModelByView(view)
        LogUtil.d(TAG, "onVideoViewClick" + ",view=${view}," +
                "model?.index=${model?.index},model?.userId=${model?.userId}")
        // Audio tiles are ignored; only a video tile is promoted, by swapping its index with the
        // full-screen model.
        if (model != null && view.isVideo()) {
            switchViewLayout(model.index)
        }
    }

    //关闭连线
    override fun onCloseClick(view: LiveTrtcVideoAudioView) {
        LogUtil.d(TAG, "onCloseClick,view=$view")
        val model = findModelByView(view)
        LogUtil.d(TAG, "onCloseClick" + ",view=${view},model?.index=${model?.index},model?.userId=${model?.userId}")
        // A click from a view with no matching model is dropped without reaching the callback.
        if (model != null) {
            callback?.onCloseRequested(model.userId, model.roleType, view)
        }
    }

    //点击头像
    override fun onUserClick(view: LiveTrtcVideoAudioView) {
        LogUtil.d(TAG, "onUserClick,view=$view")
        val model = findModelByView(view)
        LogUtil.d(TAG, "onUserClick" + ",view=${view},model?.index=${model?.index},model?.userId=${model?.userId}")
        if (model != null) {
            callback?.onUserSelected(model.userId, view)
        }
    }


    fun setCallback(callback: Callback?) {
        LogUtil.d(TAG, "setCallback,callback=$callback")
        this.callback = callback
    }

    fun setHostId(userId: String?) {
        LogUtil.d(TAG, "setHostId,hostId=$userId")
        this.hostId = userId
    }

    fun setSelfId(myUserId: String?) {
        LogUtil.d(TAG, "setMyId,myUserId=$myUserId")
        this.selfId = myUserId
    }

    fun setHostFullScreen() {
        // Finds the model currently at index 0, the full-screen slot.
        val indexEntity = modelList?.filter { it.index == 0 }
        if (indexEntity?.isNotEmpty() == true) {
            // With hostId still null nothing matches, because model userIds are non-null, so no
            // swap happens.
            val host = findModelByUserId(hostId)
            LogUtil.d(TAG, "setHostFullScreen" + ",fullScreenEntity.userId=" + indexEntity[0]!!.userId + "" +
                    ",fullScreenEntity.index=" + indexEntity[0]!!.index + "," +
                    "host?.userId=" + host?.userId + ",host?.index=" + host?.index + "")
            // Swapping only when the host sits elsewhere avoids a redundant refreshLayout.
            if (host != null && host.index != indexEntity[0]!!.index) {
                switchViewLayout(host.index)
            }
        }
    }

    /**
     * Runs from every constructor and builds all child views up front, hidden, so adding a user
     * later only claims a slot and shows it.
     */
    private fun initViews(context: Context) {
        LogUtil.d(TAG, "init")
        viewContext = context
        modelList = ArrayList()
        (0 until viewCount).forEach {
            //将renderView加到渲染器中
            val view = LiveTrtcVideoAudioView(context)
            view.visibility = View.GONE
            view.backgroundColor = Color.BLACK
            // The layout listens to every child; refreshLayout later clears the full-screen tile's
            // listener and re-sets it on side tiles.
            view.setCallBack(this)
            addView(view)
            val model = RenderViewModel()
            model.renderView = view
            model.index = it
            modelList?.add(model)
        }
    }


    /**
     * 释放renderView的资源
     */
    fun releaseResource() {
        LogUtil.d(TAG, "releaseResource")
        val list: List<RenderViewModel>? = this@LiveTrtcVideoAudioViewLayout.modelList
        // An empty list returns early, and a null list does nothing because the safe-call forEach
        // is skipped.
        if (list?.isEmpty() == true) return
        list?.forEach {
            it.renderView?.release()
        }
    }

    /**
     * Clears the first slot holding userId. If that user is full screen, the host is swapped in
     * first so the freed slot leaves index 0. When the removed user is the host itself, the swap
     * does nothing because switchViewLayout rejects index 0.
     */
    fun removeUser(userId: String?) {
        LogUtil.d(TAG, "recyclerView,userId=$userId")
        userId ?: return
        modelList ?: return
        val indexEntity = modelList?.filter { it.index == 0 }
        if (indexEntity?.isNotEmpty() == true && userId == indexEntity[0].userId) {
            val host = findModelByUserId(hostId)
            host?.let { this@LiveTrtcVideoAudioViewLayout.switchViewLayout(host.index) }
        }
        for (it in modelList!!) {
            if (userId == it.userId) {
                it.renderView?.visibility = View.GONE
                // An empty userId frees the slot for addRenderView and drops it from validRenders;
                // roleType -1 keeps it out of both tile lists. Only visibility changes here, and
                // positions are recomputed by the next refreshLayout.
                it.userId = ""
                it.roleType = -1
                break
            }
        }
    }


    /**
     * Recomputes layout params for occupied tiles from screen size and stream dimensions, and uses
     * hostId and selfId to decide close-button visibility.
     */
    fun refreshLayout() {
        LogUtil.d(TAG, "refreshLayout,modelList=$modelList")
        val screenHeight = DisplayUtil.getScreenHeight(viewContext)
        val screenWidth = DisplayUtil.getScreenWidth(viewContext)
        // Stream size falls back to 368x640 when LiveParamProvider has no params.
        val videoWidth = LiveParamProvider.instance?.getLiveParamBean()?.live_param?.videoWidth ?: 368
        val videoHeight = LiveParamProvider.instance?.getLiveParamBean()?.live_param?.videoHeight ?: 640
        val scaleVideo = videoHeight * 1.0f / videoWidth
        val scaleScreen = screenHeight * 1.0f / screenWidth
        // Both branches yield scaleVideo, so tile shape follows the stream, e.g. 640/368 ≈ 1.739.
        val scale = if (scaleVideo != scaleScreen) scaleVideo else scaleScreen
        val isHost = LiveParamProvider.instance?.getLiveParamBean()?.isHost == true
        //上部分占位
        val topSpace = DisplayUtil.dp2px(viewContext, 93f)
        //右边占位
        val rightSpace = DisplayUtil.dp2px(viewContext, 10f)
        //下部分占位
        val bottomSpace = DisplayUtil.dp2px(viewContext, 98f)
        //间距
        val margin = DisplayUtil.dp2px(viewContext, 10f)
        //小视频占用高度
        val subVideoHeight = ((screenHeight - topSpace - bottomSpace - margin * 2) / 3.0).toInt()
        //小视频占用宽度
        val subVideoWidth = (subVideoHeight / scale).toInt()


        // Assuming dp2px scales by a density of 3 on a 1920px-high screen, topSpace 279,
        // bottomSpace 294 and margin 30 give subVideoHeight (1920-279-294-60)/3 = 429 and
        // subVideoWidth 429/1.739 = 246. Audio tiles share that width at 144px high.
        val audioHeight = DisplayUtil.dp2px(viewContext, 48f)


        LogUtil.d(TAG, "refreshLayout" + ",modelList=${modelList}," +
                "screenHeight=${screenHeight},screenWidth=${screenWidth}," +
                "videoWidth=${videoWidth},videoHeight=${videoHeight}," +
                "scaleVideo=${scaleVideo},scaleScreen=${scaleScreen},isHost=${isHost}," +
                "subVideoHeight=${subVideoHeight},subVideoWidth=${subVideoWidth},audioHeight=${audioHeight}," +
                "audioWidth=${subVideoWidth}")
        // Only occupied slots count; with none occupied, no params are touched at all.
        val validRenders = modelList?.filter { TextUtils.isEmpty(it.userId).not() }
        LogUtil.d(TAG, "refreshLayout,validRenders=$validRenders")

        //先设置渲染器中的渲染view
        if (validRenders?.isNotEmpty() == true) {
            // The full-screen model fills the parent with no name or close button. Its listener is
            // cleared, so clicks on it never reach this layout's handlers.
            val large = validRenders.lastOrNull { it.index == 0 }
            if (large != null) {
                val param = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                large.renderView?.layoutParams = param
                large.renderView?.setCoverVisible(false)
                large.renderView?.setVideoUserNameVisible(false)
                large.renderView?.setCloseVisible(false)
                large.renderView?.setCallBack(null)
            }
            LogUtil.d(TAG, "refreshLayout,large=$large")

            // Roles 1 and 2 are tiled as video and 3 as audio, matching the isVideo flag set in
            // addRenderView; freed slots (role -1) fall in neither.
            val subVideos = modelList?.filter { (it.roleType == 1 || it.roleType == 2) && it.index != 0 }
            val subVideoSize = subVideos?.size ?: 0
            LogUtil.d(TAG, "refreshLayout,subVideoSize=$subVideoSize")
            // Audio tiles also exclude the full-screen model, so a model at index 0 is never
            // tiled.
            val audios = modelList?.filter { it.roleType == 3 && it.index != 0 }

            //设置小视频的渲染控件
            if (subVideos?.isEmpty() != true) {
                subVideos?.forEachIndexed { index, renderView ->
                    val videoParam = LayoutParams(subVideoWidth, subVideoHeight)
                    // Tiles sit rightSpace from the right edge and stack downward in list order,
                    // e.g. the second one gets topMargin 279 + 1*(429+30) = 738 with the numbers
                    // above.
                    videoParam.leftMargin = screenWidth - subVideoWidth - rightSpace
                    videoParam.topMargin = topSpace + index * (subVideoHeight + margin)

                    LogUtil.d(TAG, "refreshLayout,videoParam.leftMargin=${videoParam.leftMargin}," +
                            "videoParam.topMargin=${videoParam.topMargin}")
                    renderView.renderView?.layoutParams = videoParam
                    renderView.renderView?.setCoverVisible(false)
                    renderView.renderView?.setVideoUserNameVisible(true)

                    // Close buttons appear only when the local user is the host, and never on the
                    // host's own tile.
                    if (hostId == selfId) {
                        renderView.renderView?.setCloseVisible(renderView.userId != selfId)
                    } else {
                        renderView.renderView?.setCloseVisible(false)
                    }
                    renderView.renderView?.setCallBack(this)

                    // Brought to front so the side tile draws above the match-parent full-screen
                    // tile.
                    bringChildToFront(renderView.renderView)
                }
            }

            LogUtil.d(TAG, "refreshLayout" + ",audios.size=${audios?.size}")
            //设置音频的渲染控件
            if (audios?.isEmpty() != true) {
                audios?.forEachIndexed { index, renderView ->
                    val audioParam = LayoutParams(subVideoWidth, audioHeight)
                    audioParam.leftMargin = screenWidth - subVideoWidth - rightSpace
                    // Audio tiles start below every video tile: with two video tiles, the second
                    // audio tile gets topMargin 279 + 1*(144+30) + 2*(429+30) = 1371.
                    audioParam.topMargin = topSpace + index * (audioHeight + margin) + subVideoSize * (subVideoHeight + margin)
                    LogUtil.d(TAG, "refreshLayout,audioParam.leftMargin=${audioParam
                            .leftMargin},audioParam.topMargin=${audioParam.topMargin}")
                    renderView.renderView?.layoutParams = audioParam
                    renderView.renderView?.setCoverVisible(false)
                    renderView.renderView?.setVideoUserNameVisible(true)

                    if (hostId == selfId) {
                        renderView.renderView?.setCloseVisible(renderView.userId != selfId)
                    } else {
                        renderView.renderView?.setCloseVisible(false)
                    }
                    renderView.renderView?.setCallBack(this)
                    bringChildToFront(renderView.renderView)
                }
            }
            LogUtil.d(TAG, "refreshLayout" + ",validRenders=${validRenders}," +
                    "large=${large},subVideos=${subVideos},audios=${audios}")
        }
    }

    //根据用户ID查找指定的显示渲染model
    fun findModelByUserId(userId: String?): RenderViewModel? {
        LogUtil.d(TAG, "findEntity,userId=$userId")
        // Returns the first match, so with duplicate userIds only the earliest slot is found.
        return modelList?.firstOrNull { it.userId == userId }
    }

    //交换两个view的位置
    private fun switchViewLayout(index: Int) {
        LogUtil.d(TAG, "viewLayoutSwitch,index=$index")
        val list = modelList ?: return
        // Accepts only a positive index below the list size, so index 0 and out-of-range values
        // leave everything unchanged.
        if (index > 0 && list.size > index) {
            val indexEntity = list.firstOrNull { it.index == index }
            indexEntity ?: return
            if (indexEntity.index == 0) return
            val firstEntity = list.firstOrNull { it.index == 0 }
            if (indexEntity != null && firstEntity != null) {
                LogUtil.d(TAG, "viewLayoutSwitch" + ",indexEntity=${indexEntity.index}," +
                        "indexUserId=${indexEntity.userId}," +
                        "fullEntity=${firstEntity.index}," +
                        "fullUserId=${firstEntity.userId}")
                // Only the index fields swap; views and users stay in their models, and
                // refreshLayout then decides which child fills the screen.
                val temp = indexEntity.index
                indexEntity.index = firstEntity.index
                firstEntity.index = temp
                refreshLayout()
            }
        }
    }

    /**
     * Seats the user in the first slot with an empty userId, marks its view as video for roles 1
     * and 2, and shows it. Returns null for a null argument or when all seven slots are taken. An
     * existing slot for the same userId is not checked, so adding a user twice takes two slots. No
     * layout params are set here; refreshLayout positions the tile.
     */
    fun addRenderView(userId: String?, roleType: Int?): RenderViewModel? {
        LogUtil.d(TAG, "addRenderView,userId=$userId,roleType=$roleType")
        if (userId == null) return null
        if (roleType == null) return null
        for (it in modelList!!) {
            if (it.userId == "") {
                it.userId = userId
                it.roleType = roleType
                it.renderView?.setIsVideo(roleType == 1 || roleType == 2)
                it.renderView?.visibility = View.VISIBLE
                return it
            }
        }
        return null
    }


    /**
     * One tile slot: the occupying user and role, the child view it owns, and its display
     * position, where 0 means full screen.
     */
    data class RenderViewModel(
            var userId: String = "",
            var roleType: Int = -1,
            var renderView: LiveTrtcVideoAudioView? = null,
            var index: Int = -1
    ) : BaseBean {
        /**
         * Leaves renderView out of the string, so log lines show only the slot's user, role and
         * position.
         */
        override fun toString(): String {
            return "RenderViewModel(userId='$userId', roleType=$roleType, index=$index)"
        }
    }

    /**
     * Receives close and avatar clicks from side tiles, resolved to the slot's user. The
     * full-screen tile has no listener, so clicks on it never arrive here.
     */
    interface Callback {

        fun onCloseRequested(userId: String?, roleType: Int, view: LiveTrtcVideoAudioView?)

        fun onUserSelected(userId: String?, view: LiveTrtcVideoAudioView?)
    }
}
