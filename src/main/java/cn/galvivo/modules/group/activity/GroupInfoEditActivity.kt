/*
 * Edits a group's logo, cover images, name, description, category and region, then sends only the
 * changed fields to the server. initData registers for EventBus photo events and asks the
 * presenter to load the group, and showSuccessView fills both the working fields and the original
 * snapshots. Picker screens report back through onActivityResult (request codes 600, 200, 300,
 * 500, 700) or a SelectPhotoEvent; each one updates a field and recolours the save button through
 * hasChanges. Saving goes through a confirm dialog and then either uploads local images on a
 * background thread before submitEdit, or calls submitEdit directly. Local image paths are kept
 * relative to AppConfig.externalDir, and any entry starting with "http" counts as already on the
 * server.
 */
package cn.galvivo.modules.group.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import analytics2.StatUtil

import api.ApiClient

import app.config.AppConfig
import app.group.presenter.GroupInfoPresenter
import app.util2.ImageLoader

import cn.galvivo.R
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.UploadFile
import cn.galvivo.bean.eventbus.SelectPhotoEvent
import cn.galvivo.modules.album_new.ui.activity.PhotoSelectActivity
import cn.galvivo.modules.group.model.bean.GroupEditInfoBean
import cn.galvivo.modules.group.model.bean.GroupInfoBean
import cn.galvivo.modules.im.ui.activity.EditGroupDescActivity
import cn.galvivo.mvp.base.BaseVpActivity
import cn.galvivo.upload.CloudAdapter
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.ui.dialog.CommonDialog
import cn.galvivo.ui.view.CustomProgressDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utilcode.util.DensityUtils
import java.util.Objects

import java.util.ArrayList
import java.util.LinkedHashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import contract.GroupInfoContract
import contract.GroupInfoView

/**
 * Implements GroupInfoView so that the presenter from getPresenter can hand the loaded
 * GroupInfoBean to showSuccessView, or an error text to showFailMsg.
 */
class GroupInfoEditActivity : BaseVpActivity<GroupInfoContract>(), GroupInfoView {

    /**
     * Cover entries behind the thumbnail row. A newly picked cover is appended here and then
     * copied into bgImages, so both lists hold the same entries after each edit.
     */
    private val coverList = ArrayList<String>()

    /**
     * Working cover list used on save. It mixes server URLs and local paths relative to
     * AppConfig.externalDir, and hasChanges, uploadImages, showImages and mergedBgPaths all tell
     * the two kinds apart by the "http" prefix.
     */
    private val bgImages = ArrayList<String>()

    /**
     * Server paths returned by cover uploads. submitEdit puts these in place of the local entries
     * of bgImages when it builds bg_imgs.
     */
    private val uploadedBgPaths = ArrayList<String>()

    /**
     * The covers the group had when loaded, used to detect added or removed covers.
     */
    private val originalBgImages = ArrayList<String>()

    /**
     * Stays null until the description editor returns a result, so a non-null value marks an edit,
     * and submitEdit only sends it in that case.
     */
    private var desc: String? = null

    /**
     * Stays null until the rename screen returns a result; submitEdit only sends it when it is
     * non-null.
     */
    private var newName: String? = null

    /**
     * Null until a logo is picked. It then holds a path relative to AppConfig.externalDir, and
     * after a successful icon upload ImageUploadCallback replaces it with the server path.
     */
    private var logoPath: String? = null

    /**
     * Category of the loaded group, passed to the hobby picker so it can show the current choice;
     * it keeps -1 until showSuccessView runs.
     */
    private var categoryId = -1

    /**
     * -1 means no new category was picked. Any other value counts as a change in hasChanges and is
     * written to param.category_id.
     */
    private var newCategoryId = -1

    /**
     * Shown while images upload; it is dismissed by onUploadSuccess, onNothingToUpload and by the
     * upload-failure handler.
     */
    private var progressDialog: CustomProgressDialog? = null

    // true while picking a cover image, false while picking the logo
    private var isCoverSelect = false

    /**
     * Set to the loaded name, or "" when the server sends none. It only serves as a null check
     * before the current name is passed to the rename screen.
     */
    private var groupName: String? = null

    /**
     * Working province. showSuccessView and request 700 set it, and submitEdit sends it as state.
     */
    private var province: String? = null

    /**
     * Province as loaded; hasChanges compares province against it. It stays null when the server
     * sends no state.
     */
    private var originalProvince: String? = null

