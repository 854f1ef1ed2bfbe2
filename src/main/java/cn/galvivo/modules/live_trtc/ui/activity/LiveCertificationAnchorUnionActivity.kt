/*
 * Collects three identity-card photos (front, back and a handheld shot) and submits them for host
 * certification. `start` packs its arguments into JSON inside a Bundle, and `onCreate` parses them
 * back and closes the page when that fails. Each photo slot either takes a camera shot, which
 * returns through `onActivityResult`, or opens the crop screen directly. Both routes end in
 * `cropAndStoreImage`, which stores a relative path in the slot's `*ImagePath` field and shows a
 * preview. The next button checks all three paths and the agreement state, then `submitAuth`
 * uploads the files one after another and calls `bindHostIdCard`.
 */
package cn.galvivo.modules.live_trtc.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.config.AppConfig
import util.GlobalContext
import app.util2.ImageLoader
import app.util2.JsonUtils

import api.ApiClient

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.bean.UploadFile
import cn.galvivo.modules.live_trtc.bean.HostAuthRequest
import cn.galvivo.modules.live_trtc.model_view.BottomDialogController
import cn.galvivo.upload.CloudAdapter
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager
import cn.galvivo.ui.activity.slide.StudioCoverCropActivity
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.ImageUtils
import cn.galvivo.utilcode.util.PermissionUtils
import cn.galvivo.utilcode.util.FileProviderUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.IOException

class LiveCertificationAnchorUnionActivity : BaseActivity() {

    /**
     * Log tag for every instance method; the companion's `start` uses a literal tag instead.
     */
    val TAG: String = LiveCertificationAnchorUnionActivity::class.java.simpleName

