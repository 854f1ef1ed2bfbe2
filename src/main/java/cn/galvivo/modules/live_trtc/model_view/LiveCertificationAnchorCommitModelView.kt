/*
 * Drives the anchor certification form: it binds the form's views, collects an intro text, a live
 * style text and three photos, then uploads the photos and sends an apply request. Each photo slot
 * (FRONT, BACK, HARDWARE) follows the same path: the source dialog, then the camera after a
 * permission check or the album, then the crop screen, then a saved JPEG. The crop result stores a
 * relative key, and that key both enables the submit button and feeds commit(). Camera shots
 * return through onActivityResult, which the host activity must forward here. Crop results arrive
 * through an ActivityDispatchManager listener keyed by a fresh UUID.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.addTextChangedListener

import analytics2.StatUtil

import app.base.mvp.BaseViewModel
import app.config.AppConfig
import util.GlobalContext
import app.util2.ImageLoader

import popup.PopItem

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.UploadFile
import cn.galvivo.modules.album_new.ui.activity.PhotoPreviewActivity
import cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorApplyRequest
import cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorStatus
import cn.galvivo.modules.live_trtc.ui.activity.LiveCertificationAnchorActivity
import cn.galvivo.modules.main.ui.activity.H5Activity
import cn.galvivo.upload.CloudAdapter
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager
import cn.galvivo.ui.activity.slide.StudioCoverCropActivity
import cn.galvivo.ui.dialog.BottomPopDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.DialogUtils
import cn.galvivo.util.ImageUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.FileProviderUtils

import api.ApiClient

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.IOException

/**
 * 主播认证信息提交界面的逻辑
 */
class LiveCertificationAnchorCommitModelView(activity: Activity?, rootView: View?, status: LiveCertificationAnchorStatus?) : BaseViewModel() {

    val TAG = LiveCertificationAnchorCommitModelView::class.java.simpleName
    /**
     * Nullable host activity. Most uses go through ?., so a null activity makes navigation and
     * finishing silently do nothing. The loader helpers cast it and catch the resulting exception.
     */
    var activity: Activity? = activity
    /**
     * Root of the inflated layout. initView looks up every view under it, so all view fields stay
     * null if it is null.
     */
    private var rootView: View? = rootView

    //提交按钮
    private var submitButton: TextView? = null

    //我的身份证
    private var frontCardTitle: TextView? = null
    private var backButton: View? = null

    //链接
    private var protocolLink: TextView? = null

    //自我介绍输入框
    private var introEdit: EditText? = null

    //直播风格输入框
    private var liveStyleEdit: EditText? = null

    //正面示例图
    private var frontSampleText: TextView? = null
    //正面背景，提示框
    var frontPlaceholder: View? = null
    //盖在正面上方的提示
    var frontCoverView: View? = null
    //正面照片
    var frontImageView: ImageView? = null

    //反面，说明文字
    private var backSampleText: TextView? = null
    //反面提示框
    var backPlaceholder: View? = null
    //反面提示文字
    var backCoverView: View? = null
    //反面照片
    var backImageView: ImageView? = null

    //手持身份证，说明文字
    private var hardwareSampleText: TextView? = null
    //手持身份证，提示框
    var hardwarePlaceholder: View? = null
    //手持身份证，提示文字
    var hardwareCoverView: View? = null
    //手持身份证照片
    var hardwareImageView: ImageView? = null

    /**
     * Request codes for the camera and album route of each slot. Only the camera codes reach
     * startActivityForResult and return in onActivityResult. All six are passed on to
     * startPhotoZoom as its type, and that type decides which slot receives the crop.
     */
    private val FRONT_CAMERA: Int = 101
    private val FRONT_ALBUM: Int = 102
    private val BACK_CAMERA: Int = 103
    private val BACK_ALBUM: Int = 104
    private val HARDWARE_CAMERA: Int = 105
    private val HARDWARE_ALBUM: Int = 106

    /**
     * Slot ids, kept in a range separate from the request codes. Click handlers pass them to
     * showPhotoDialog. showPhotoDialog maps them to album codes, and CameraPermissionCallback maps
     * them to camera codes.
     */
    private val FRONT: Int = 110
    private val BACK: Int = 111
    private val HARDWARE: Int = 112