    /**
     * Taken from the "groupId" intent extra. Every stat map uses groupId.toString(), so a missing
     * extra is logged as the text "null".
     */
    private var groupId: String? = null

    /**
     * Working city. showSuccessView and request 700 set it.
     */
    private var city: String? = null

    /**
     * City as loaded; hasChanges compares city against it.
     */
    private var originalCity: String? = null

    /**
     * Loaded logo URL, or "" when the server sends none.
     */
    private var logoUrl: String? = null

    /**
     * Confirm dialog from showSaveDialog. The back button dismisses it before finishing.
     */
    private var saveDialog: CommonDialog? = null

    /**
     * Read in onCreate ahead of super.onCreate. The value "anchor" hides the category and region
     * rows in initAfterStatusBar.
     */
    private var groupKind: String? = ""

    /**
     * Passed unchanged to param.storage by submitEdit.
     */
    private var storage = ""

    override val layoutRes: Int
        get() = R.layout.activity_group_info_edit

    /**
     * Registers with EventBus before the load starts; onDestroy unregisters, and that pairing must
     * be kept. The load result arrives through showSuccessView or showFailMsg.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        groupId = intent.getStringExtra("groupId")
        getPresenter()?.loadGroupInfo(groupId)
    }

    /**
     * The group kind is stored before the base onCreate runs, so it is already in place for the
     * setup code that reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        groupKind = intent.getStringExtra("group_kind")
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Receives crop results from PhotoSelectActivity on the main thread. isCoverSelect, set by
     * whichever click opened the picker, decides whether the image becomes a new cover or the
     * logo. The prefix is cut by length alone, without checking that it matches. For example,
     * externalDir "/sd/app" and crop path "/sd/app/crop/a.jpg" give "/crop/a.jpg".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SelectPhotoEvent) {
        if (ValidationUtils.isStringNotEmpty(event.imageCropPath)) {
            if (isCoverSelect) {
                // bgImages is rebuilt from coverList instead of being appended to, so the two
                // lists stay equal. showImages then receives the live coverList, and its click
                // listeners keep that reference.
                bgImages.clear()
                coverList.add(event.imageCropPath.substring(AppConfig.externalDir.length))
                bgImages.addAll(coverList)
                showImages(coverList)
                updateSaveColor()
            } else {
                // The logo is only stored and previewed here; it is uploaded later in
                // uploadImages.
                logoPath = event.imageCropPath.substring(AppConfig.externalDir.length)
                ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, logoPath, 0, iv_logo)
                updateSaveColor()
            }
        }
    }

    /**
     * Binds every lateinit view and attaches every row listener. showSuccessView, onActivityResult
     * and the photo handler write to these views, so they depend on this having run.
     */
    override fun initAfterStatusBar() {
        cl_group_cover = findViewById(R.id.cl_group_cover)
        cl_group_name = findViewById(R.id.cl_group_name)
        cl_group_introduce = findViewById(R.id.cl_group_introduce)
        cl_group_modify = findViewById(R.id.cl_group_modify)
        cl_group_area = findViewById(R.id.cl_group_area)
        tv_save = findViewById(R.id.tv_save)
        iv_back = findViewById(R.id.iv_back)
        tv_name = findViewById(R.id.tv_name)
        tv_introduce = findViewById(R.id.tv_introduce)
        tv_modify = findViewById(R.id.tv_modify)
        tv_group_area = findViewById(R.id.tv_group_area)
        iv_logo = findViewById(R.id.iv_logo)
        iv_1 = findViewById(R.id.iv_1)
        iv_2 = findViewById(R.id.iv_2)
        iv_3 = findViewById(R.id.iv_3)
        iv_4 = findViewById(R.id.iv_4)
        iv_5 = findViewById(R.id.iv_5)
        // The logo row clears isCoverSelect so that the next SelectPhotoEvent fills logoPath
        // instead of adding a cover.
        cl_group_cover.setOnClickListener { view ->
            isCoverSelect = false
            PhotoSelectActivity.showActivity(mContext, 640, 640, false)
            trackEditEvent(0)
        }

        // The current displayed name is passed only once a group has loaded. The new name comes
        // back as request 600.
        cl_group_name.setOnClickListener { view ->
            val intent = Intent(mContext, GroupNameModifyActivity::class.java)
            if (groupName != null) {
                intent.putExtra("group_name_modify", tv_name.text)
            }
            intent.putExtra("group_id", groupId)
            startActivityForResult(intent, 600)
            trackEditEvent(1)
        }

        // Sends the shown description under "desc". The result comes back as request 200 and is
        // read from the "des" extra.
        cl_group_introduce.setOnClickListener { _ ->
            val intent = Intent(mContext, EditGroupDescActivity::class.java)
            intent.putExtra("desc", tv_introduce.text)
            startActivityForResult(intent, 200)
            trackEditEvent(2)
        }

        // For the "anchor" kind the category and region rows are hidden and get no listeners, so
        // newCategoryId, province and city can then only hold their loaded values.
        if ("anchor" == groupKind) {
            cl_group_modify.visibility = View.GONE
            cl_group_area.visibility = View.GONE
        } else {
            cl_group_modify.visibility = View.VISIBLE
            cl_group_area.visibility = View.VISIBLE
            // Opens the category picker with the loaded category; the choice comes back as request
            // 300.
            cl_group_modify.setOnClickListener {
                val hobbyIntent = Intent(this, GroupHobbyActivity::class.java)
                hobbyIntent.putExtra("category_id", categoryId)
                hobbyIntent.putExtra("from_group_info", true)
                startActivityForResult(hobbyIntent, 300)
                trackEditEvent(3)
            }

            // Opens the region picker with the current province and city; the choice comes back as
            // request 700.
            cl_group_area.setOnClickListener { _ ->
                val areaIntent = Intent(this, GroupAreaNewActivity::class.java)
                areaIntent.putExtra("area_parent", province)
                areaIntent.putExtra("area_child", city)
                areaIntent.putExtra("from_group_info", true)
                startActivityForResult(areaIntent, 700)
            }
        }

        // The confirm dialog only appears when hasChanges is true, but the stat event below is
        // logged on every tap, including taps with nothing to save.
        tv_save.setOnClickListener {
            if (hasChanges()) {
                trackEditEvent(4)
                showSaveDialog()
            }
            val map = LinkedHashMap<String, String?>()
            map["groupId"] = groupId.toString()
            StatUtil.onEvent(53814003, map)
        }
        // Back dismisses any open dialog and finishes without saving, so pending edits are
        // dropped.
        iv_back.setOnClickListener {
            AppUtil.safeDismiss(saveDialog)
            finish()
            val map = LinkedHashMap<String, String?>()
            map["groupId"] = groupId.toString()
            StatUtil.onEvent(53814002, map)
        }
    }

