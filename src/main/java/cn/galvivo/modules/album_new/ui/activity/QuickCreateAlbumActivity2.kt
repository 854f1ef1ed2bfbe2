/*
 * Shows a swipeable pager of quick-created album videos and lets the user save, share or edit the
 * video on the current page. There is one fragment for each template id passed in the "temp_ids"
 * extra. onCreate binds the views, then reads the ids, builds the fragments and adapter, resolves
 * the video group for the starting page and wires the click handlers. The ids must be read before
 * the pager is built, because fragment i, page i and mTempIds[i] all refer to the same template.
 * Page changes keep mCurrentPosition, the cached check response and mCurrentItemBean in step. The
 * share handlers send the current page's check response to QuickCreateSharePresenter.
 */
package cn.galvivo.modules.album_new.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import analytics2.StatUtil

import cn.galvivo.application.BaseActivity
import cn.galvivo.bean.VideoCheckResponse
import cn.galvivo.consts.ColorvEvent
import cn.galvivo.consts.ColorvEventId
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance
import cn.galvivo.modules.album_new.presenter.ChoosePhotoPresenter
import cn.galvivo.modules.album_new.presenter.QuickCreateSharePresenter
import cn.galvivo.modules.album_new.ui.adapter.QuickCreateAlbumPagerAdapter
import cn.galvivo.modules.album_new.ui.fragment.QuickCreateAlbumFragment2
import cn.galvivo.modules.album_new.ui.views.ZoominPagerTransFormer
import cn.galvivo.modules.main.model.bean.MainHotLocalPhotoItemBean
import cn.galvivo.modules.main.model.bean.RefreshMainTabEventEntity
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils

import cn.galvivo.R

import org.greenrobot.eventbus.EventBus

import navigation.PushJumpHandler

import app.media3.ShareProxy

import cn.galvivo.bean.eventbus.EventMessage

import org.json.JSONObject

/**
 * Also acts as the ShareProxy.ShareCallback, so a finished share closes the screen through
 * onShareComplete.
 */
class QuickCreateAlbumActivity2 : BaseActivity(), ShareProxy.ShareCallback {
    /**
     * The video group whose tempId matches the current page's id. It is null when no group
     * matches, and that also blocks doEditor.
     */
    var mCurrentItemBean: MainHotLocalPhotoItemBean? = null

    lateinit var viewPager: ViewPager
    var quickCreateAlbumPagerAdapter: QuickCreateAlbumPagerAdapter? = null
    lateinit var tv_save_my_memories: TextView
    lateinit var tv_edit: TextView
    lateinit var textView12: TextView
    lateinit var iv_share_friend: ImageView
    lateinit var iv_share_we_chat: ImageView
    lateinit var topBar: TopBar
    lateinit var tv_title: TextView