    companion object {
        /**
         * Used at two levels: as the Intent extra key holding the Bundle, and as the key of the
         * JSON string inside that Bundle. `onCreate` reads both levels with this same key.
         */
        const val PARAM_KEY = "PARAM_KEY"
        /**
         * @description : 打开主播认证页
         * @param context : 为空时只提示，不打开页面
         * @param isUnionAnchor : 为true时显示协议区域
         * @param civilUrl : 认证成功后传给认证结果页
         */
        fun start(context: Context?, place: String?, isUnionAnchor: Boolean, civilUrl: String?) {
            LogUtil.debug("LiveCertificationAnchorUnionActivity", "showPage,context=$context")
            // With a null context only a toast is shown and no activity is launched.
            if (context == null) {
                ToastUtils2.showShortToast("LiveCertificationAnchorUnionActivity,activity cannot be null")
                return
            }
            // Asks `ActivityUtils` to finish existing instances of this class before the new one
            // is started.
            ActivityUtils.finishActivities(LiveCertificationAnchorUnionActivity::class.java)
            // The three arguments travel as one JSON string, which `onCreate` parses back into the
            // same model class.
            val info = LiveCertificationAnchorUnionActivityParamModel().also {
                it.place = place
                it.isUnionAnchor = isUnionAnchor
                it.civilUrl = civilUrl
            }

            val infoBundle = Bundle()
            infoBundle.putString(PARAM_KEY, JsonUtils.toJson2(info))
            val intent = Intent().also {
                it.setClass(context, LiveCertificationAnchorUnionActivity::class.java)
                it.putExtra(PARAM_KEY, infoBundle)
            }
            // The context is used only by `setClass`; the launch itself goes through
            // `ActivityUtils`.
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * 选择图片方式的弹窗
     */
    private var presenter: BottomDialogController? = null

    /**
     * 传递进来的参数
     */
    private var paramModel: LiveCertificationAnchorUnionActivityParamModel? = null

    /**
     * 正面照片路径
     */
    private var frontImagePath: String? = null

    /**
     * 正面url
     */
    private var frontImageUrl: String? = null

    /**
     * 反面照片路径
     */
    private var backImagePath: String? = null

    /**
     * 反面url
     */
    private var backImageUrl: String? = null

    /**
     * 手持照片路径
     */
    private var handHeldImagePath: String? = null

    /**
     * 手持url
     */
    private var handHeldImageUrl: String? = null

    /**
     * 协议勾选状态
     */
    lateinit var ivAgreeState: ImageView

    /**
     * 协议按钮区域
     */
    lateinit var layoutAgree: ConstraintLayout

    /**
     * 下一步
     */
    lateinit var tvBtNext: TextView

    /**
     * 身份证头像认证正面照片的正面背景图（遮罩图）
     */
    lateinit var ivIdCardFrontAnd: ImageView
    /**
     * Preview that receives the cropped front photo through `ImageLoader.loadLocalFile`.
     */
    lateinit var ivIdCardFront: ImageView

    /**
     * 身份证头像认证正面照片背景文字
     */
    lateinit var tvIdCardFrontAnd: TextView

    /**
     * 身份证头像认证反面照片的正面背景图（遮罩图）
     */
    lateinit var ivIdCardBackAnd: ImageView
    /**
     * Preview that receives the cropped back photo.
     */
    lateinit var ivIdCardBack: ImageView
    /**
     * 身份证头像认证反面照片背景文字
     */
    lateinit var tvIdCardBackAnd: TextView

    /**
     * 身份证头像认证手持照片的正面背景图（遮罩图）
     */
    lateinit var ivIdCardAvatarFrontAnd: ImageView
    /**
     * Preview that receives the cropped handheld photo.
     */
    lateinit var ivIdCardAvatarFront: ImageView
    /**
     * 身份证头像认证手持照片背景文字
     */
    lateinit var tvIdCardAvatarFrontAnd: TextView

    /**
     * 返回按钮
     */
    lateinit var viewBack: View

    /**
     * 用来接收相机返回的临时照片路径
     */
    private var frontCameraPath: String? = null
    /**
     * Each camera path is the absolute path of the file handed to the camera, set just before
     * launch and read in `onActivityResult` to choose the image to crop.
     */
    private var backCameraPath: String? = null
    private var handHeldCameraPath: String? = null
    /**
     * camera requestCode
     */
    private val frontRequestCode = 100
    /**
     * The three distinct request codes (100, 102, 104) let `onActivityResult` tell which slot the
     * camera result belongs to.
     */
    private val backRequestCode = 102
    private val handHeldRequestCode = 104

    /**
     * 裁剪截图输出宽
     */
    private val outputWidth = 960

    /**
     * 裁剪截图输出高
     */
    private val outputHeight = 960


    /**
     *  认证
     */
    @SuppressLint("AutoDispose")
    private fun submitAuth() {
        // The loading indicator shown here is hidden in either `onNext` or `onError`.
        LogUtil.debug(TAG, "auth")
        showLoading()

        // `just(0)` only triggers the chain. The three uploads and the request all sit in one
        // `flatMap`, so each step runs only when the Boolean returned by the previous
        // `getSignAndUpload` is true.
        Observable.just(0).flatMap {
            //正面照片
            val upFileFront = UploadFile().also {
                // The path is the relative path stored by `cropAndStoreImage`, such as
                // `photos/<deviceId>/<uuid>.jpg`, passed on unchanged.
                it.path = frontImagePath
            }

            val fileList1 = ArrayList<UploadFile>().also { it.add(upFileFront) }
            val result1 = CloudAdapter.INSTANCE.getSignAndUpload(fileList1, "qcloud",
                    "live_cert", object : CloudAdapter.UploadCallback {
                override fun onStart() {
                }

                override fun onProgress(progress: Int) {
                }

                override fun onFail(error: String?) {
                }

                // On success the server path is read from `upFileFront`, the object that was put
                // into the list, not from the callback argument.
                override fun onComplete(success: Boolean, uploadFile: UploadFile) {
                    if (success) {
                        frontImageUrl = upFileFront.serverPath
                    }

                }
            })


            // A false result skips the remaining uploads and emits a synthetic response with state
            // -1. Because -1 is not 200, `onNext` shows its message as a toast.
            if (result1) {
                //背面照片
                val upFileBack = UploadFile().also {
                    it.path = backImagePath
                }
                val fileList2 = ArrayList<UploadFile>().also { it.add(upFileBack) }

                val result2 = CloudAdapter.INSTANCE.getSignAndUpload(fileList2, "qcloud",
                        "live_cert", object : CloudAdapter.UploadCallback {
                    override fun onStart() {
                    }

                    override fun onProgress(progress: Int) {
                    }

                    override fun onFail(error: String?) {
                    }

                    override fun onComplete(success: Boolean, uploadFile: UploadFile) {
                        if (success) {
                            backImageUrl = upFileBack.serverPath
                        }

                    }
                })

                if (result2) {
                    //手持照片
                    var storage = ""
                    val upFileHand = UploadFile().also {
                        it.path = handHeldImagePath
                    }
                    val fileList3 = ArrayList<UploadFile>().also { it.add(upFileHand) }

                    val result3 = CloudAdapter.INSTANCE.getSignAndUpload(fileList3, "qcloud",
                            "live_cert", object : CloudAdapter.UploadCallback {
                        override fun onStart() {
                        }

                        override fun onProgress(progress: Int) {
                        }

                        override fun onFail(error: String?) {
                        }

                        override fun onComplete(success: Boolean, uploadFile: UploadFile) {
                            storage = uploadFile.storage
                            if (success) {
                                handHeldImageUrl = upFileHand.serverPath
                            }

                        }
                    })

                    if(result3){
                        //提交认证
                        val request = HostAuthRequest().also {
                            it.place = paramModel?.place
                            it.id_front_url = frontImageUrl
                            it.id_behind_url = backImageUrl
                            it.half_body_url = handHeldImageUrl
                            it.storage = storage
                        }
                        // The server's response goes straight to the observer below.
                        return@flatMap ApiClient.getInstance().orCreateApiService.bindHostIdCard(request)
                    } else{
                        // For example, if front and back succeed but the handheld upload returns
                        // false, `onNext` receives state -1 with the handheld failure message.
                        return@flatMap Observable.just(BaseResponse<String>().also {
                            it.state = -1
                            it.msg = "上传手持身份证照片失败"
                        })
                    }

                } else {
                    return@flatMap Observable.just(BaseResponse<String>().also {
                        it.state = -1
                        it.msg = "上传身份证背面照片失败"
                    })
                }

            } else {
                return@flatMap Observable.just(BaseResponse<String>().also {
                    it.state = -1
                    it.msg = "上传身份证正面照片失败"
                })
            }

        }.compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<String>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Hands the Disposable to `BaseActivity.addSubscribe`.
                        addSubscribe(d)
                    }

                    // Receives any exception thrown inside the `flatMap` or by the API call, and
                    // shows a generic toast instead of the server message.
                    override fun onError(e: Throwable) {
                        LogUtil.debug(TAG, "auth,onError,e=${e.message}")
                        LogUtil.error(e)
                        hideLoading()
                        ToastUtils2.showShortToast("server error")
                    }

                    override fun onNext(t: BaseResponse<String>) {
                        LogUtil.debug(TAG, "auth,onNext,t=$t")
                        hideLoading()
                        // State 200 is the only success. It opens the result page with `place`, 1,
                        // `civilUrl` and false, then closes this page. Any other state shows the
                        // server message, or "server error" when the message is null.
                        if (t.state == 200) {
                            LiveHostCertificationResultActivity.start(this@LiveCertificationAnchorUnionActivity,
                                    paramModel?.place, 1, paramModel?.civilUrl, false)
                            finish()
                        } else {
                            ToastUtils2.showShortToast(t.msg ?: "server error")
                        }
                    }
                })
    }

    /**
     * 打开照相机
     *
     * @param type 请求码
     */
    private fun openCamera(type: Int, file: File) {
        LogUtil.debug(TAG, "getCameraImage,type=$type")
        // The file becomes a content Uri for `EXTRA_OUTPUT`, so the camera writes the photo into
        // that file. The result Intent's data is never read; the photo is found again through the
        // camera path fields.
        val imageUri = FileProviderUtils.file2Uri(file)
        val intentImageCapture = Intent("android.media.action.IMAGE_CAPTURE")
        // When no app can handle the capture intent, nothing happens and no message is shown.
        if (intentImageCapture.resolveActivity(packageManager) != null) {
            intentImageCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            // With CAMERA already granted the camera starts at once. Otherwise `PermissionHelper`
            // asks with the tip texts and starts the same intent with the same request code on
            // grant, or shows a toast on denial.
            if (PermissionUtils.isGranted(Manifest.permission.CAMERA)) {
                startActivityForResult(intentImageCapture, type)
            } else {
                val cameraPermission = PermissionBean("CAMERA",
                        GlobalContext.getContext().getString(R.string.permission_tip_title_camera),
                        GlobalContext.getContext().getString(R.string.permission_tip_content_camera))
                val permissionList = listOf(cameraPermission)
                PermissionHelper.request(this@LiveCertificationAnchorUnionActivity, permissionList.toMutableList(), object : PermissionHelper.PermissionCallback {

                    override fun onGranted(granted: MutableList<String>) {
                        startActivityForResult(intentImageCapture, type)
                    }

                    override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                        ToastUtils2.showShortToast("未获得授权，请在设置中授予相机权限")
                    }
                })
            }
        }
    }

    /**
     * 创建拍照输出的图片文件
     */
    private fun createCameraImageFile(): File {
        LogUtil.debug(TAG, "initCameraImagePath")
        // The name is the current user id followed by a UUID, e.g. user 42 gives `42<uuid>.jpg`,
        // so repeated shots do not overwrite each other.
        val fileName = ServerHandler.getCurrentUserId().toString() + AppUtil.getUUID() + ".jpg"
        // `externalDir` is joined by plain string concatenation here and in `cropAndStoreImage`,
        // so it must end with a path separator.
        val imgPath = File(AppConfig.externalDir + "photos/", fileName)
        val parentFile = imgPath.parentFile
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs()
        }
        try {
            // Any existing file is replaced by an empty one. An IOException is only logged and the
            // `File` is still returned for the camera to write to.
            if (imgPath.exists()) {
                imgPath.delete()
            }
            imgPath.createNewFile()
        } catch (e: IOException) {
            LogUtil.error(e)
        }
        return imgPath
    }

    /**
     * 剪切照片 并 获取剪切后的图片在本地的存储路径
     * @param [path] 要剪切的图片路径
     */
    private fun cropAndStoreImage(path: String? = null, callback: ((path: String?) -> Unit)? = null) {
        LogUtil.debug(TAG, "getStoreImage,path=$path")
        // This UUID is passed to the crop screen and used as the key of the dispatch listener,
        // which ties that screen's result to this call.
        val uuid = AppUtil.getUUID()
        val intent = Intent(this@LiveCertificationAnchorUnionActivity, StudioCoverCropActivity::class.java)
        intent.putExtra(IntentActCodeKey, uuid)
        intent.putExtra("width", outputWidth)
        intent.putExtra("height", outputHeight)
        // With no path (the dialog's non-camera choice) the crop screen is opened without an
        // `image_path` extra.
        if (path != null) {
            intent.putExtra("image_path", path)
        }
        startActivity(intent)
        // Registering right after `startActivity` is early enough, because the new activity is not
        // created until the current main-thread work returns.
        ActivityDispatchManager.INS.setDispatchListener(uuid, object : ActivityDispatchManager.ActivityDispatchListener {
            // On back the crop screen is closed and the callback is never invoked, so the slot
            // keeps its previous path.
            override fun onBack(activity: BaseActivity?) {
                LogUtil.debug(TAG, "getStoreImage,ActivityDispatchListener,back")
                activity?.finish()
            }

            override fun onDone(activity: BaseActivity?, model: Any?) {
                LogUtil.debug(TAG, "getStoreImage,ActivityDispatchListener,done")
                activity?.finish()
                // The model must be a Bitmap; any other type throws a ClassCastException here.
                val bitmap = model as Bitmap
                // The callback gets the relative path, e.g. `photos/<deviceId>/<uuid>.jpg`, which
                // callers prefix with `externalDir` for preview and which `submitAuth` uploads. A
                // failed save gives null, and callers show a retry toast.
                val filePath = "photos/${AppConfig.deviceId}/${AppUtil.getUUID()}.jpg"
                if (ImageUtils.save(bitmap, "${AppConfig.externalDir}$filePath", Bitmap.CompressFormat.JPEG, true)) {
                    callback?.invoke(filePath)
                } else {
                    callback?.invoke(null)
                }
            }
        })
    }

    /**
     * @description : 设置界面
     */
    private fun setView() {
        LogUtil.debug(TAG, "setView")
        // The agreement row is shown only for union anchors.
        if (paramModel != null && paramModel!!.isUnionAnchor) {
            ivAgreeState.visibility = View.VISIBLE
            layoutAgree.visibility = View.VISIBLE
        } else {
            ivAgreeState.visibility = View.GONE
            layoutAgree.visibility = View.GONE
        }

        //返回按钮
        viewBack.setOnClickListener {
            finish()
        }

        // The checkbox starts selected. When the row is hidden it stays selected, so the agreement
        // check below passes for non-union anchors.
        ivAgreeState.isSelected = true
        //协议按钮
        ivAgreeState.setOnClickListener {
            ivAgreeState.isSelected = !ivAgreeState.isSelected
        }

        //下一步
        tvBtNext.setOnClickListener {
            // Checks run in order front, back, handheld, then agreement; the first failure shows
            // its toast and stops the submit.
            if (frontImagePath == null) {
                ToastUtils2.showShortToast("请添加身份证正面照片")
                return@setOnClickListener
            }
            if (backImagePath == null) {
                ToastUtils2.showShortToast("请添加身份证背面照片")
                return@setOnClickListener
            }
            if (handHeldImagePath == null) {
                ToastUtils2.showShortToast("请添加手持身份证照片")
                return@setOnClickListener
            }
            if (!ivAgreeState.isSelected) {
                ToastUtils2.showShortToast("需要同意公会长代领工资，方可提交申请")
                return@setOnClickListener
            }
            submitAuth()
        }

        //身份证头像认证正面照片的正面背景图（遮罩图）
        ivIdCardFrontAnd.setOnClickListener {
            // The first dialog action takes a camera shot; the second opens the crop screen with
            // no source path. The camera file path is saved before the camera opens so
            // `onActivityResult` can find it. Both the mask image and the text of each slot have
            // identical handlers.
            presenter?.showDialog({
                val file = createCameraImageFile();
                frontCameraPath = file.path
                openCamera(frontRequestCode, file)
            }, {
                cropAndStoreImage { path ->
                    if (path == null) {
                        ToastUtils2.showShortToast("获取图片失败，请重试")
                    } else {
                        frontImagePath = path
                        // The crop callback can arrive after this page is gone. The path is stored
                        // regardless, but the preview is loaded only while the activity is alive.
                        if (ActivityUtils.isActivityAlive(this@LiveCertificationAnchorUnionActivity)) {
                            ImageLoader.loadLocalFile(this@LiveCertificationAnchorUnionActivity, AppConfig.externalDir + path, 0, ivIdCardFront)
                        }
                    }
                }
            })
        }

        //身份证头像认证正面照片背景文字
        tvIdCardFrontAnd.setOnClickListener {
            // Same handler as the front mask image, attached to the front label text.
            presenter?.showDialog({
                val file = createCameraImageFile();
                frontCameraPath = file.path
                openCamera(frontRequestCode, file)
            }, {
                cropAndStoreImage { path ->
                    if (path == null) {
                        ToastUtils2.showShortToast("获取图片失败，请重试")
                    } else {
                        frontImagePath = path
                        if (ActivityUtils.isActivityAlive(this@LiveCertificationAnchorUnionActivity)) {
                            ImageLoader.loadLocalFile(this@LiveCertificationAnchorUnionActivity, AppConfig.externalDir + path, 0, ivIdCardFront)
                        }
                    }
                }
            })
        }

        //身份证背面认证正面照片的正面背景图（遮罩图）
        ivIdCardBackAnd.setOnClickListener {
            // The back slot follows the same pattern, using `backRequestCode`, `backCameraPath`
            // and `ivIdCardBack`.
            presenter?.showDialog({
                val file = createCameraImageFile();
                backCameraPath = file.path
                openCamera(backRequestCode, file)
            }, {
                cropAndStoreImage { path ->
                    if (path == null) {
                        ToastUtils2.showShortToast("获取图片失败，请重试")
                    } else {
                        backImagePath = path
                        if (ActivityUtils.isActivityAlive(this@LiveCertificationAnchorUnionActivity)) {
                            ImageLoader.loadLocalFile(this@LiveCertificationAnchorUnionActivity, AppConfig.externalDir + path, 0, ivIdCardBack)
                        }
                    }
                }
            })
        }

        //身份证背面照片背景文字
        tvIdCardBackAnd.setOnClickListener {
            // Same handler as the back mask image, attached to the back label text.
            presenter?.showDialog({
                val file = createCameraImageFile();
                backCameraPath = file.path
                openCamera(backRequestCode, file)
            }, {
                cropAndStoreImage { path ->
                    if (path == null) {
                        ToastUtils2.showShortToast("获取图片失败，请重试")
                    } else {
                        backImagePath = path
                        if (ActivityUtils.isActivityAlive(this@LiveCertificationAnchorUnionActivity)) {
                            ImageLoader.loadLocalFile(this@LiveCertificationAnchorUnionActivity,
                                    AppConfig.externalDir + path, 0, ivIdCardBack)
                        }
                    }
                }
            })
        }

        //身份证头像认证手持照片的正面背景图（遮罩图）
        ivIdCardAvatarFrontAnd.setOnClickListener {
            // The handheld slot follows the same pattern, using `handHeldRequestCode`,
            // `handHeldCameraPath` and `ivIdCardAvatarFront`.
            presenter?.showDialog({
                val file = createCameraImageFile();
                handHeldCameraPath = file.path
                openCamera(handHeldRequestCode, file)
            }, {
                cropAndStoreImage { path ->
                    if (path == null) {
                        ToastUtils2.showShortToast("获取图片失败，请重试")
                    } else {
                        handHeldImagePath = path
                        if (ActivityUtils.isActivityAlive(this@LiveCertificationAnchorUnionActivity)) {
                            ImageLoader.loadLocalFile(this@LiveCertificationAnchorUnionActivity,
                                    AppConfig.externalDir + path, 0, ivIdCardAvatarFront)
                        }
                    }
                }
            })
        }

        //身份证头像认证手持照片背景文字
        tvIdCardAvatarFrontAnd.setOnClickListener {
            // Same handler as the handheld mask image, attached to the handheld label text.
            presenter?.showDialog({
                val file = createCameraImageFile();
                handHeldCameraPath = file.path
                openCamera(handHeldRequestCode, file)
            }, {
                cropAndStoreImage { path ->
                    if (path == null) {
                        ToastUtils2.showShortToast("获取图片失败，请重试")
                    } else {
                        handHeldImagePath = path
                        if (ActivityUtils.isActivityAlive(this@LiveCertificationAnchorUnionActivity)) {
                            ImageLoader.loadLocalFile(this@LiveCertificationAnchorUnionActivity,
                                    AppConfig.externalDir + path, 0, ivIdCardAvatarFront)
                        }
                    }
                }
            })
        }

    }

    /**
     * 拍照返回后裁剪并保存照片
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.debug(TAG, "onActivityResult,requestCode=$requestCode,resultCode=$resultCode")
        // On cancel or failure nothing is done. The empty file created before the camera opened is
        // left as it is, and the slot keeps its old path.
        if (resultCode != RESULT_OK) {
            return
        }
        // The request code picks which camera file to crop and which path field and preview
        // receive the result.
        if (requestCode == frontRequestCode) {
            cropAndStoreImage(frontCameraPath) { path ->
                if (path == null) {
                    ToastUtils2.showShortToast("获取图片失败，请重试")
                } else {
                    frontImagePath = path
                    if (ActivityUtils.isActivityAlive(this@LiveCertificationAnchorUnionActivity)) {
                        ImageLoader.loadLocalFile(this@LiveCertificationAnchorUnionActivity, AppConfig.externalDir + path, 0, ivIdCardFront)
                    }
                }
            }
        } else if (requestCode == backRequestCode) {
            cropAndStoreImage(backCameraPath) { path ->
                if (path == null) {
                    ToastUtils2.showShortToast("获取图片失败，请重试")
                } else {
                    backImagePath = path
                    if (ActivityUtils.isActivityAlive(this@LiveCertificationAnchorUnionActivity)) {
                        ImageLoader.loadLocalFile(this@LiveCertificationAnchorUnionActivity, AppConfig.externalDir + path, 0, ivIdCardBack)
                    }
                }
            }
        } else if (requestCode == handHeldRequestCode) {
            cropAndStoreImage(handHeldCameraPath) { path ->
                if (path == null) {
                    ToastUtils2.showShortToast("获取图片失败，请重试")
                } else {
                    handHeldImagePath = path
                    if (ActivityUtils.isActivityAlive(this@LiveCertificationAnchorUnionActivity)) {
                        ImageLoader.loadLocalFile(this@LiveCertificationAnchorUnionActivity, AppConfig.externalDir + path, 0, ivIdCardAvatarFront)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // System back goes through the back view's click handler, so both exits share `finish()`.
        viewBack.performClick()
    }

    /**
     * 首次创建方法 首次进入页面时执行onCreate(),在页面第一次显示前执行该方法
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.debug(TAG, "onCreate")
        setContentView(R.layout.set_layout2)

        // Every lateinit view is bound here, because `setView` dereferences them.
        viewBack = findViewById(R.id.viewBack)
        ivAgreeState = findViewById(R.id.ivAgreeState)
        layoutAgree = findViewById(R.id.layoutAgree)
        tvBtNext = findViewById(R.id.tvBtNext)
        ivIdCardFrontAnd = findViewById(R.id.ivIdCardFrontAnd)
        ivIdCardFront = findViewById(R.id.ivIdCardFront)
        tvIdCardFrontAnd = findViewById(R.id.tvIdCardFrontAnd)
        ivIdCardBackAnd = findViewById(R.id.ivIdCardBackAnd)
        ivIdCardBack = findViewById(R.id.ivIdCardBack)
        tvIdCardBackAnd = findViewById(R.id.tvIdCardBackAnd)
        ivIdCardAvatarFrontAnd = findViewById(R.id.ivIdCardAvatarFrontAnd)
        ivIdCardAvatarFront = findViewById(R.id.ivIdCardAvatarFront)
        tvIdCardAvatarFrontAnd = findViewById(R.id.tvIdCardAvatarFrontAnd)

        //获取并解析传递过来的数据
        val bundle = intent.getBundleExtra(PARAM_KEY)
        // When the Bundle or its JSON yields no model, the page closes before any view is wired.
        paramModel = JsonUtils.parseObject(bundle?.getString(PARAM_KEY), LiveCertificationAnchorUnionActivityParamModel::class.java)
        LogUtil.debug(TAG, "onCreate,paramData=$paramModel")
        if (paramModel == null) {
            finish()
            return
        }

        // `setView` runs before `presenter` is created. This works because the click handlers read
        // `presenter` only when tapped.
        setView()
        presenter = BottomDialogController(this)
        // The controller is initialised and then registered with `BaseActivity` through
        // `addModel`.
        presenter!!.onCreate()
        addModel(presenter!!)
    }
}
