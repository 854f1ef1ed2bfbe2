/*
 * Runs a screen that either uploads a chosen music clip as new material or edits the title and
 * category of an existing music material. The companion launchers pack their arguments into a
 * nested bundle, and initData reads that bundle to pick upload mode or tagging mode; tagging mode
 * uses a passed MaterialItem, or else fetches details by material code. In upload mode,
 * onUploadClick opens a progress dialog and calls clipsMusic, and the ViewModel's LiveData then
 * reports progress, success or failure. On success, buildPublishInfo builds the request for the
 * ViewModel's publishMusicMaterial, and publishSuccess closes tracked activities before navigating
 * or posting a refresh event. The chosen category lives in musicType and is mirrored by the
 * selected state and style of three tag views, while uploadCancelled, shared by the cancel button
 * and the observers, makes late success callbacks do nothing.
 */
package cn.galvivo.modules.main.material_upload

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.bean.MaterialPublishInfo
import cn.galvivo.bean.MusicNetBeanResponse.MusicBean
import cn.galvivo.evvivo.ui.dialog.CustomDialog
import cn.galvivo.modules.main.model.bean.MaterialPrepareBean
import cn.galvivo.modules.main.model.bean.MusicLabelInfo
import cn.galvivo.modules.main.repository.MusicUploadRepository
import cn.galvivo.modules.main.utils.VideoCloudUtil
import cn.galvivo.modules.main.viewmodel.MaterialModelFactory
import cn.galvivo.modules.main.viewmodel.MusicUploadViewModel
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo.MaterialItem
import cn.galvivo.upload.TencentCloudAdapter
import cn.galvivo.ui.activity.MyMaterialActivity
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils
import cn.galvivo.util.dpToPx
import app.richtext.TimeFormatUtils
import cn.galvivo.util.setCornerBackground
import cn.galvivo.utils.ActivityManagerUtils
import cn.galvivo.utils.event.NotificationEvent

import org.greenrobot.eventbus.EventBus



import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONObject

class MusicUploadActivity : BaseActivity() {
    companion object {
        /**
         * Puts every argument inside one "bundle_intent" bundle extra, and adds material_item only
         * when it is non-null. initData reads these same keys, so the two must stay in step.
         */
        fun startWithBean(
            mContext: Context,
            bean: MusicBean?,
            fromRoue: Boolean,
            source: String?,
            isTagging: Boolean,
            item: MaterialItem?
        ) {
            val intent = Intent(mContext, MusicUploadActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("select_music", bean)
            if (item != null) {
                bundle.putSerializable("material_item", item)
            }
            bundle.putBoolean("is_tagging", isTagging)
            bundle.putBoolean("from_roue", fromRoue)
            bundle.putString("source", source)
            intent.putExtra("bundle_intent", bundle)
            mContext.startActivity(intent)
        }

        /**
         * Opens tagging mode with only a code and no select_music, so selectedMusic stays null and
         * initData fetches the details through getMusicDetail.
         */
        fun startWithMaterialCode(context: Context, materialCode: String, source: String) {
            val intent = Intent(context, MusicUploadActivity::class.java)
            val bundle = Bundle()
            bundle.putString("material_code", materialCode)
            bundle.putString("source", source)
            bundle.putBoolean("is_tagging", true)
            intent.putExtra("bundle_intent", bundle)
            context.startActivity(intent)
        }
    }

    // UI Components
    lateinit var tv_upload_music: TextView
    lateinit var group_tagging: Group
    lateinit var tv_submit: TextView
    lateinit var et_title: EditText
    lateinit var tv_music_length: TextView
    lateinit var iv_back: ImageView
    lateinit var tv_absolute_music: TextView
    lateinit var tv_music_absolute: TextView
    lateinit var tv_effect: TextView
    lateinit var tv_title_tag: TextView

    // Data
    private val threadPoolExecutor: ExecutorService by lazy { Executors.newFixedThreadPool(3) }
    /**
     * The repository receives this activity's executor, and viewModels keeps the ViewModel alive
     * across configuration changes, which is why onDestroy shuts the executor down only on a real
     * finish.
     */
    private val viewModel: MusicUploadViewModel by viewModels {
        MaterialModelFactory(MusicUploadRepository(threadPoolExecutor))
    }
    private var source: String? = null
    private var selectedMusic: MusicBean? = null
    private var uploadDialog: CustomDialog? = null
    private var uploadProgressText: TextView? = null
    private var uploadProgressBar: ProgressBar? = null
    /**
     * Set by the cancel button and reset at the start of each upload click; the success and
     * publish observers check it so that a callback arriving after a cancel neither publishes nor
     * navigates.
     */
    private var uploadCancelled = false

    // 1: tv_music_absolute, 3: tv_effect, anything else: tv_absolute_music
    private var musicType = 2
    private var materialItem: MaterialItem? = null
    private var fromRoue = false
    /**
     * Filled the first time buildPublishInfo runs and reused on later successes, so it is only
     * prepared again while it is null or empty.
     */
    private var materialPrepareList: List<MaterialPrepareBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auditor_upload)