    /**
     * The template ids, in page order. They are replaced by the intent extra when it exists and
     * otherwise stay empty.
     */
    var mTempIds: ArrayList<String> = ArrayList()
    var mFragmentList = ArrayList<Fragment>()//fragment列表
    /**
     * Refreshed from the current fragment whenever a page is selected and again right before each
     * share.
     */
    private var videoCheckResponse: VideoCheckResponse? = null // 记录当前分享对象
    /**
     * The selected page index, used to index both mTempIds and mFragmentList.
     */
    var mCurrentPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_create_album_2)
        tv_save_my_memories = findViewById(R.id.tv_save_my_memories)
        viewPager = findViewById(R.id.viewPager)
        tv_edit = findViewById(R.id.tv_edit)
        iv_share_friend = findViewById(R.id.iv_share_friend)
        iv_share_we_chat = findViewById(R.id.iv_share_we_chat)
        textView12 = findViewById(R.id.textView12)
        topBar = findViewById(R.id.topBar)
        tv_title = findViewById(R.id.tv_title)
        init()
        initPager()
        // Runs after initPager to resolve the bean for position 0. The page listener only sets the
        // bean when a page is selected.
        findCurrentItemBean()
        setListener()
    }

    override fun onResume() {
        super.onResume()
        StatUtil.onEvent(
            52401001,
            hashMapOf("quick_temp_id" to mCurrentItemBean?.tempId)
        )
    }

    fun setListener() {
        tv_save_my_memories.setOnClickListener(this::onSaveMemoriesClick)
        tv_edit.setOnClickListener(this::onEditClick)
        iv_share_friend.setOnClickListener(this::onShareFriendClick)
        iv_share_we_chat.setOnClickListener(this::onShareWeChatClick)
        topBar.getLeftBtn().setOnClickListener(this::onLeftBtnClick)
    }

    fun init() {
        // If the extra is absent, the empty list stays in place and no fragments are created.
        intent.getStringArrayListExtra("temp_ids")?.apply {
            mTempIds = this
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    }

    fun initPager() {
        topBar.setSplitLineColor(0)
// 添加 fragment 列表
        if (ValidationUtils.isCollectionNotEmpty(mTempIds)) {
            for (temp_id in mTempIds) {
                QuickCreateAlbumFragment2().apply {
                    arguments = Bundle()
                    arguments?.putString("temp_id", temp_id)
                    mFragmentList.add(this)
                }
            }
        }

        // 初始化适配器
        quickCreateAlbumPagerAdapter = QuickCreateAlbumPagerAdapter(supportFragmentManager, mFragmentList)
        viewPager.apply {
            adapter = quickCreateAlbumPagerAdapter
            offscreenPageLimit = 0
            pageMargin = AppUtil.dp2px(200f)
            setPageTransformer(true, ZoominPagerTransFormer())
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    mCurrentPosition = position
                    // This cast holds because initPager adds only QuickCreateAlbumFragment2
                    // instances.
                    videoCheckResponse = (mFragmentList[mCurrentPosition] as QuickCreateAlbumFragment2).checkResponse
                    mFragmentList.forEach {
                        (it as QuickCreateAlbumFragment2).checkTempId()
                    }
                    val videoList = ChoosePhotoPresenter.removeVideoGroups()!!
                    // The edit controls are hidden and the bean is cleared first. That way a page
                    // with no matching group leaves them hidden, not showing the previous page's
                    // state.
                    textView12.visibility = View.INVISIBLE
                    tv_edit.visibility = View.INVISIBLE
                    mCurrentItemBean = null
                    // Every group is checked, so if several share the id, the last one wins. For
                    // example, with ids [a, b] and page 1 selected, groups [b, c] give bean b and
                    // the controls are shown.
                    for (video in videoList) {
                        if (video.tempId == mTempIds[mCurrentPosition]) {
                            tv_edit.visibility = View.VISIBLE
                            textView12.visibility = View.VISIBLE
                            mCurrentItemBean = video
                        }
                    }
                    val map = hashMapOf("quick_temp_id" to mCurrentItemBean?.tempId)
                    StatUtil.onEvent(51904006, map)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        }
    }

    // 找到对应的 video data
    fun findCurrentItemBean() {
        // Uses the same matching as the page listener but does not hide anything first. For the
        // first page, the controls keep their layout visibility until a match shows them.
        val videoList = ChoosePhotoPresenter.removeVideoGroups()!!
        mCurrentItemBean = null
        for (video in videoList) {
            if (video.tempId == mTempIds[mCurrentPosition]) {
                tv_edit.visibility = View.VISIBLE
                textView12.visibility = View.VISIBLE
                mCurrentItemBean = video
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        StatUtil.onEvent(51801008)
    }

    // 分享
    fun doShare(i: Int) {
        // Reads the fragment at viewPager.currentItem again, so a check response that finished
        // after the page was selected is still used.
        val item = quickCreateAlbumPagerAdapter?.getItem(viewPager.currentItem)
        if (item is QuickCreateAlbumFragment2) {
            // 更新确认当前分享对象
            videoCheckResponse = item.checkResponse
        }

        // Sharing only goes ahead when video_state equals 3. A missing response or any other state
        // only shows the in-progress toast.
        if (videoCheckResponse != null && videoCheckResponse!!.video_state == 3) {
            // 拼接出 MainHotLocalPhotoItemBean 对象用于分享
            val dataPreview = MainHotLocalPhotoItemBean()
            dataPreview.data = videoCheckResponse
            // The tempId comes from the current page. localId is copied only when a matching group
            // was found.
            dataPreview.tempId = mTempIds[mCurrentPosition]
            mCurrentItemBean?.let {
                dataPreview.localId = it.localId
            }
            // i is the channel chosen by the click handlers: 0 for save, 1 for friend, 2 for
            // WeChat. This activity is passed in both trailing arguments.
            QuickCreateSharePresenter().doShareCreate(dataPreview, i, this, this)
        } else {
            ToastUtils2.showShortToast(this, "视频生成中...")

        }
    }

    fun doEditor() {
        // Needs a bean with a non-empty media list. The list goes into the MediaSingleInstance
        // singleton before StudioPreviewActivity is opened for that tempId.
        if (ValidationUtils.isCollectionNotEmpty(mCurrentItemBean?.mediaInfoList)) {
            MediaSingleInstance.INSTANCE.selectMediaList = mCurrentItemBean?.mediaInfoList
            StudioPreviewActivity.showActivity(this, mCurrentItemBean?.tempId, true)
            ColorvEvent.onEvent(
                51904007,
                ColorvEventId.MUSIC_RECOMMEND_PATH_HOT_EVENTS2.values().size,
                ColorvEventId.MUSIC_RECOMMEND_PATH_HOT_EVENTS2.edit.ordinal,
                JSONObject(hashMapOf("quick_temp_id" to mCurrentItemBean?.tempId))
            )
        }
    }

    // 视频编辑
    fun startEditActivity(tempIds: String) {
        // Sends the id under "quick_temp_id" with "is_recommend" set to true, and launches it
        // through PushJumpHandler, not startActivity.
        val intent = Intent(this@QuickCreateAlbumActivity2, StudioPreviewActivity::class.java).apply {
            putExtra("is_recommend", true)
            putExtra("quick_temp_id", tempIds)
        }
        PushJumpHandler.startActivity(this@QuickCreateAlbumActivity2, intent, false)
    }

    override fun onShareComplete() {
        // Posts EventMessage(4) before finishing, so subscribers hear about the completed share
        // even after this screen closes.
        EventBus.getDefault().post(EventMessage(4))
        finish()
    }

    fun onSaveMemoriesClick(view: View) {
        // doShare(0) runs first, and shareVideo is then called on the current fragment whether or
        // not doShare went ahead or only showed its toast.
        doShare(0)
        val item = quickCreateAlbumPagerAdapter?.getItem(viewPager.currentItem)
        if (item is QuickCreateAlbumFragment2) {
            StatUtil.onEvent(
                52401006,
                hashMapOf("quick_temp_id" to mCurrentItemBean?.tempId)
            )
            item.shareVideo()
        }
    }

    fun onEditClick(view: View) {
        StatUtil.onEvent(
            52401007,
            hashMapOf("quick_temp_id" to mCurrentItemBean?.tempId)
        )
        doEditor()
    }

    fun onShareFriendClick(view: View) {
        doShare(1)
    }

    fun onShareWeChatClick(view: View) {
        doShare(2)
    }

    fun onLeftBtnClick(v: View) {
        StatUtil.onEvent(51904003)
        StatUtil.onEvent(
            52401002,
            hashMapOf("quick_temp_id" to mCurrentItemBean?.tempId)
        )
        // Before closing, the main tab screen is asked to refresh its "recommend"/"hot" tab.
        EventBus.getDefault().post(RefreshMainTabEventEntity(2, "recommend", "hot", "", 1))
        finish()
    }

}