    /**
     * Absolute paths of the empty files prepared for the camera to write into. onActivityResult
     * hands them to the crop screen as image_path.
     */
    private var frontCameraPath: String? = null
    private var backCameraPath: String? = null
    private var hardwareCameraPath: String? = null

    /**
     * Content URIs for the same files, given to the camera app as EXTRA_OUTPUT.
     */
    private var frontCameraUri: Uri? = null
    private var backCameraUri: Uri? = null
    private var hardwareCameraUri: Uri? = null

    /**
     * Supplies introduce_url to the protocol page and to the screen opened after a successful
     * apply.
     */
    var status: LiveCertificationAnchorStatus? = status

    //裁剪后图片的相对路径
    private var idCardPath: String? = null
    /**
     * Relative keys of the saved crops, such as photos/<deviceId>/<uuid>.jpg, set only in
     * startPhotoZoom. FRONT fills hardwarePhotoPath, BACK fills backgroundPhotoPath and HARDWARE
     * fills idCardPath. Any empty key keeps the submit button disabled and stops commit().
     */
    private var hardwarePhotoPath: String? = null
    private var backgroundPhotoPath: String? = null

    //上传后的服务器地址
    private var idCardServerPath: String? = null
    /**
     * Server paths written by the upload callbacks' onFinish on success. commit() copies them into
     * the apply request, so any path not yet written goes out as null.
     */
    private var hardwareServerPath: String? = null
    private var backgroundServerPath: String? = null

    private fun onCloseClick() {
        activity?.finish()
    }

    /**
     * Evaluates the button once at creation. Every view access in checkAndSetCommitButtonState
     * uses ?., so this call is harmless if the views are not bound yet.
     */
    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.d(TAG, "onCreate")

