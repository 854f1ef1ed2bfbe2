/*
 * Shows a horizontal pager of quick-created album items passed in from the previous screen, and
 * lets the user save, share or re-edit the item on screen. onCreate runs bindViews, init,
 * initPager and setListener in that order. init reads the list and the start position from the
 * intent. initPager builds one QuickCreateAlbumFragment per item and keeps mCurrentItemBean in
 * step with the selected page, and the click handlers act on that bean. Sharing goes through
 * QuickCreateSharePresenter, which calls back onShareComplete to post an event and close the
 * screen, and the analytics events carry the current item's tempId.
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
import cn.galvivo.consts.ColorvEvent
import cn.galvivo.consts.ColorvEventId
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance
import cn.galvivo.modules.album_new.presenter.QuickCreateSharePresenter
import cn.galvivo.modules.album_new.ui.adapter.QuickCreateAlbumPagerAdapter
import cn.galvivo.modules.album_new.ui.fragment.QuickCreateAlbumFragment
import cn.galvivo.modules.album_new.ui.views.ZoominPagerTransFormer
import cn.galvivo.modules.main.model.bean.MainHotLocalPhotoItemBean
import cn.galvivo.modules.main.model.bean.RefreshMainTabEventEntity
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utils.ActivityManagerUtils

import cn.galvivo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import org.greenrobot.eventbus.EventBus

import navigation.PushJumpHandler

import org.json.JSONObject

import app.media3.ShareProxy

import cn.galvivo.bean.eventbus.EventMessage

class QuickCreateAlbumActivity : BaseActivity(), ShareProxy.ShareCallback {

    /**
     * Bound in bindViews; reading any of these lateinit views before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tv_save_my_memories: TextView
    lateinit var tv_edit : TextView
    lateinit var iv_share_friend : ImageView
    lateinit var iv_share_we_chat : ImageView
    lateinit var topBar : TopBar
    lateinit var viewPager: ViewPager
    var quickCreateAlbumPagerAdapter: QuickCreateAlbumPagerAdapter? = null
    /**
     * Holds one fragment per list item in list order, so a pager position indexes both this list
     * and mLocalPhotoItemBeanList.
     */
    var mFragmentList = ArrayList<Fragment>()
    //从上个界面传过来的数据
    var mLocalPhotoItemBeanList = ArrayList<MainHotLocalPhotoItemBean>()

    private var mInitPosition = 0
    /**
     * The item on screen. It starts as an empty bean and stays so when the list is empty or the
     * start position lies outside it.
     */
    var mCurrentItemBean = MainHotLocalPhotoItemBean()
    lateinit var tv_title: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_create_album)
        bindViews()
        init()
        initPager()
        setListener()
    }

    override fun onResume() {
        super.onResume()
        val map = HashMap<String, String>()
        // The tempId is added only when it is not null, and the event is sent on every resume,
        // with an empty map if needed.
        mCurrentItemBean.tempId?.let { map["quick_temp_id"] = it }
        StatUtil.onEvent(52401001, map)
    }

    /**
     * Posts EventMessage(4) before finishing, so subscribers learn of the completed share as this
     * screen closes.
     */
    override fun onShareComplete() {
        EventBus.getDefault().post(EventMessage(4))
        finish()
    }


    override fun onBackPressed() {
        super.onBackPressed()
        StatUtil.onEvent(51801008)
    }

    fun init() {
        // A missing "dataList" extra keeps the empty list, and the pager then has no pages; a
        // missing position means page 0.
        mLocalPhotoItemBeanList = intent.getParcelableArrayListExtra("dataList") ?: mLocalPhotoItemBeanList
        mInitPosition = intent.getIntExtra("position", 0)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun initPager() {
        topBar.setSplitLineColor(0)
        // With an empty list no fragments are made and the adapter gets an empty list.
        if (ValidationUtils.isCollectionNotEmpty(mLocalPhotoItemBeanList)) {
            for (item in mLocalPhotoItemBeanList) {
                val fragment: Fragment = QuickCreateAlbumFragment()
                fragment.arguments = Bundle()
                // Each fragment receives its item under the "bean" key of its arguments.
                fragment.arguments?.putParcelable("bean", item)
                this.mFragmentList.add(fragment)
            }
        }
        quickCreateAlbumPagerAdapter = QuickCreateAlbumPagerAdapter(supportFragmentManager, mFragmentList)
        viewPager.adapter = quickCreateAlbumPagerAdapter
        viewPager.offscreenPageLimit = 3
        // Pages are separated by 20 dp converted to pixels; the true argument draws pages in
        // reverse order for the zoom transformer.
        viewPager.pageMargin = AppUtil.dp2px(20.0f)
        viewPager.setPageTransformer(true, ZoominPagerTransFormer())
        // Set before the listener is added, so the start page fires no onPageSelected;
        // mCurrentItemBean and the title are set by hand just below instead.
        viewPager.currentItem = mInitPosition
        // Reads the item at the start position from the list, keeping the empty bean when the
        // list is empty or the position is outside it.
        mCurrentItemBean = mLocalPhotoItemBeanList.getOrNull(mInitPosition) ?: mCurrentItemBean
        tv_title.text = mCurrentItemBean.pageTitle
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The position comes from an adapter built over the same list, one fragment per
                // item, so it indexes this list directly.
                mCurrentItemBean = mLocalPhotoItemBeanList[position]
                tv_title.text = mCurrentItemBean.pageTitle
                // Calls playFromResponse on every fragment, not only the selected one; the cast
                // relies on initPager having put only QuickCreateAlbumFragment into the list.
                for (item in mFragmentList) {
                    (item as QuickCreateAlbumFragment).playFromResponse()
                }
                val map = HashMap<String, String>()
                map["quick_temp_id"] = mCurrentItemBean.tempId
                StatUtil.onEvent(51904006, map)
            }
        })
    }

    fun setListener() {
        tv_save_my_memories.setOnClickListener(this::onSaveMemoriesClick)
        tv_edit.setOnClickListener(this::onEditClick)
        iv_share_friend.setOnClickListener(this::onShareFriendClick)
        iv_share_we_chat.setOnClickListener(this::onShareWeChatClick)
        topBar.leftBtn.setOnClickListener(this::onBackClick)
    }

    @SensorsDataInstrumented
    private fun onBackClick(v: View?) {
        // Sends two analytics events, the second tagged with the current tempId, and posts a
        // RefreshMainTabEventEntity before the screen closes.
        StatUtil.onEvent(51904003)
        val map = HashMap<String, String>()
        map["quick_temp_id"] = mCurrentItemBean.tempId
        StatUtil.onEvent(52401002, map)
        EventBus.getDefault().post(
            RefreshMainTabEventEntity(
                2,
                "recommend",
                "hot",
                "", 1
            )
        )
        finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Share types used here: 1 for this button, 2 for the other share button and 0 for save;
     * doShare passes the type on to the presenter.
     */
    @SensorsDataInstrumented
    private fun onShareFriendClick(v: View?) {
        doShare(1)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onShareWeChatClick(v: View?) {
        doShare(2)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onEditClick(v: View?) {
        val map = HashMap<String, String>()
        map["quick_temp_id"] = mCurrentItemBean.tempId
        StatUtil.onEvent(52401007, map)
        doEditor()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    private fun onSaveMemoriesClick(v: View?) {
        // doShare(0) runs first, even when the video is not ready. Then, if the adapter's fragment
        // for the current position is a QuickCreateAlbumFragment, the event is logged and its
        // shareVideo runs.
        doShare(0)
        val currentItem = viewPager.currentItem
        val fragment = quickCreateAlbumPagerAdapter?.getItem(currentItem)
        if (fragment is QuickCreateAlbumFragment) {
            val map = HashMap<String, String>()
            map["quick_temp_id"] = mCurrentItemBean.tempId
            StatUtil.onEvent(52401006, map)
            fragment.shareVideo()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }


    fun doEditor() {
        // While a StudioPreviewActivity is alive, no second one is opened; a toast is shown
        // instead.
        if (ActivityManagerUtils.INS.isTargetActivityTypeAlive(StudioPreviewActivity::class.java)) {
            ToastUtils2.showShortToast(this, "不能频繁进入重新编辑，请稍候重试")
            return
        }
        // With an empty list nothing happens. Otherwise the current item's media list is stored in
        // MediaSingleInstance before StudioPreviewActivity opens with its tempId.
        if (ValidationUtils.isCollectionNotEmpty(mLocalPhotoItemBeanList)) {
            MediaSingleInstance.INSTANCE.selectMediaList = mCurrentItemBean.mediaInfoList
            StudioPreviewActivity.showActivity(
                this@QuickCreateAlbumActivity,
                mCurrentItemBean.tempId,
                true
            )
            val json = mutableMapOf<String, String?>()
            json.put("quick_temp_id", mCurrentItemBean?.tempId)
            val jsonObject = JSONObject(json)
            // The event passes the enum's value count, the ordinal of edit and the tempId wrapped
            // in a JSONObject.
            ColorvEvent.onEvent(
                51904007,
                ColorvEventId.MUSIC_RECOMMEND_PATH_HOT_EVENTS2.values().size,
                ColorvEventId.MUSIC_RECOMMEND_PATH_HOT_EVENTS2.edit.ordinal, jsonObject
            )
        }
    }

    /**
     * Builds a StudioPreviewActivity intent carrying is_recommend true and the given tempId, and
     * starts it through PushJumpHandler.
     */
    fun startEditActivity(tempId: String?) {
        var intent = Intent(
            this@QuickCreateAlbumActivity,
            StudioPreviewActivity::class.java
        )
        intent.putExtra("is_recommend", true)
        intent.putExtra("quick_temp_id", tempId)
        PushJumpHandler.startActivity(this, intent, false)
    }

    fun doShare(type: Int) {
        // Sharing runs only when the item's data has video_state 3. In every other case, including
        // null data, a toast says the video is still being generated.
        if (mCurrentItemBean.data != null &&
            mCurrentItemBean.data!!.video_state == 3
        ) {
            QuickCreateSharePresenter().doShareCreate(mCurrentItemBean, type, this, this)
        } else {
            ToastUtils2.showShortToast(this, "视频生成中...")
        }
    }

    /**
     * Must run first in onCreate, because initPager and setListener use these lateinit views.
     */
    private fun bindViews() {
        tv_save_my_memories = findViewById(R.id.tv_save_my_memories)
        viewPager = findViewById(R.id.viewPager)
        tv_edit = findViewById(R.id.tv_edit)
        iv_share_friend = findViewById(R.id.iv_share_friend)
        iv_share_we_chat = findViewById(R.id.iv_share_we_chat)
        topBar = findViewById(R.id.topBar)
        tv_title = findViewById(R.id.tv_title)
    }
}
