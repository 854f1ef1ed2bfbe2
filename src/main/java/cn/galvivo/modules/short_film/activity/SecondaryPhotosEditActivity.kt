/*
 * Lets the user reorder, remove, add and re-crop the photos of the current short-film scenario
 * held by VideoDetailEditManager.INS. onCreate copies the scenario's photo list into mList, and
 * the grid adapter is built on that same list, so drags, removals and photos added through
 * EventBus all change it. Crop and rotate edits made in PhotoHandlerActivity come back as a
 * SelectPhotoAndVideoEvent that carries the edited item's grid position. Back and both top-bar
 * buttons run confirmSelection, which checks the minimum count and writes mList into the scenario.
 * It then serializes the scenario on a worker thread and finishes on the main thread with
 * RESULT_OK and a refresh event.
 */
package cn.galvivo.modules.short_film.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import analytics2.StatUtil

import cn.galvivo.application.BaseActivity
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent
import cn.galvivo.modules.album_new.model.bean.MediaInfo
import cn.galvivo.modules.short_film.bean.local.LocalPhotoBean
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean
import cn.galvivo.modules.short_film.event.PhotoChooserEvent
import cn.galvivo.modules.short_film.event.StringEvent
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager
import cn.galvivo.modules.short_film.manager.VideoDetailEditManager
import cn.galvivo.modules.short_film.util.CloudLogUtil
import cn.galvivo.net.ServerHandler
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.view.CustomProgressDialog
import cn.galvivo.ui.view.TopBar
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.ScreenUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.galvivo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import app.util2.ImageLoader
import app.config.AppConfig
import pelsario.FilmRenderManager
import app.richtext.ShortFilmJsonUtils

import kotlin.concurrent.thread

import org.greenrobot.eventbus.ThreadMode

class SecondaryPhotosEditActivity : BaseActivity(), View.OnClickListener {

    lateinit var top_bar: TopBar
    lateinit var add_btn: TextView
    lateinit var list_view: RecyclerView

    var mAdapter: Adapter? = null
    var mList: MutableList<LocalPhotoBean>? = null
    var mVibrator: Vibrator? = null
    var mProgressDialog: CustomProgressDialog? = null
    var mUIHandler: Handler? = null
    /**
     * One third of the screen width, matching the three columns set in initView.
     */
    var mImageWidth = ScreenUtils.getScreenWidth() / 3

    /**
     * Read once when the activity object is built, and only loadPhotoLimits uses this copy;
     * onCreate and confirmSelection read VideoDetailEditManager.INS.scenario again.
     */
    val scenario: LocalScenariosJSONBean? = VideoDetailEditManager.INS.scenario

    /**
     * These defaults stay when the scenario has no specialEffect; loadPhotoLimits overwrites them
     * otherwise.
     */
    var minNum = 1
    var maxNum = 100
    /**
     * Analytics parameters sent with the StatUtil events; filled in onCreate.
     */
    val map = mutableMapOf<String, String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CloudLogUtil.INSTANCE.writeLine("二次图片裁剪界面 onCreate ")
        // Registered here and unregistered in onDestroy; both subscribers run on the main thread.
        EventBus.getDefault().register(this)

        // Bound to the creating thread's looper, the main thread here; persistAndNotify uses it to
        // return from the worker thread.
        mUIHandler = Handler()
        val service = getSystemService(Context.VIBRATOR_SERVICE)
        if (service is Vibrator) {
            mVibrator = service
        }
        setContentView(R.layout.activity_photo_editor_secondary)

        top_bar = findViewById(R.id.top_bar)
        add_btn = findViewById(R.id.add_btn)
        list_view = findViewById(R.id.list_view)

        map["udId"] = "${AppConfig.deviceId}"
        map["videoType"] = "short"
        // The vip key is only present for logged-in users.
        if (ServerHandler.isLoggedIn()) {
            map["vip"] = "${ServerHandler.getCurrentUser().vip}"
        }

        // A new list, but it holds the same LocalPhotoBean instances as the scenario, so rotate
        // and rect edits reach those beans before any save.
        mList = mutableListOf()
        val photoList = VideoDetailEditManager.INS.scenario.data?.photos
        if (photoList != null) {
            mList?.addAll(photoList)
        }