        checkAndSetCommitButtonState()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")

    }

    /**
     * Opens the introduction URL from status in H5Activity and records a stat event. A null status
     * passes a null URL.
     */
    private fun onProtocolClick() {
        H5Activity.showActivity(activity, status?.introduce_url, true, false)
        StatUtil.onEvent(53101007)
    }

    /**
     * The placeholder, tip overlay and loaded photo of a slot all open the same source dialog.
     * Tapping an already filled photo therefore replaces it.
     */
    private fun onFrontCardClick() {
        showPhotoDialog(FRONT)
    }

    private fun onFrontCardTipClick() {
        showPhotoDialog(FRONT)
    }

    private fun onFrontCardPhotoClick() {
        showPhotoDialog(FRONT)
    }

    private fun onBackCardClick() {
        showPhotoDialog(BACK)
    }

    private fun onBackCardTipClick() {
        showPhotoDialog(BACK)
    }

    private fun onBackCardPhotoClick() {
        showPhotoDialog(BACK)
    }

    private fun onHardwareCardClick() {
        showPhotoDialog(HARDWARE)
    }

    private fun onHardwarePhotoClick() {
        showPhotoDialog(HARDWARE)
    }

    private fun onHardwareTipClick() {
        showPhotoDialog(HARDWARE)
    }

    /**
     * Previews a bundled sample through an android.resource URI built from the package name and
     * the drawable's numeric resource id.
     */
    private fun onFrontSampleClick() {
        PhotoPreviewActivity.showActivity(activity, "android.resource://cn.galvivo/drawable/" + R.drawable.pic_front, false)
    }

    private fun onBackSampleClick() {
        PhotoPreviewActivity.showActivity(activity, "android.resource://cn.galvivo/drawable/" + R.drawable.pic_back, false)

    }

    private fun onHardwareSampleClick() {
        PhotoPreviewActivity.showActivity(activity, "android.resource://cn.galvivo/drawable/" + R.drawable.pic_hand, false)
    }

    private fun onCommitClick() {
        commit()
    }

    //页面跳转返回结果
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK with one of the three camera codes moves on. A cancelled shot is ignored
        // and leaves the prepared empty file on disk. Album codes never arrive here, because the
        // album route starts the crop screen directly.
        LogUtil.d(TAG, "onActivityResult,requestCode=$requestCode,resultCode=$resultCode")
        if (resultCode == Activity.RESULT_OK) {
            when {
                // The stored camera path becomes the crop input. The camera code is passed as
                // type, so startPhotoZoom can route the result, for example BACK_CAMERA (103) into
                // the back slot.
                requestCode == FRONT_CAMERA -> startPhotoZoom(frontCameraPath, FRONT_CAMERA)
                requestCode == BACK_CAMERA -> startPhotoZoom(backCameraPath, BACK_CAMERA)
                requestCode == HARDWARE_CAMERA -> startPhotoZoom(hardwareCameraPath, HARDWARE_CAMERA)
            }
        }
    }

    /**
     * Runs at creation, on every text change in either edit box and after every crop result. The
     * button's look therefore follows the current data.
     */
    private fun checkAndSetCommitButtonState() {
        LogUtil.d(TAG, "checkAndSetCommitButtonState")
        val introduce = introEdit?.text?.toString()
        val style = liveStyleEdit?.text?.toString()
        // True while either text or any of the three photo keys is null or empty. For example,
        // with both texts typed and only the FRONT and BACK photos cropped, idCardPath is still
        // empty, so the result is true.
        val isNeedDisable = TextUtils.isEmpty(introduce)
                || TextUtils.isEmpty(style)
                || TextUtils.isEmpty(hardwarePhotoPath)
                || TextUtils.isEmpty(backgroundPhotoPath)
                || TextUtils.isEmpty(idCardPath)

        // Swaps between the grey and the gradient rounded background and toggles isClickable.
        // commit() repeats the same five checks, so a click that arrives with missing data still
        // stops at a toast.
        val imageDrawId = if (isNeedDisable) R.drawable.shape_corner_20_bg_e5e5e5 else R.drawable.shape_corner_20_gradient
        submitButton?.background = activity?.applicationContext?.let { ContextCompat.getDrawable(it, imageDrawId) }
        submitButton?.isClickable = !isNeedDisable
    }

    //上传图片并提交认证
    private fun commit() {
        LogUtil.d(TAG, "commit")
        val introduce = introEdit?.text?.toString()
        val style = liveStyleEdit?.text?.toString()
        // Checks run in a fixed order and return at the first gap, so each tap shows at most one
        // toast. The photo checks test the FRONT, BACK and HARDWARE keys in that order.
        if (TextUtils.isEmpty(introduce)) {
            ToastUtils2.showShortToast("请输入自我介绍")
            return
        }

        if (TextUtils.isEmpty(style)) {
            ToastUtils2.showShortToast("请输入直播简介")
            return
        }

        if (TextUtils.isEmpty(hardwarePhotoPath)) {
            ToastUtils2.showShortToast("请选择手写彩视ID和直播设备照片")
            return
        }

        if (TextUtils.isEmpty(backgroundPhotoPath)) {
            ToastUtils2.showShortToast("请选择直播背景照片")
            return
        }

        if (TextUtils.isEmpty(idCardPath)) {
            ToastUtils2.showShortToast("请选择手持身份证照片")
            return
        }

        // Written by the background upload's onFinish and read when the request is built. It stays
        // the empty string if that callback has not run by then.
        var storage: String? = ""
        // Shown before the chain starts and hidden again in onNext or onError. onComplete does not
        // touch it.
        showLoading2()
        // A single dummy item starts the chain, so the three uploads and the apply call run inside
        // flatMap on the schedulers set by the transformer further down.
        Observable.just(0)
                .flatMap {
                    //先上传3个图片
                    class UploadIdCardCallback(private val view: LiveCertificationAnchorCommitModelView, private val uploadFile: UploadFile) : CloudAdapter.UploadCallback {
                        override fun onFail(msg: String?) {
                        }

                        override fun onFinish(success: Boolean, file: UploadFile) {
                            if (success) {
                                //图片上传成功,获取图片服务器对应的链接
                                view.idCardServerPath = uploadFile.serverPath
                            }
                        }

                        override fun onStart() {
                        }

                        override fun onProgress(progress: Int) {
                        }
                    }

                    // UploadFile.path receives the relative key, not externalDir plus the key. The
                    // file variable is reassigned for each of the three uploads, and each callback
                    // keeps its own instance.
                    var file = UploadFile()
                    file.path = idCardPath
                    val adapter = CloudAdapter.INSTANCE
                    // The Boolean result decides between the real request and the local error
                    // below. The callback itself only records the server path.
                    val uploadIdCard = adapter.getSignAndUpload(arrayListOf(file), "qcloud", "live_cert", UploadIdCardCallback(this@LiveCertificationAnchorCommitModelView, file))


                    class UploadHardwareCallback(private val view: LiveCertificationAnchorCommitModelView, private val uploadFile: UploadFile) : CloudAdapter.UploadCallback {
                        override fun onFail(msg: String?) {
                        }

                        override fun onFinish(success: Boolean, file: UploadFile) {
                            if (success) {
                                //图片上传成功,获取图片服务器对应的链接
                                view.hardwareServerPath = uploadFile.serverPath
                            }
                        }

                        override fun onStart() {

                        }

                        override fun onProgress(progress: Int) {

                        }
                    }

                    file = UploadFile()
                    file.path = hardwarePhotoPath
                    val uploadIdDevice = adapter.getSignAndUpload(arrayListOf(file), "qcloud", "live_cert", UploadHardwareCallback(this@LiveCertificationAnchorCommitModelView, file))


                    class UploadBackgroundCallback(private val view: LiveCertificationAnchorCommitModelView, private val uploadFile: UploadFile) : CloudAdapter.UploadCallback {
                        override fun onFail(msg: String?) {


                        }

                        override fun onFinish(success: Boolean, file: UploadFile) {
                            // Only the background callback captures storage. It does so before the
                            // success check, so a failed background upload still sets the value.
                            storage = file.storage
                            if (success) {
                                //图片上传成功,获取图片服务器对应的链接
                                view.backgroundServerPath = uploadFile.serverPath
                            }
                        }

                        override fun onStart() {
                        }

                        override fun onProgress(progress: Int) {
                        }
                    }

                    file = UploadFile()
                    file.path = backgroundPhotoPath
                    val uploadLiveBg = adapter.getSignAndUpload(arrayListOf(file), "qcloud", "live_cert", UploadBackgroundCallback(this@LiveCertificationAnchorCommitModelView, file))
                    // All three values must be true for the apply call. A single false gives a
                    // local error, and the request is never sent.
                    LogUtil.d(TAG, "commit,uploadIdCard=$uploadIdCard,uploadIdDevice=$uploadIdDevice,uploadLiveBg=$uploadLiveBg")
                    when {
                        // By the time && is evaluated, all three uploads have already been
                        // started. A false value only stops the apply call. The request built
                        // below reads the server paths and storage as they stand at that moment,
                        // so it carries whatever the callbacks have written before this point.
                        uploadIdCard && uploadIdDevice && uploadLiveBg -> {
                            //调用接口提交后台处理
                            val iRequest = LiveCertificationAnchorApplyRequest().apply {
                                //直播背景图
                                backgroundPhotoPath = this@LiveCertificationAnchorCommitModelView.backgroundServerPath
                                //采集硬件设备照片
                                hardwarePhotoPath = this@LiveCertificationAnchorCommitModelView.hardwareServerPath
                                //身份证照片
                                cardPhotoPath = this@LiveCertificationAnchorCommitModelView.idCardServerPath
                                //自我介绍
                                intro = introduce
                                //直播风格
                                liveStyle = style
                                //存储地址
                                this.storge = storage
                            }

                            LogUtil.d(TAG, "commit,request=$iRequest")
                            // The response becomes the chain's single item and is handed to onNext
                            // on the main-thread side of the transformer.
                            ApiClient.getInstance().orCreateApiService.applyLiveCertification(iRequest)
                        }
                        else -> {
                            // A local error goes through onError, so the page stays open and the
                            // user can retry with the entered data.
                            Observable.error<BaseResponse<String>>(IOException("上传图片失败"))
                        }
                    }
                }
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<String>> {
                    // Only logs. The loader and navigation are handled in onNext.
                    override fun onComplete() {
                        LogUtil.d(TAG, "commit,onComplete")
                    }

                    // Also reached by a failed apply call or by any exception thrown inside
                    // flatMap, such as from getSignAndUpload.
                    override fun onError(e: Throwable) {
                        LogUtil.d(TAG, "uploadBitmapAndCommit,onError,error=${e.message}")
                        dismissLoading2()
                        LogUtil.e(e)
                        ToastUtils2.showShortToast("提交失败请重试")
                    }

                    override fun onSubscribe(d: Disposable) {
                        LogUtil.d(TAG, "commit,onSubscribe")
                        // Hands the subscription to the base model's addSubscribe.
                        addSubscribe(d)
                    }

                    // A state other than 200 shows the server message, or a default text when msg
                    // is null, and closes the page. Unlike onError, this discards the entered
                    // form. State 200 opens LiveCertificationAnchorActivity with 0 and the
                    // introduce URL, and this page stays open underneath.
                    override fun onNext(t: BaseResponse<String>) {
                        LogUtil.d(TAG, "commit,onNext,t=$t")
                        dismissLoading2()
                        if (t.state != 200) {
                            //认证失败
                            ToastUtils2.showShortToast(t.msg ?: "认证失败")
                            activity?.finish()
                            return
                        }
                        LiveCertificationAnchorActivity.show(activity, 0, status?.introduce_url)
                    }
                })
    }

    /**
     * Camera types create a fresh empty target file and launch the system camera to write into it.
     * Album types go straight to the crop screen with no image_path. Unknown types match nothing.
     */
    private fun openPhotoSource(type: Int) {
        LogUtil.d(TAG, "getPicFrom,type=$type")
        when {
            type == FRONT_CAMERA -> {
                //拍照取图
                val userId: Int? = ServerHandler.getCurrentUserId()
                // The name joins the timestamp, the user id and the request code, for example
                // <millis>_42_101.jpg for the front camera. A null user id is written as "null".
                val capturePath = "${System.currentTimeMillis()}_${userId}_$type.jpg"
                val file = File(AppConfig.externalDir + "photos/", capturePath)


                file.parentFile?.run {
                    if (!this.exists()) {
                        this.mkdirs()
                    }
                }

                //先删除
                try {
                    // Delete-then-create leaves an empty file for the camera to fill. An
                    // IOException is only logged, and the flow continues with this path anyway.
                    if (file.exists()) {
                        file.delete()
                    }

                    file.createNewFile()
                } catch (e: IOException) {
                    LogUtil.e(e)
                }

                // Stored because onActivityResult passes this path, not anything from the result
                // intent, to the crop screen.
                frontCameraPath = file.path

                // The camera app receives a FileProvider URI instead of the raw file path.
                frontCameraUri = FileProviderUtils.getUriForFile(file)

                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val packageManager: PackageManager? = activity?.packageManager
                // Starts the camera only if some app handles the capture intent. Otherwise the tap
                // ends silently and the empty file remains.
                if (packageManager != null && cameraIntent.resolveActivity(packageManager) != null) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, frontCameraUri)
                    activity?.startActivityForResult(cameraIntent, FRONT_CAMERA)
                }
            }

            type == FRONT_ALBUM -> startPhotoZoom(null, FRONT_ALBUM)
            // Same steps as the front case, using the back path, the back URI and BACK_CAMERA.
            type == BACK_CAMERA -> {
                //拍照取图
                val userId: Int? = ServerHandler.getCurrentUserId()
                val capturePath = "${System.currentTimeMillis()}_${userId}_$type.jpg"
                val file = File(AppConfig.externalDir + "photos/", capturePath)


                file.parentFile?.let {
                    if (!it.exists()) {
                        it.mkdirs()
                    }
                }

                //先删除
                try {
                    file.run {
                        if (this.exists()) {
                            this.delete()
                        }

                        this.createNewFile()
                    }

                } catch (e: IOException) {
                    LogUtil.e(e)
                }

                backCameraPath = file.path
                backCameraUri = FileProviderUtils.getUriForFile(file)
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val packageManager: PackageManager? = activity?.packageManager
                if (packageManager != null && cameraIntent.resolveActivity(packageManager) != null) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, backCameraUri)
                    activity?.startActivityForResult(cameraIntent, BACK_CAMERA)
                }
            }

            type == BACK_ALBUM -> startPhotoZoom(null, BACK_ALBUM)
            // Same steps again, using the hardware path, the hardware URI and HARDWARE_CAMERA.
            type == HARDWARE_CAMERA -> {
                //拍照取图
                val userId: Int? = ServerHandler.getCurrentUserId()
                val capturePath = "${System.currentTimeMillis()}_${userId}_$type.jpg"
                val file = File(AppConfig.externalDir + "photos/", capturePath)

                file.parentFile?.let {
                    if (!it.exists()) {
                        it.mkdirs()
                    }
                }
                //先删除
                try {
                    file.run {
                        if (this.exists()) {
                            this.delete()
                        }

                        this.createNewFile()
                    }
                } catch (e: IOException) {
                    LogUtil.e(e)
                }

                hardwareCameraPath = file.path
                hardwareCameraUri = FileProviderUtils.getUriForFile(file)
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                val packageManager: PackageManager? = activity?.packageManager
                if (packageManager != null && cameraIntent.resolveActivity(packageManager) != null) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, hardwareCameraUri)
                    activity?.startActivityForResult(cameraIntent, HARDWARE_CAMERA)
                }
            }
            type == HARDWARE_ALBUM -> startPhotoZoom(null, HARDWARE_ALBUM)
        }
    }

    /**
     * Offers camera, album and cancel for the slot that was tapped. The item key, not its label,
     * decides the branch.
     */
    private fun showPhotoDialog(imgFor: Int) {
        LogUtil.d(TAG, "showPhotoDialog,imgFor=$imgFor")
        val list = mutableListOf<PopItem>()

        list.apply {
            add(PopItem("open_camera", "拍照"))
            add(PopItem("pic_photo", "从手机相册选择"))
            add(PopItem("cancel", "取消", ContextCompat.getColor(MyApplication.getAppContext(), R.color.line_common)))
        }

        val popDialog = BottomPopDialog(activity)
        popDialog.setItems(list)
        popDialog.setOnItemClickListener { item ->
            when (item.key) {
                "open_camera" -> {
                    // Falls back to the global context when activity is null. The dialog closes
                    // right after the request without waiting for the user's answer, and
                    // CameraPermissionCallback continues once permission is granted.
                    PermissionHelper.request(
                            activity ?: GlobalContext.getContext(),
                            listOf(PermissionBean("CAMERA", GlobalContext.getContext().getString(R.string.apply_camera_permission_text), GlobalContext.getContext().getString(R.string.reason_camera_permission_text))).toMutableList(),
                            CameraPermissionCallback(imgFor, this)
                    )
                    popDialog.dismiss()
                }

                "pic_photo" -> {
                    // A slot id outside the three matches nothing, so the tap only closes the
                    // dialog.
                    when (imgFor) {
                        FRONT -> openPhotoSource(FRONT_ALBUM)
                        BACK -> openPhotoSource(BACK_ALBUM)
                        HARDWARE -> openPhotoSource(HARDWARE_ALBUM)
                    }

                    popDialog.dismiss()
                }

                "cancel" -> {
                    popDialog.dismiss()
                }


            }
        }
        popDialog.show()
    }

    /**
     * Launches the crop screen at 480 by 640 with a fresh UUID as its act code. A listener is then
     * registered under that same UUID, so only this crop's result comes back here. image_path is
     * set only for camera shots, where path is non-null.
     */
    private fun startPhotoZoom(path: String?, type: Int) {
        LogUtil.d(TAG,"startPhotoZoom,path=$path,type=$type")
        val actKey = AppUtil.getUUID()
        val intent = Intent(activity, StudioCoverCropActivity::class.java)
        intent.putExtra(BaseActivity.IntentActCodeKey, actKey)
        intent.putExtra("width", 480)
        intent.putExtra("height", 640)
        path?.let {
            intent.putExtra("image_path", path)
        }

        activity?.startActivity(intent)
        // The listener captures type, which sends the result to the right slot even though a
        // single method serves all six request codes.
        ActivityDispatchManager.INS.setDispatchListener(actKey, object : ActivityDispatchManager.ActivityDispatchListener {
            override fun onCancel(act: BaseActivity) {
                act.finish()
            }

            // This code closes the crop screen in both the cancel and the result case. data must
            // be a Bitmap, or the cast throws.
            override fun onResult(act: BaseActivity, data: Any) {
                act.finish()
                (data as Bitmap).let {
                    // The key stays relative while the file is written at externalDir plus the key
                    // with JPEG quality 80. Each crop gets a new UUID, so replacing a photo leaves
                    // the earlier file on disk.
                    val key = "photos/" + AppConfig.deviceId + "/" + AppUtil.getUUID() + ".jpg"
                    val path = AppConfig.externalDir + key
                    if (ImageUtil.INS.saveBitmapToFile(it, path, 80)) {
                        LogUtil.d(TAG, "保存裁剪后的图片成功")
                        when {
                            // Each branch loads the saved file into its slot's ImageView, with
                            // pic_reset_default_bg as the fallback, then hides the placeholder and
                            // tip and shows the photo.
                            type == FRONT_ALBUM || type == FRONT_CAMERA -> {
                                //正面，隐藏正面背景
                                hardwarePhotoPath = key
                                it.run {
                                    ImageLoader.loadLocalFile(MyApplication.getAppContext(), AppConfig.externalDir + hardwarePhotoPath, R.drawable.pic_reset_default_bg, frontImageView)
                                    frontPlaceholder?.visibility = View.GONE
                                    frontCoverView?.visibility = View.GONE
                                    frontImageView?.visibility = View.VISIBLE
                                }
                            }
                            type == BACK_ALBUM || type == BACK_CAMERA -> {
                                //背面
                                backgroundPhotoPath = key
                                it.run {
                                    //加载直播背景图
                                    ImageLoader.loadLocalFile(MyApplication.getAppContext(), AppConfig.externalDir + backgroundPhotoPath, R.drawable.pic_reset_default_bg, backImageView)
                                    backPlaceholder?.visibility = View.GONE
                                    backCoverView?.visibility = View.GONE
                                    backImageView?.visibility = View.VISIBLE
                                }
                            }
                            type == HARDWARE_ALBUM || type == HARDWARE_CAMERA -> {
                                //手持
                                idCardPath = key
                                it.run {
                                    //加载手持身份证照片
                                    ImageLoader.loadLocalFile(MyApplication.getAppContext(), AppConfig.externalDir + idCardPath, R.drawable.pic_reset_default_bg, hardwareImageView)
                                    hardwarePlaceholder?.visibility = View.GONE
                                    hardwareCoverView?.visibility = View.GONE
                                    hardwareImageView?.visibility = View.VISIBLE
                                }
                            }
                        }
                    } else {
                        // On save failure the slot keeps its earlier key and its earlier view.
                        LogUtil.d(TAG, "保存裁剪后的图片失败")
                    }

                    // Runs after both a success and a failure, so the button always reflects the
                    // keys currently stored.
                    checkAndSetCommitButtonState()
                }
            }
        })

    }

    private fun showLoading2() {
        LogUtil.d(TAG, "showLoading")
        // A null activity or one that is not a BaseActivity makes the cast throw. The exception is
        // caught and logged, and the chain then runs without a loader.
        try {
            (activity as BaseActivity).showLoading()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    private fun dismissLoading2() {
        LogUtil.d(TAG, "dismissLoading")
        // Same guard as showLoading2, so hiding the loader can never stop onNext or onError from
        // continuing.
        try {
            (activity as BaseActivity).hideLoading()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    override fun initView() {
        // Makes the layout's loading view visible. The code shown here never hides it again.
        rootView?.findViewById<View>(R.id.live_certification_anchor_commit_loading)?.run { visibility = View.VISIBLE }

        frontCardTitle = rootView?.findViewById(R.id.live_certification_anchor_commit_my_card_title)
        backButton = rootView?.findViewById(R.id.live_certification_anchor_commit_back)
        protocolLink = rootView?.findViewById(R.id.live_certification_anchor_commit_protocol_link)

        introEdit = rootView?.findViewById(R.id.live_certification_anchor_commit_self_info_edit)
        // Each keystroke in either box re-runs the button check, so the button turns active as
        // soon as the last missing piece is typed.
        introEdit?.addTextChangedListener(onTextChanged = { _, _, _, _ ->
            checkAndSetCommitButtonState()
        })

        liveStyleEdit = rootView?.findViewById(R.id.live_certification_anchor_commit_live_style_edit)
        liveStyleEdit?.addTextChangedListener(onTextChanged = { _, _, _, _ ->
            checkAndSetCommitButtonState()
        })


        frontSampleText = rootView?.findViewById(R.id.live_certification_anchor_commit_front_sample)
        frontPlaceholder = rootView?.findViewById(R.id.live_certification_anchor_commit_front_card_placeholder)
        frontCoverView = rootView?.findViewById(R.id.live_certification_anchor_commit_front_card_tip)
        frontImageView = rootView?.findViewById(R.id.live_certification_anchor_commit_front_card_photo)

        backSampleText = rootView?.findViewById(R.id.live_certification_anchor_commit_back_sample)
        backPlaceholder = rootView?.findViewById(R.id.live_certification_anchor_commit_back_card_placeholder)
        backCoverView = rootView?.findViewById(R.id.live_certification_anchor_commit_back_card_tip)
        backImageView = rootView?.findViewById(R.id.live_certification_anchor_commit_back_card_photo)

        hardwareSampleText = rootView?.findViewById(R.id.live_certification_anchor_commit_hardware_sample)
        hardwarePlaceholder = rootView?.findViewById(R.id.live_certification_anchor_commit_hardware_placeholder)
        hardwareCoverView = rootView?.findViewById(R.id.live_certification_anchor_commit_hardware_tip)
        hardwareImageView = rootView?.findViewById(R.id.live_certification_anchor_commit_hardware_photo)

        submitButton = rootView?.findViewById(R.id.live_certification_anchor_commit_submit_button)

        // Every listener only delegates. The three views of a slot share one behaviour, and the
        // submit button always reaches commit() for its own checks.
        backButton?.setOnClickListener { onCloseClick() }
        protocolLink?.setOnClickListener { onProtocolClick() }
        frontPlaceholder?.setOnClickListener { onFrontCardClick() }
        frontCoverView?.setOnClickListener { onFrontCardTipClick() }
        frontImageView?.setOnClickListener { onFrontCardPhotoClick() }
        backPlaceholder?.setOnClickListener { onBackCardClick() }
        backCoverView?.setOnClickListener { onBackCardTipClick() }
        backImageView?.setOnClickListener { onBackCardPhotoClick() }
        hardwarePlaceholder?.setOnClickListener { onHardwareCardClick() }
        hardwareCoverView?.setOnClickListener { onHardwareTipClick() }
        hardwareImageView?.setOnClickListener { onHardwarePhotoClick() }
        frontSampleText?.setOnClickListener { onFrontSampleClick() }
        backSampleText?.setOnClickListener { onBackSampleClick() }
        hardwareSampleText?.setOnClickListener { onHardwareSampleClick() }
        submitButton?.setOnClickListener { onCommitClick() }
    }


    /**
     * Declared inner so it can call openPhotoSource and read the outer codes. view is the same
     * outer instance and is used only for its activity. requestCode holds a slot id, not a request
     * code.
     */
    inner class CameraPermissionCallback(private val requestCode: Int, private val view: LiveCertificationAnchorCommitModelView) : PermissionHelper.PermissionCallback {
        override fun onGranted(granted: MutableList<String>) {
            when (requestCode) {
                FRONT -> openPhotoSource(FRONT_CAMERA)
                BACK -> openPhotoSource(BACK_CAMERA)
                HARDWARE -> openPhotoSource(HARDWARE_CAMERA)
            }
        }

        /**
         * Permanent and one-time denial show the same settings hint, and no photo flow starts in
         * either case.
         */
        override fun onDenied(deniedForever: List<String>, denied: List<String>) {
            DialogUtils.showMessageDialog(view.activity, "请在设置中打开相机权限")
        }
    }
}