    /**
     * The progress dialog is shown on the UI thread first; the upload work then runs on a plain
     * background Thread.
     */
    private fun uploadImagesThenSave() {
        progressDialog = AppUtil.showProgressDialog(mContext, "正在上传图片")
        Thread { uploadImages(this@GroupInfoEditActivity) }.start()
    }

    /**
     * Runs off the UI thread. It collects the local logo and the local covers into upload lists
     * and only writes to activity fields; every step that touches views is posted back to the UI
     * handler.
     */
    private fun uploadImages(activity: GroupInfoEditActivity) {
        val total = ArrayList<UploadFile>()
        val iconUploadList = ArrayList<UploadFile>()
        val bgUploadList = ArrayList<UploadFile>()

        if (logoPath != null && !logoPath!!.startsWith("http") && !logoPath!!.startsWith("https")) {
            val mUploadFile = UploadFile(logoPath)
            total.add(mUploadFile)
            iconUploadList.add(mUploadFile)
        }

        // Local covers are added in bgImages order, so uploadedBgPaths comes back in the same
        // order as the local entries. mergedBgPaths relies on that order.
        if (bgImages.isNotEmpty()) {
            for (bgImg in bgImages) {
                if (!bgImg.startsWith("http") && !bgImg.startsWith("https")) {
                    val mUploadFile = UploadFile(bgImg)
                    total.add(mUploadFile)
                    bgUploadList.add(mUploadFile)
                }
            }
        }
        // Each upload call returns once its files have a result, and then submitEdit is posted to
        // the UI thread. If nothing is local, the edit is submitted straight away.
        if (total.size > 0) {
            // Cleared before the uploads start, so a second save does not append new server paths
            // after the ones from an earlier attempt.
            activity.uploadedBgPaths.clear()
            if (iconUploadList.isNotEmpty()) activity.uploadFileList(iconUploadList, "group_icon", true)
            if (bgUploadList.isNotEmpty()) activity.uploadFileList(bgUploadList, "group_photo", false)
            // Posted to the UI handler because submitEdit touches resources, dialogs and finish.
            MyApplication.getUiHandler().post(Runnable { onUploadSuccess(this@GroupInfoEditActivity) })
        } else {
            MyApplication.getUiHandler().post(Runnable { onNothingToUpload(this@GroupInfoEditActivity) })
        }
    }