        // initView must run first, because initData and the observers write to the views it binds.
        initView()
        initData()
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManagerUtils.INS.onActivityDestory(this)
        // During rotation the retained ViewModel's repository still holds this executor, so
        // shutting it down then would leave that repository with a dead pool.
        if (!isChangingConfigurations) {
            threadPoolExecutor.shutdown()
        }
    }

    fun initView() {
        tv_upload_music = findViewById(R.id.tv_upload_music)
        group_tagging = findViewById(R.id.group_tagging)
        tv_submit = findViewById(R.id.tv_submit)
        et_title = findViewById(R.id.et_title)
        tv_music_length = findViewById(R.id.tv_music_length)
        iv_back = findViewById(R.id.iv_back)
        tv_absolute_music = findViewById(R.id.tv_absolute_music)
        tv_music_absolute = findViewById(R.id.tv_music_absolute)
        tv_effect = findViewById(R.id.tv_effect)
        tv_title_tag = findViewById(R.id.tv_title_tag)

        iv_back.setOnClickListener { onBackClick(it) }
        tv_upload_music.setOnClickListener { onUploadClick(it) }
        tv_absolute_music.setOnClickListener { onAbsoluteMusicClick(it) }
        tv_music_absolute.setOnClickListener { onMusicAbsoluteClick(it) }
        tv_effect.setOnClickListener { onEffectClick(it) }
        tv_submit.setOnClickListener { onSubmitClick(it) }
    }

    fun initData() {
        ActivityManagerUtils.INS.addActivity(this)
        val bundleIntent = intent?.getBundleExtra("bundle_intent")
        // The safe cast on the nullable lookup yields null when the extra is missing, as it is for
        // startWithMaterialCode launches.
        selectedMusic = bundleIntent?.getSerializable("select_music") as MusicBean?
        source = bundleIntent?.getString("source") ?: ""
        fromRoue = bundleIntent?.getBoolean("from_roue", false) ?: false

        val isTagging = bundleIntent?.getBoolean("is_tagging", false) ?: false
        materialItem = bundleIntent?.getSerializable("material_item") as MaterialItem?
        val materialCode = bundleIntent?.getString("material_code") ?: ""

        et_title.setText(selectedMusic?.name ?: "")
        // Start and end are truncated separately before the subtraction. For example, start 1.6
        // and end 10.4 give 10 − 1 = 9 seconds, and a missing bean gives 0.
        val duration = (selectedMusic?.end ?: 0f).toInt() - (selectedMusic?.start ?: 0f).toInt()
        tv_music_length.text = TimeFormatUtils.formatDurationFromSeconds(duration)

        // Tagging mode replaces the upload title with "编辑信息" and later swaps the upload controls
        // for the submit button.
        if (isTagging) {
            tv_title_tag.text = "编辑信息"
            // With an item passed in, the fields are filled straight away, and the category comes
            // from the id of the first cat_list entry; an empty list keeps the default of 2.
            if (materialItem != null) {
                group_tagging.visibility = View.GONE
                tv_submit.visibility = View.VISIBLE
                et_title.setText(materialItem?.name ?: "")
                tv_music_length.text = TimeFormatUtils.formatDurationFromSeconds(materialItem?.duration ?: 0)
                val list = materialItem?.cat_list
                if (ValidationUtils.isCollectionNotEmpty(list)) {
                    val feed = list?.get(0)
                    if (feed != null) {
                        musicType = feed.id
                    }
                }
            } else {
                // Without an item, the taggingData observer fills the same fields once the details
                // arrive.
                viewModel.getMusicDetail(materialCode, source ?: "")
            }
        }

        et_title.setSelection(et_title.text?.length ?: 0)
        // Styles the tags to match musicType; the default of 2 selects tv_absolute_music.
        updateSelection(musicType)
    }

    private fun observeViewModel() {
        viewModel.apply {
            uploadStartData.observe(this@MusicUploadActivity) {
            }

            // Progress is drawn only while the dialog is open, so values that arrive after a
            // dismiss are dropped.
            progressData.observe(this@MusicUploadActivity) { progress ->
                if (uploadDialog?.isShowing == true) {
                    uploadProgressText?.text = "素材上传中 ${progress}%"
                    uploadProgressBar?.progress = progress
                }
            }

            uploadSuccessData.observe(this@MusicUploadActivity) {
                if (uploadCancelled) return@observe
                if (uploadDialog?.isShowing == true) {
                    uploadProgressText?.text = "素材上传中 100%"
                    uploadProgressBar?.progress = 100
                }

                // A null result, when no prepared material exists, means nothing is published and
                // the dialog stays open.
                val publishInfo = buildPublishInfo()
                publishInfo?.let { publishMusicMaterial(it) }
            }

            // Failure relabels the upload button "重试" and closes the dialog, so the next click
            // starts a full new upload.
            uploadFailData.observe(this@MusicUploadActivity) {
                tv_upload_music.text = "重试"
                if (uploadDialog?.isShowing == true) {
                    uploadDialog?.dismiss()
                }
            }

            publishSuccess.observe(this@MusicUploadActivity) { id ->
                if (uploadCancelled) return@observe
                if (uploadDialog?.isShowing == true) {
                    uploadDialog?.dismiss()
                }
                // Closes every activity registered through addActivity, this one included, before
                // the navigation or event below.
                ActivityManagerUtils.INS.finishAllActivity()
                // Callers that set fromRoue get a NotificationEvent shaped as
                // {"option":"refresh","data":{"id":id}} and no new screen; all others are sent to
                // MyMaterialActivity.
                if (fromRoue) {
                    val data = JSONObject()
                    data.put("id", id)
                    val jsonObj = JSONObject()
                    jsonObj.put("option", "refresh")
                    jsonObj.put("data", data)
                    EventBus.getDefault().post(NotificationEvent(jsonObj))
                } else {
                    MyMaterialActivity.showActivity(this@MusicUploadActivity, false, 1)
                }
            }

            errorMsg.observe(this@MusicUploadActivity) { errorMsg ->
                ToastUtil.showShortToast(errorMsg)
            }

            // Mirrors the materialItem branch of initData, and also stores material_detail as
            // materialItem so that onSubmitClick sends its id.
            taggingData.observe(this@MusicUploadActivity) { item ->
                group_tagging.visibility = View.GONE
                tv_submit.visibility = View.VISIBLE
                et_title.setText(item?.material_detail?.name ?: "")
                tv_music_length.text = TimeFormatUtils.formatDurationFromSeconds(item?.material_detail?.duration ?: 0)
                val list = item?.material_detail?.cat_list
                et_title.setSelection(et_title.text?.length ?: 0)
                if (ValidationUtils.isCollectionNotEmpty(list)) {
                    val catInfo = list?.get(0)
                    if (catInfo != null) {
                        musicType = catInfo.id
                    }
                }
                materialItem = item.material_detail
                updateSelection(musicType)
            }

            // Any label result closes the screen.
            labelData.observe(this@MusicUploadActivity) {
                finish()
            }
        }
    }

    fun onBackClick(view: View) {
        finish()
    }

    private fun onUploadClick(view: View) {
        // Reset before the showing check, so a click during an active upload still clears a cancel
        // flag set earlier.
        uploadCancelled = false
        // Blocks a second upload while the dialog of the first one is still open.
        if (uploadDialog?.isShowing == true) return
        val title = et_title.text.toString()
        if (title.isEmpty()) {
            ToastUtil.showShortToast("标题不能为空")
            return
        }
        showUploadDialog()
        tv_upload_music.text = "上传素材"
        selectedMusic?.let {
            // Starts the ViewModel chain whose progress, success and failure LiveData the
            // observers above handle.
            viewModel.clipsMusic(it)
        } ?: ToastUtil.showShortToast("选择音乐异常")
    }

    private fun onAbsoluteMusicClick(view: View) {
        // Returns early when this tag is the only one selected, so clicking the current choice
        // cannot leave no tag selected. Otherwise it clears the other two tags and toggles this
        // one, setting musicType to 2 only when it ends up selected.
        if (tv_absolute_music.isSelected && !tv_music_absolute.isSelected && !tv_effect.isSelected) return
        // 取消 其他 选中态
        tv_music_absolute.applyUnselectedStyle()
        tv_effect.applyUnselectedStyle()
        if (tv_absolute_music.toggleSelected()) {
            musicType = 2
        }
    }

    private fun onMusicAbsoluteClick(view: View) {
        // Same rule as the absolute-music tag, with musicType set to 1.
        if (tv_music_absolute.isSelected && !tv_absolute_music.isSelected && !tv_effect.isSelected) return
        // 取消 其他 选中态
        tv_absolute_music.applyUnselectedStyle()
        tv_effect.applyUnselectedStyle()
        if (tv_music_absolute.toggleSelected()) {
            musicType = 1
        }
    }

    private fun onEffectClick(view: View) {
        // Same rule again, with musicType set to 3.
        if (tv_effect.isSelected && !tv_absolute_music.isSelected && !tv_music_absolute.isSelected) return
        // 取消 其他 选中态
        tv_absolute_music.applyUnselectedStyle()
        tv_music_absolute.applyUnselectedStyle()
        if (tv_effect.toggleSelected()) {
            musicType = 3
        }
    }

    fun onSubmitClick(view: View) {
        val label = MusicLabelInfo().apply {
            // The id comes from the item passed in or from the fetched detail, and is 0 when
            // neither is present.
            material_id = materialItem?.id ?: 0
        }
        // An empty title stops the submit with a toast before anything reaches the ViewModel.
        if (et_title.text.isNullOrEmpty()) {
            ToastUtil.showShortToast("请填写标题")
            return
        }
        if (!et_title.text.isNullOrEmpty()) {
            label.title = et_title.text.toString()
        }
        label.music_type = musicType
        viewModel.submitLabel(label)
    }

    private fun showUploadDialog() {
        // Builds a new dialog on each upload and looks its progress views up again, so the fields
        // always point at the dialog now showing.
        uploadDialog = CustomDialog(
            this,
            R.layout.dialog_upload_cover,
            R.style.AlertDialogStyle,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        uploadProgressBar = uploadDialog?.findViewById(R.id.progress)
        uploadProgressText = uploadDialog?.findViewById(R.id.tv_progress)
        uploadDialog?.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            onCancelUploadClick(it)
        }
        // Outside touches do not close the dialog; it closes through the cancel button, a failure
        // or a publish.
        uploadDialog?.setCanceledOnTouchOutside(false)
        uploadDialog?.show()
    }

    /**
     * Dismisses the dialog, cancels the cloud transfer, and sets uploadCancelled so that a success
     * still in flight is ignored.
     */
    private fun onCancelUploadClick(view: View) {
        uploadDialog?.dismiss()
        TencentCloudAdapter.INSTANCE.cancelUpload()
        tv_upload_music.text = "重试"
        uploadCancelled = true
    }

    /**
     * Resets all three tags to the grey style, then marks one selected in blue: 1 selects
     * tv_music_absolute, 3 selects tv_effect, and any other value, including the default 2,
     * selects tv_absolute_music.
     */
    private fun updateSelection(type: Int) {
        when (type) {
            1 -> {
                tv_absolute_music.applyDefaultStyle()
                tv_music_absolute.applyDefaultStyle()
                tv_effect.applyDefaultStyle()
                tv_music_absolute.isSelected = true
                tv_music_absolute.setCornerBackground(ContextCompat.getColor(mContext, R.color.bg_blue_14), 4f.dpToPx())
                tv_music_absolute.setTextColor(ContextCompat.getColor(mContext, R.color.bg_blue_26))
            }

            3 -> {
                tv_absolute_music.applyDefaultStyle()
                tv_music_absolute.applyDefaultStyle()
                tv_effect.applyDefaultStyle()
                tv_effect.isSelected = true
                tv_effect.setCornerBackground(ContextCompat.getColor(mContext, R.color.bg_blue_14), 4f.dpToPx())
                tv_effect.setTextColor(ContextCompat.getColor(mContext, R.color.bg_blue_26))
            }

            else -> {
                tv_absolute_music.applyDefaultStyle()
                tv_music_absolute.applyDefaultStyle()
                tv_effect.applyDefaultStyle()
                tv_absolute_music.isSelected = true
                tv_absolute_music.setCornerBackground(ContextCompat.getColor(mContext, R.color.bg_blue_14), 4f.dpToPx())
                tv_absolute_music.setTextColor(ContextCompat.getColor(mContext, R.color.bg_blue_26))
            }
        }
    }

    /**
     * Changes only colour and background and leaves isSelected untouched, unlike
     * applyUnselectedStyle.
     */
    private fun TextView.applyDefaultStyle() {
        setCornerBackground(ContextCompat.getColor(mContext, R.color.bg_black_10), 4f.dpToPx())
        setTextColor(ContextCompat.getColor(mContext, R.color.bg_black_80))
    }

    private fun TextView.applyUnselectedStyle() {
        // Clears the flag as well as the style, so the later isSelected guards in the click
        // handlers see this tag as unselected.
        if (isSelected) isSelected = false
        setCornerBackground(ContextCompat.getColor(mContext, R.color.bg_black_10), 4f.dpToPx())
        setTextColor(ContextCompat.getColor(mContext, R.color.bg_black_80))
    }

    // Flips the selected state, restyles the tag and returns whether it is now selected
    private fun TextView.toggleSelected(): Boolean {
        isSelected = !isSelected
        return if (isSelected) {
            setCornerBackground(ContextCompat.getColor(mContext, R.color.bg_blue_14), 4f.dpToPx())
            setTextColor(ContextCompat.getColor(mContext, R.color.bg_blue_26))
            true
        } else {
            setCornerBackground(ContextCompat.getColor(mContext, R.color.bg_black_10), 4f.dpToPx())
            setTextColor(ContextCompat.getColor(mContext, R.color.bg_black_80))
            false
        }
    }

    /**
     * Builds a one-item publish request from the first prepared material. File size, duration,
     * etag and path come from the prepared entry, the metadata comes from selectedMusic, kind is
     * fixed at 2, and storage is the ViewModel's storage value as a string.
     */
    private fun buildPublishInfo(): MaterialPublishInfo? {
        if (materialPrepareList.isNullOrEmpty()) {
            materialPrepareList = VideoCloudUtil.prepareMusicMaterials(selectedMusic)
        }
        if (materialPrepareList.isNullOrEmpty()) return null
        val materialInfoList = mutableListOf<MaterialPublishInfo.PublishInfo>()
        val musicMaterial = materialPrepareList!![0]
        val musicProperty = MaterialPublishInfo.PublishInfo.PropertiesInfo().apply {
            album = selectedMusic?.album ?: ""
            artist = selectedMusic?.artist ?: ""
            title = selectedMusic?.name ?: ""
            // time comes from selectedMusic, while the duration field below comes from the
            // prepared material, so the two can differ.
            time = selectedMusic?.duration ?: 0
        }
        val musicInfo = MaterialPublishInfo.PublishInfo().apply {
            file_size = musicMaterial.file_size
            duration = musicMaterial.duration
            etag = musicMaterial.etag
            storage = viewModel.storage?.toString()
            path = musicMaterial.path
            kind = 2
            music_type = musicType
            properties = musicProperty
        }
        materialInfoList.add(musicInfo)

        // The request title is what the user typed, which can differ from the song name placed in
        // the properties title.
        val title = et_title.text.toString()
        val musicCategory = MaterialPublishInfo()
        musicCategory.title = title
        musicCategory.materials = materialInfoList
        musicCategory.source = source

        return musicCategory
    }
}