        initData()
        initView()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun initData() {
        loadPhotoLimits()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(photoChooserEvent: PhotoChooserEvent) {
        for (mediaInfo in photoChooserEvent.list) {
            val bean = LocalPhotoBean().apply {
                path = mediaInfo.imageTempPath
                etag = mediaInfo.imageTempEtag
                originPath = mediaInfo.imagePath
                rotate = mediaInfo.picRotateDegree
                rect = mediaInfo.imageRect
            }
            mList?.add(bean)
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * With a specialEffect present, a null photo_min_count gives 1 and a null photo_max_count
     * gives 200, not the field default of 100.
     */
    fun loadPhotoLimits() {
        if (scenario?.specialEffect != null) {
            minNum = scenario.specialEffect?.photo_min_count ?: 1
            maxNum = scenario.specialEffect?.photo_max_count ?: 200
        }
    }

    fun initView() {
        val themeColor = Color.parseColor("#161616")
        top_bar.setSplitLineColor(themeColor)
        top_bar.setTitleTextColor(Color.WHITE)
        top_bar.setBackgroudColor(themeColor)
        top_bar.rightBtn.setTextColor(Color.WHITE)
        top_bar.rightBtn.setOnClickListener(this)
        top_bar.leftBtn.setOnClickListener(this)
        add_btn.setOnClickListener(this)

        // The adapter works on mList itself, so its drag order and removals are what
        // confirmSelection later saves.
        mAdapter = Adapter(mList)
        mAdapter?.addChildClickViewIds(R.id.iv_select_icon)
        mAdapter?.addChildClickViewIds(R.id.iv_image)
        mAdapter?.setOnItemChildClickListener(ItemChildClickListener())
        // Long-press drag reorders the list; drag start vibrates for 100 ms and logs an event.
        mAdapter?.draggableModule?.apply {
            isDragEnabled = true
            setOnItemDragListener(object : OnItemDragListener {
                override fun onItemDragStart(holder: RecyclerView.ViewHolder?, pos: Int) {
                    mVibrator?.vibrate(100)
                    StatUtil.onEvent(20426)
                }

                override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {}

                override fun onItemDragEnd(holder: RecyclerView.ViewHolder?, pos: Int) {
                    try {
                        mAdapter?.notifyDataSetChanged() //图片顺序有改变
                    } catch (e: Exception) {
                        LogUtil.e(e)
                    }
                }
            })
        }

        list_view.layoutManager = GridLayoutManager(this, 3)
        list_view.adapter = mAdapter
    }

    /**
     * super is not called, so leaving always goes through confirmSelection; below the minimum the
     * screen stays open with a dialog.
     */
    override fun onBackPressed() {
        confirmSelection()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Both top-bar buttons save the same way; only the analytics event id differs.
        when (v) {
            top_bar.leftBtn -> {
                confirmSelection()
                StatUtil.onEvent(20423, map)
            }
            top_bar.rightBtn -> {
                confirmSelection()
                StatUtil.onEvent(20424, map)
            }
            add_btn -> {
                // Free slots passed to the chooser as its limit, e.g. maxNum 100 with 97 photos
                // gives 3; at 100 or more a dialog shows instead.
                val remaining = maxNum - (mList?.size ?: 0)
                if (remaining > 0) {
                    PhotoSelectorActivity.launchPhotoInstance(this, RESULT_CODE, 0, remaining)
                } else {
                    CommonDialog(this).run {
                        setMessage("最多选${maxNum}张")
                        setCancelVisible(false)
                        show()
                    }
                }
                StatUtil.onEvent(20427, map)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SelectPhotoAndVideoEvent) {
        val mediaInfo = event.mediaInfo
        val index = mediaInfo.secondEditPosition
        val item = mAdapter!!.getItem(index) as LocalPhotoBean
        item.rotate = mediaInfo.picRotateDegree
        item.rect = mediaInfo.imageRect
        mAdapter!!.notifyItemChanged(index)
    }

    fun confirmSelection() {
        // E.g. minNum 3 with 2 photos shows the dialog and returns, so nothing is saved and the
        // screen stays open.
        if (mList!!.size < minNum) {
            CommonDialog(this).run {
                setMessage("最少选${minNum}张")
                setCancelVisible(false)
                show()
            }
            return
        }
        VideoDetailEditManager.INS.run {
            // The first photo's path is stored as vista_path; with an empty list vista_path keeps
            // its old value.
            scenario.data?.photos = mList
            if (ValidationUtils.isCollectionNotEmpty(mList)) {
                val bean = mList!![0]
                scenario.vista_path = bean.path
            }
        }
        // The dialog is posted, so it appears on a later main-loop turn while the worker thread is
        // already saving.
        showLoadingDialog()
        // Serializing and updating the render data run off the main thread; the finish step is
        // posted back through mUIHandler.
        thread {
            persistAndNotify(this)
        }
    }

    private fun persistAndNotify(activity: SecondaryPhotosEditActivity) {
        activity.saveScenario()
        activity.mUIHandler?.post {
            // Dismissing the dialog and finishing touch views, so they run on the main thread
            // after saveScenario returns.
            finishWithResult(activity)
        }
    }

    private fun finishWithResult(activity: SecondaryPhotosEditActivity) {
        activity.dismissLoadingDialog()
        // The refresh event is posted before finishing so that subscribers elsewhere can reload.
        EventBus.getDefault().post(StringEvent(REFRESH_CODE))
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    /**
     * Serializes scenario.data to JSON, hands it with scenarioIndex to FilmRenderManager, then
     * updates the tail users. Called from the worker thread.
     */
    fun saveScenario() {
        val manager = VideoDetailEditManager.INS
        ShortFilmJsonUtils.toJsonString(manager.scenario.data).also {
            FilmRenderManager.getInstance().updateUserDataJson(it, manager.scenarioIndex)
        }
        ShortFilmJSONManager.INS.updateTailUsers()
    }

    fun showLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog!!.isShowing) return
        Handler(Looper.getMainLooper()).post {
            showProgressDialog(this)
        }
    }

    /**
     * Builds a new dialog on each call and replaces the field.
     */
    private fun showProgressDialog(activity: SecondaryPhotosEditActivity) {
        activity.mProgressDialog = AppUtil.getCancelableProgressDialog(activity, MyApplication.getAppContext().getString(R.string.loading))
        AppUtil.safeShow(activity.mProgressDialog)
    }

    fun dismissLoadingDialog() {
        AppUtil.safeDismiss(mProgressDialog)
        // Clearing the field lets a later showLoadingDialog show a dialog again.
        mProgressDialog = null
    }

    inner class Adapter(list: MutableList<LocalPhotoBean>?) : BaseQuickAdapter<LocalPhotoBean, BaseViewHolder>(R.layout.item_photo_grid, list), DraggableModule {
        /**
         * rotate counts quarter turns, so rotate 1 shows at 90 degrees and rotate 3 at 270
         * degrees.
         */
        override fun convert(viewHolder: BaseViewHolder, item: LocalPhotoBean) {
            val ivImage: ImageView = viewHolder.getView(R.id.iv_image)
            ImageLoader.loadLocalFile(context.applicationContext, item.path, 0, ivImage)

            val rotateDegree = item.rotate * 90
            ivImage.rotation = rotateDegree * 1.0f
        }
    }

    inner class ItemChildClickListener : OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            when (view.id) {
                // Removal only happens when the adapter's data is an ArrayList and the position is
                // within its size.
                R.id.iv_select_icon -> {
                    val data = adapter.data
                    if (data is ArrayList<*>) {
                        StatUtil.onEvent(20425, map)
                        if (data.size > position) {
                            adapter.removeAt(position)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
                R.id.iv_image -> {
                    // The position travels as secondEditPosition so the returning
                    // SelectPhotoAndVideoEvent can find the same grid item.
                    val item = adapter.getItem(position) as? LocalPhotoBean ?: return
                    StatUtil.onEvent(61006001, map)
                    val intent = Intent(this@SecondaryPhotosEditActivity, PhotoHandlerActivity::class.java)
                    val mediaInfo = MediaInfo().apply {
                        secondEditPosition = position
                        imagePath = item.originPath
                        imageTempPath = item.path
                        imageTempEtag = item.etag
                        picRotateDegree = item.rotate
                        imageRect = item.rect
                    }
                    intent.putExtra("media_info", mediaInfo)
                    intent.putExtra("from_page", "SecondaryPhotoEditActivity")
                    startActivity(intent)
                }
            }
        }
    }

    companion object {
        /**
         * REQUEST_CODE is used by launch; RESULT_CODE is passed to the photo chooser as its
         * request code; REFRESH_CODE is the refresh event's payload.
         */
        const val REQUEST_CODE = 4852
        const val RESULT_CODE = 48521
        const val REFRESH_CODE = "refresh"

        /**
         * Started for a result; finishWithResult sets RESULT_OK once the scenario has been saved.
         */
        fun launch(activity: Activity) {
            activity.startActivityForResult(Intent(activity, SecondaryPhotosEditActivity::class.java), REQUEST_CODE)
        }
    }
}