    /**
     * Dismisses the progress dialog and submits the edit with whatever paths the callbacks stored.
     */
    private fun onUploadSuccess(activity: GroupInfoEditActivity) {
        AppUtil.safeDismiss(progressDialog)
        submitEdit()
    }

    /**
     * Same steps as onUploadSuccess, taken when neither the logo nor any cover is local.
     */
    private fun onNothingToUpload(activity: GroupInfoEditActivity) {
        AppUtil.safeDismiss(progressDialog)
        submitEdit()
    }

    /**
     * Hands the list to CloudAdapter with the "qcloud" target and a place tag. isIcon tells the
     * callback whether to fill logoPath or uploadedBgPaths.
     */
    fun uploadFileList(uploadFileList: List<UploadFile>, place: String, isIcon: Boolean) {
        CloudAdapter.INSTANCE.getSignAndUpload(uploadFileList, "qcloud", place, ImageUploadCallback(isIcon, this, uploadFileList))
    }

    /**
     * Keeps the list it was created for, so onResult reads serverPath from those objects and not
     * from its uploadFile argument.
     */
    class ImageUploadCallback(
            private val isIcon: Boolean,
            private val activity: GroupInfoEditActivity,
            private val uploadFiles: List<UploadFile>
    ) : CloudAdapter.UploadCallback {

        override fun onResult(success: Boolean, uploadFile: UploadFile) {
            if (success) {
                if (isIcon) {
                    // uploadImages puts at most one file in the icon list, so index 0 is the logo.
                    activity.logoPath = uploadFiles[0].serverPath
                } else {
                    // The list has one result, which appends the server path of each of its
                    // files in list order.
                    for (i in uploadFiles.indices) {
                        val uploadFile2 = uploadFiles[i]
                        activity.uploadedBgPaths.add(uploadFile2.serverPath)
                    }
                }

            } else {
                // On failure it only shows a toast on the UI thread; nothing here calls
                // submitEdit.
                MyApplication.getUiHandler().post(Runnable { showUploadFailure(activity) })
            }
        }

        private fun showUploadFailure(activity: GroupInfoEditActivity) {
            AppUtil.safeDismiss(activity.progressDialog)
            ToastUtils2.showToast(activity.mContext, "上传图片失败")
        }

        /**
         * onFail, onStart and onProgress do nothing, so outcomes are only seen through onResult.
         */
        override fun onFail(msg: String) {
        }

        override fun onStart() {
        }

        override fun onProgress(progress: Int) {
        }


    }

    /**
     * Maps an action index to a stat event: 0 logo row, 1 name, 2 description, 3 category, 4 save
     * tap with changes, 5 dialog cancel, 6 dialog confirm. Any other index logs the same event as
     * 0.
     */
    private fun trackEditEvent(num: Int) {
        val map = LinkedHashMap<String, String?>()
        map["groupId"] = groupId.toString()
        when (num) {
            0 -> {
                StatUtil.onEvent(53814005, map)
            }
            1 -> {
                StatUtil.onEvent(53814006, map)
            }
            2 -> {
                StatUtil.onEvent(53814007, map)
            }
            3 -> {
                StatUtil.onEvent(53814008, map)
            }
            4 -> {
                StatUtil.onEvent(538140011, map)
            }
            5 -> {
                StatUtil.onEvent(538140012, map)
            }
            6 -> {
                StatUtil.onEvent(538140013, map)
            }
            else -> {
                StatUtil.onEvent(53814005, map)
            }
        }

    }

    /**
     * The location is 0 for the add button and 1 to 5 for the thumbnail slots, logged as text
     * under "location".
     */
    private fun trackLocationEvent(location: Int) {
        val map = LinkedHashMap<String, String?>()
        map["groupId"] = groupId.toString()
        map["location"] = "$location"
        StatUtil.onEvent(53814004, map)
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled picker leaves every field as it
     * was. Each handled branch ends with updateSaveColor.
     */
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            600 -> {
                // A missing extra leaves newName null, so no change is counted, while tv_name is
                // still set to null text and shows empty.
                newName = data?.getStringExtra("group_name")
                tv_name.text = newName
                updateSaveColor()
            }
            200 -> {
                desc = data?.getStringExtra("des")
                tv_introduce.text = desc
                updateSaveColor()
            }
            // The `return` inside the inline run block leaves onActivityResult itself when data is
            // null.
            300 -> {
                run {
                    data ?: return
                    val category_parent = data.getStringExtra("category_parent")
                    val category_child = data.getStringExtra("category_child")
                    val category_id = data.getStringExtra("category_id")
                    if (category_id != null) {
                        // toInt throws NumberFormatException if the extra is not a whole number.
                        newCategoryId = category_id.toInt()
                    }
                    // Shows "parent·child". StringBuilder appends a null part as the text "null",
                    // so a missing child gives "parent·null".
                    tv_modify.text = StringBuilder().append(category_parent).append("·").append(category_child)
                    updateSaveColor()
                }
            }

            // The "delete_list" extra is taken as the whole new cover list. When it is missing or
            // empty, both lists are cleared and only the add button is shown.
            500 -> {
                val tempPhotoList = data?.getStringArrayListExtra("delete_list")
                if (tempPhotoList == null || tempPhotoList.isEmpty()) {
                    bgImages.clear()
                    coverList.clear()
                    showAddButton(iv_1)
                    iv_2.visibility = View.INVISIBLE
                    iv_3.visibility = View.INVISIBLE
                    iv_4.visibility = View.INVISIBLE
                    iv_5.visibility = View.INVISIBLE
                    updateSaveColor()
                } else {
                    showImages(tempPhotoList)
                    bgImages.clear()
                    bgImages.addAll(tempPhotoList)
                    coverList.clear()
                    coverList.addAll(tempPhotoList)
                    updateSaveColor()
                }
            }

            // An empty province is stored as null, and the city is kept as given. For example,
            // province "A" with city "" shows "A", and both empty shows the no_region text.
            700 -> {
                val areaBuilder = StringBuilder()
                if (data?.getStringExtra("province")?.isNotEmpty() == true) {
                    province = data.getStringExtra("province")
                    areaBuilder.append(province)
                } else {
                    province = null
                }
                city = data?.getStringExtra("city")
                if (!TextUtils.isEmpty(city)) {
                    areaBuilder.append("·").append(city)
                }
                if (ValidationUtils.isStringNotEmpty(areaBuilder.toString())) {
                    tv_group_area.text = areaBuilder.toString()
                } else {
                    tv_group_area.text = resources.getText(R.string.no_region)
                }
                updateSaveColor()
            }
        }
    }

    /**
     * The save button is drawn in h1_color when hasChanges is true and in h3_color otherwise; the
     * click handler checks hasChanges again on its own.
     */
    private fun updateSaveColor() {
        if (hasChanges()) {
            tv_save.setTextColor(resources.getColor(R.color.h1_color))
        } else {
            tv_save.setTextColor(resources.getColor(R.color.h3_color))
        }

    }

    /**
     * Builds a new GroupInfoPresenter on every call.
     */
    override fun getPresenter(): GroupInfoContract = GroupInfoPresenter(this)

    /**
     * Only fields that were edited are set on the bean. newCategoryId, desc, logoPath and newName
     * are skipped while they still hold -1 or null.
     */
    private fun submitEdit() {
        val param = GroupEditInfoBean()
        if (newCategoryId != -1) {
            param.category_id = newCategoryId
        }
        desc?.apply {
            param.desc = desc
        }
        logoPath?.apply {
            param.logo_path = logoPath
        }
        newName?.apply {
            param.name = newName
        }
        param.storage = storage

        // Cover paths are sent when the cover list is not empty or differs from the loaded one.
        // Existing covers are kept, and local entries are replaced by their uploaded paths.
        if (bgImages.isNotEmpty() || bgImages != originalBgImages) {
            param.bg_imgs = mergedBgPaths()
        }

        // Three cases: province and city gives both, province only gives a null city, and no
        // province sends the no_region text itself as state with a null city.
        if (ValidationUtils.isStringNotEmpty(province) && ValidationUtils.isStringNotEmpty(city)) {
            param.state = province
            param.city = city
        } else if (ValidationUtils.isStringNotEmpty(province) && !ValidationUtils.isStringNotEmpty(city)) {
            param.state = province
            param.city = null
        } else {
            param.state = resources.getText(R.string.no_region) as String?
            param.city = null
        }
        // Retrofit on Android runs these callbacks on the main thread. The screen only finishes
        // when state is 200; another state shows the server msg, and a null body shows nothing.
        ApiClient.getInstance().apiService.editGroupInfo(groupId, param).enqueue(object : Callback<BaseResponse<EmptyResponse>> {
            override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {
                ToastUtils2.showShortToast("提交失败，请检查网络")
            }
            override fun onResponse(call: Call<BaseResponse<EmptyResponse>>, response: Response<BaseResponse<EmptyResponse>>) {
                val data = response.body()
                if (data != null) {
                    if (response.body()?.state == 200) {
                        ToastUtils2.showShortToast("提交成功，请耐心等待。")
                        finish()
                    } else {
                        ToastUtils2.showShortToast(response.body()!!.msg)
                    }

                }
            }
        })
    }

    private fun mergedBgPaths(): ArrayList<String> {
        val paths = ArrayList<String>()
        var next = 0
        for (bgImg in bgImages) {
            if (bgImg.startsWith("http") || bgImg.startsWith("https")) {
                paths.add(bgImg)
            } else if (next < uploadedBgPaths.size) {
                paths.add(uploadedBgPaths[next++])
            }
        }
        return paths
    }

    override fun showFailMsg(msg: String) {
        ToastUtils2.showShortToast(msg)
    }

    /**
     * Appends to coverList, bgImages and originalBgImages without clearing them first, so it
     * expects to run once on empty lists. The state and city snapshots are only taken when the
     * server sends them.
     */
    override fun showSuccessView(data: GroupInfoBean) {
        categoryId = data.category_id
        groupName = data.name ?: ""
        if (data.state != null) {
            province = data.state
            originalProvince = data.state
        }
        if (data.city != null) {
            city = data.city
            originalCity = data.city
        }
        coverList.addAll(data.bg_imgs)
        bgImages.addAll(data.bg_imgs)
        originalBgImages.addAll(data.bg_imgs)
        logoUrl = data.logo_url ?: ""
        tv_name.text = data.name ?: ""
        tv_introduce.text = data.desc ?: ""
        tv_modify.text = data.cat_name ?: ""
        // When both province and city are empty, tv_group_area keeps the text it already has.
        if (ValidationUtils.isStringNotEmpty(originalProvince) && ValidationUtils.isStringNotEmpty(originalCity)) {//省市都存在
            tv_group_area.text = StringBuilder().append(originalProvince).append("·").append(originalCity)
        } else if (ValidationUtils.isStringNotEmpty(originalProvince) && ValidationUtils.isStringEmpty(originalCity)) {//省存在，市不存在
            tv_group_area.text = originalProvince
        } else if (ValidationUtils.isStringEmpty(originalProvince) && ValidationUtils.isStringNotEmpty(originalCity)) {//省不存在，市存在
            tv_group_area.text = originalCity
        }
        ImageLoader.loadImage(this, data.logo_url ?: "", R.drawable.placeholder_group_cover, iv_logo)
        showImages(data.bg_imgs)
    }

    /**
     * Any local cover counts as a change before the field checks. The region checks use
     * Objects.equals, so a loaded null city against a picked "" city counts as a change.
     */
    private fun hasChanges(): Boolean {

        if (!bgImages.isEmpty()) {
            for (urlPath in bgImages) {
                if (!urlPath.startsWith("http") && !urlPath.startsWith("https")) {
                    return true
                }
            }
        }

        return (newCategoryId != -1
                || logoPath != null
                || newName != null
                || desc != null
                || !Objects.equals(originalProvince, province)
                || !Objects.equals(originalCity, city)
                || bgImages != originalBgImages)
    }

    /**
     * Builds a new dialog on each call and replaces saveDialog.
     */
    private fun showSaveDialog() {
        saveDialog = CommonDialog(this)
        val message = resources.getString(R.string.group_edit_save)
        val title = resources.getString(R.string.group_edit_confirm_save)
        saveDialog!!.setMessage(message)
        saveDialog!!.setTitle(title)
        saveDialog!!.setCancelText(resources.getString(R.string.give_up))
        saveDialog!!.setConfirmText(resources.getString(R.string.save))
        saveDialog!!.setCanceledOnTouchOutside(true)
        saveDialog!!.setListener(object:CommonDialog.ActionListener{

            // Takes the upload path whenever any cover exists or a logo was picked, even if every
            // cover is already a URL. In that case uploadImages finds nothing local and goes
            // straight to onNothingToUpload.
            override fun onConfirm() {
                trackEditEvent(6)
                if(bgImages.isNotEmpty() || logoPath != null) {
                    AppUtil.safeDismiss(saveDialog)
                    uploadImagesThenSave()
                } else {
                    submitEdit()
                    AppUtil.safeDismiss(saveDialog)
                }
            }

            // Cancel only closes the dialog; edits stay in place and can be saved later.
            override fun onCancel() {
                AppUtil.safeDismiss(saveDialog)
                trackEditEvent(5)
            }

        })
        AppUtil.safeShow(saveDialog)
    }

    /**
     * Fills up to five slots in order. The slot after the last image becomes the add button and
     * the rest are hidden; with five images there is no add button, and a list of more than five
     * matches no branch and leaves the views as they are. URL entries load through
     * loadBlurredImageLegacy with the placeholder, and local entries through loadImageConcatenated
     * under externalDir.
     */
    private fun showImages(bgImgs: List<String>) {
        when (bgImgs.size) {
            0 -> {
                showAddButton(iv_1)
                iv_2.visibility = View.INVISIBLE
                iv_3.visibility = View.INVISIBLE
                iv_4.visibility = View.INVISIBLE
                iv_5.visibility = View.INVISIBLE
            }
            1 -> {
                resetImagePadding(iv_1)
                if (bgImgs[0].startsWith("http") || bgImgs[0].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[0], R.drawable.placeholder_group_cover, 8, iv_1)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[0], 0, iv_1)
                }

                showAddButton(iv_2)
                iv_3.visibility = View.INVISIBLE
                iv_4.visibility = View.INVISIBLE
                iv_5.visibility = View.INVISIBLE
                iv_1.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 0)
                    trackLocationEvent(1)
                }
            }
            2 -> {
                resetImagePadding(iv_1)
                resetImagePadding(iv_2)
                if (bgImgs[0].startsWith("http") || bgImgs[0].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[0], R.drawable.placeholder_group_cover, 8, iv_1)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[0], 0, iv_1)
                }
                if (bgImgs[1].startsWith("http") || bgImgs[1].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[1], R.drawable.placeholder_group_cover, 8, iv_2)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[1], 0, iv_2)
                }

                showAddButton(iv_3)
                iv_4.visibility = View.INVISIBLE
                iv_5.visibility = View.INVISIBLE
                iv_1.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 0)
                    trackLocationEvent(1)
                }
                iv_2.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 1)
                    trackLocationEvent(2)
                }
            }
            3 -> {
                resetImagePadding(iv_1)
                resetImagePadding(iv_2)
                resetImagePadding(iv_3)
                if (bgImgs[0].startsWith("http") || bgImgs[0].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[0], R.drawable.placeholder_group_cover, 8, iv_1)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[0], 0, iv_1)
                }

                if (bgImgs[1].startsWith("http") || bgImgs[1].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[1], R.drawable.placeholder_group_cover, 8, iv_2)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[1], 0, iv_2)
                }

                if (bgImgs[2].startsWith("http") || bgImgs[2].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[2], R.drawable.placeholder_group_cover, 8, iv_3)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[2], 0, iv_3)
                }
                showAddButton(iv_4)
                iv_5.visibility = View.INVISIBLE
                iv_1.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 0)
                    trackLocationEvent(1)
                }
                iv_2.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 1)
                    trackLocationEvent(2)
                }
                iv_3.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 2)
                    trackLocationEvent(3)
                }
            }
            4 -> {
                resetImagePadding(iv_1)
                resetImagePadding(iv_2)
                resetImagePadding(iv_3)
                resetImagePadding(iv_4)
                if (bgImgs[0].startsWith("http") || bgImgs[0].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[0], R.drawable.placeholder_group_cover, 8, iv_1)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[0], 0, iv_1)
                }

                if (bgImgs[1].startsWith("http") || bgImgs[1].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[1], R.drawable.placeholder_group_cover, 8, iv_2)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[1], 0, iv_2)
                }

                if (bgImgs[2].startsWith("http") || bgImgs[2].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[2], R.drawable.placeholder_group_cover, 8, iv_3)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[2], 0, iv_3)
                }

                if (bgImgs[3].startsWith("http") || bgImgs[3].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[3], R.drawable.placeholder_group_cover, 8, iv_4)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[3], 0, iv_4)
                }
                showAddButton(iv_5)
                iv_1.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 0)
                    trackLocationEvent(1)
                }
                iv_2.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 1)
                    trackLocationEvent(2)
                }
                iv_3.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 2)
                    trackLocationEvent(3)
                }
                iv_4.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 3)
                    trackLocationEvent(4)
                }
            }
            5 -> {
                resetImagePadding(iv_1)
                resetImagePadding(iv_2)
                resetImagePadding(iv_3)
                resetImagePadding(iv_4)
                resetImagePadding(iv_5)
                if (bgImgs[0].startsWith("http") || bgImgs[0].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[0], R.drawable.placeholder_group_cover, 8, iv_1)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[0], 0, iv_1)
                }

                if (bgImgs[1].startsWith("http") || bgImgs[1].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[1], R.drawable.placeholder_group_cover, 8, iv_2)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[1], 0, iv_2)
                }

                if (bgImgs[2].startsWith("http") || bgImgs[2].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[2], R.drawable.placeholder_group_cover, 8, iv_3)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[2], 0, iv_3)
                }

                if (bgImgs[3].startsWith("http") || bgImgs[3].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[3], R.drawable.placeholder_group_cover, 8, iv_4)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[3], 0, iv_4)
                }

                if (bgImgs[4].startsWith("http") || bgImgs[4].startsWith("https")) {
                    ImageLoader.loadBlurredImageLegacy(this, bgImgs[4], R.drawable.placeholder_group_cover, 8, iv_5)
                } else {
                    ImageLoader.loadImageConcatenated(mContext, AppConfig.externalDir, bgImgs[4], 0, iv_5)
                }
                iv_1.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 0)
                    trackLocationEvent(1)
                }
                iv_2.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 1)
                    trackLocationEvent(2)
                }
                iv_3.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 2)
                    trackLocationEvent(3)
                }
                iv_4.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 3)
                    trackLocationEvent(4)
                }
                iv_5.setOnClickListener {
                    GroupCoverDetailActivity.start(mContext, bgImgs, 4)
                    trackLocationEvent(5)
                }
            }
        }

    }

    /**
     * Turns a slot into the add button: camera icon, 19dp padding on each side and a grey
     * background. Its click sets isCoverSelect so the next SelectPhotoEvent adds a cover.
     */
    private fun showAddButton(imageView: ImageView) {
        imageView.visibility = View.VISIBLE
        imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_camera_small, null))
        imageView.setPadding(DensityUtils.dp2px(19f), DensityUtils.dp2px(19f), DensityUtils.dp2px(19f), DensityUtils.dp2px(19f))
        imageView.background = resources.getDrawable(R.drawable.bg_rect_gray, null)
        imageView.setOnClickListener { view ->
            isCoverSelect = true
            PhotoSelectActivity.showActivity(mContext, 640, 640, false)
            trackLocationEvent(0)
        }
    }

    /**
     * Removes the add-button padding when a slot shows an image again; the background set by
     * showAddButton stays.
     */
    private fun resetImagePadding(imageView: ImageView) {
        imageView.setPadding(0, 0, 0, 0)
    }

    //UI部分
    lateinit var cl_group_cover: ConstraintLayout
    /**
     * These views are assigned only in initAfterStatusBar; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cl_group_name: ConstraintLayout
    lateinit var cl_group_introduce: ConstraintLayout
    lateinit var cl_group_modify: ConstraintLayout
    lateinit var cl_group_area: ConstraintLayout
    lateinit var tv_save: TextView
    lateinit var iv_back: ImageView

    lateinit var tv_name: TextView
    lateinit var tv_introduce: TextView
    lateinit var tv_modify: TextView
    lateinit var tv_group_area: TextView
    lateinit var iv_logo: ImageView
    lateinit var iv_1: ImageView
    lateinit var iv_2: ImageView
    lateinit var iv_3: ImageView
    lateinit var iv_4: ImageView
    lateinit var iv_5: ImageView

    companion object {
        /**
         * Puts groupId and groupKind under the extra keys that initData and onCreate read, then
         * logs an entry stat event with the group id.
         */
        fun start2(context: Context, groupId: String, groupKind: String) {
            val intent = Intent(context, GroupInfoEditActivity::class.java)
            intent.putExtra("groupId", groupId)
            intent.putExtra("group_kind", groupKind)
            context.startActivity(intent)
            StatUtil.onEvent(53814001, mutableMapOf("groupId" to groupId))
        }
    }

}
