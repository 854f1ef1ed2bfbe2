/*
 * Runs a host identity check as a chain of fragments in R.id.root: a start screen, three image
 * steps (ID front, ID back, half-body photo), then a result screen. Each confirmed image is
 * written to a JPEG on an IO thread. When step 3 saves, all three files are uploaded and a bind
 * request is sent to the server. The activity holds every fragment and its listener, so confirm,
 * cancel and system back all move through the same step-to-step routes. File paths and server URLs
 * sit in fields filled step by step, and uploadBitmapAndCommit reads them only after all three
 * saves have run in order.
 */
package cn.galvivo.modules.live_trtc.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import api.ApiClient
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.bean.UploadFile
import cn.galvivo.modules.live_trtc.bean.HostAuthRequest
import cn.galvivo.modules.live_trtc.ui.fragment.LiveHostAuthImageFragment
import cn.galvivo.modules.live_trtc.ui.fragment.LiveHostAuthResultFragment
import cn.galvivo.modules.live_trtc.ui.fragment.LiveHostAuthStartFragment
import cn.galvivo.upload.CloudAdapter
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.permission.PermissionHelper
import cn.galvivo.permission.bean.PermissionBean
import cn.galvivo.util.AppUtil
import cn.galvivo.util.DialogUtils
import cn.galvivo.util.ImageUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.FragmentUtil
import app.config.AppConfig
import app.util2.AppContext
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import json.JsonUtil

class LiveHostAuthActivity : BaseActivity() {
    private val logTag: String = LiveHostAuthActivity::class.java.simpleName
    companion object {
        /**
         * Starts the activity from any context. It first asks ActivityUtils to finish running
         * instances of this class; an exception there is only logged and the launch still goes
         * ahead.
         */
        fun showPage(context: Context?, place: String?) {
            LogUtil.debug("LiveHostAuthActivity", "showPage,context=$context")

            // A null context only shows a toast and returns, so no activity is started.
            if (context == null) {
                ToastUtils2.showShortToast("LiveHostAuthActivity,activity cannot be null")
                return
            }

            try {
                ActivityUtils.finishActivities(LiveHostAuthActivity::class.java)
            } catch (e: Exception) {
                LogUtil.error(e)
                LogUtil.debug("LiveHostAuthActivity", ",finishActivity,error=${e.message}")
            }

            // This entry point only sets place, so isGroupWithdraw keeps its default of false.
            val param = ParamModel()
            param.place = place

            val bundle = Bundle()
            // The JSON string goes under "param_key" inside a bundle, and that bundle goes under
            // "param_key" in the intent. readParamFromIntent unwraps both levels, so these keys
            // must match it.
            bundle.putString("param_key", JsonUtil.toJson(param))

            val intent = Intent()
            intent.setClass(context, LiveHostAuthActivity::class.java)
            intent.putExtra("param_key", bundle)
            ActivityUtils.startActivity(intent)
        }
    }
    /**
     * Launch parameters carried as JSON. toString prints only place, so isGroupWithdraw never
     * shows in logs.
     */
    data class ParamModel(var place: String? = null, var isGroupWithdraw: Boolean = false) {
        override fun toString(): String {
            return "ParamModel(place=$place)"
        }
    }
    /**
     * These references are used to remove the previous screen. onBackPressed also compares them by
     * identity with the top fragment to find the current step.
     */
    private var startFragment: LiveHostAuthStartFragment? = null
    private var frontImageFragment: LiveHostAuthImageFragment? = null
    private var backImageFragment: LiveHostAuthImageFragment? = null
    private var personImageFragment: LiveHostAuthImageFragment? = null
    private var resultFragment: LiveHostAuthResultFragment? = null

    private var place: String? = null
    private var isGroupWithdraw = false
    /**
     * Paths relative to AppConfig.externalDir, in the form photos/<deviceId>/<uuid>.jpg. Each is
     * set when its save starts and read later by uploadBitmapAndCommit.
     */
    private var idCardFrontPath: String? = null
    private var idCardBackPath: String? = null
    private var idCardPersonPath: String? = null
    /**
     * Server paths taken from the upload callbacks; a field stays at its old value if its upload
     * does not report success.
     */
    private var idFrontUrl: String? = null
    private var idBehindUrl: String? = null
    private var halfBodyUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.debug(logTag, "onCreate")
        setContentView(R.layout.activity_live_host_auth)
        // Parameters are read before any fragment is built, so place is ready when the result page
        // is shown. The permission request runs after the start screen is added, and the flow does
        // not wait for it.
        readParamFromIntent()
        initView()
        requestPermission()
    }

    fun getTAG(): String {
        return logTag
    }

    /**
     * Asks for camera and storage in one request. A grant does nothing more, and a denial only
     * shows a tip dialog while the activity stays open.
     */
    fun requestPermission() {
        LogUtil.debug(logTag, "requestPermission")
        val cameraName = AppContext.context.getString(R.string.permission_tip_title_camera)
        val cameraContent = AppContext.context.getString(R.string.permission_tip_content_camera)
        val externalStorageName = AppContext.context.getString(R.string.permission_tip_title_storage)
        val externalStorageNameContent = AppContext.context.getString(R.string.permission_tip_content_storage)
        val permissionList = listOf(PermissionBean("CAMERA", cameraName, cameraContent), PermissionBean("STORAGE", externalStorageName, externalStorageNameContent))
        PermissionHelper.request(this, permissionList.toMutableList(), object : PermissionHelper.PermissionCallback {
            override fun onDenied(alwaysDenied: List<String>, denied: List<String>) {
                DialogUtils.showTipDialog(this@LiveHostAuthActivity, "请在设置中打开相机和存储权限")
            }

            override fun onGranted(granted: MutableList<String>) {

            }
        })
    }

    fun initView() {
        LogUtil.debug(logTag, "initView")
        // The start fragment is created only here and reused whenever the flow returns to the
        // start. That is why later paths can use startFragment!! safely after onCreate.
        startFragment = LiveHostAuthStartFragment()
        startFragment?.setListener(object : LiveHostAuthStartFragment.AuthStartListener {
            override fun onStart() {
                LogUtil.debug(getTAG(), "LiveHostAuthStartFragmentCallBack,initView")
                // The start screen removes itself before step 1 is added, because
                // showImageSelectFragment(1) does not remove it.
                FragmentUtil.remove(startFragment!!)
                showImageSelectFragment(1)
            }

            override fun onBack() {
                finish()
            }

        })
        FragmentUtil.add(getFMManager(), startFragment!!, R.id.root)
    }

    override fun onBackPressed() {
        // Back runs the top step's own cancel or close handler, so the system key and the
        // on-screen buttons share one route. For example, on step 2 back calls
        // backImageListener.onCancel, which removes step 2 and rebuilds step 1. If the top
        // fragment matches none of the fields, nothing happens and the activity stays open.
        val currentFragment = FragmentUtil.getTopFragment(getFMManager())
        if (currentFragment == null) {
            finish()
            return
        }

        if (currentFragment == startFragment) {
            finish()
            return
        }

        if (currentFragment == frontImageFragment) {
            frontImageFragment?.getListener()?.onCancel()
            return
        }

        if (currentFragment == backImageFragment) {
            backImageFragment?.getListener()?.onCancel()
            return
        }

        if (currentFragment == personImageFragment) {
            personImageFragment?.getListener()?.onCancel()
            return
        }

        if (currentFragment == resultFragment) {
            resultFragment?.getListener()?.onClose()
            return
        }
    }

    // type: 1 = id card front, 2 = id card back, 3 = half-body photo
    fun showImageSelectFragment(type: Int) {
        // Each call makes a new fragment for the step and passes the step under "TYPE_KEY". Any
        // earlier instance of that step is removed first, so re-entering a step does not stack
        // copies. Steps 2 and 3 also remove the step before them. Any type other than 1 to 3 adds
        // nothing.
        LogUtil.debug(logTag, "showImageSelectFragment,type=$type")
        when (type) {
            1 -> {
                frontImageFragment?.let { FragmentUtil.remove(it) }
                frontImageFragment = LiveHostAuthImageFragment()
                frontImageFragment?.setListener(frontImageListener)
                val argumentsBundle = Bundle()
                argumentsBundle.putInt("TYPE_KEY", type)
                frontImageFragment?.arguments = argumentsBundle
                FragmentUtil.add(getFMManager(), frontImageFragment!!, R.id.root)
            }
            2 -> {
                backImageFragment?.let { FragmentUtil.remove(it) }
                frontImageFragment?.let { FragmentUtil.remove(it) }
                backImageFragment = LiveHostAuthImageFragment()
                backImageFragment?.setListener(backImageListener)
                val argumentsBundle = Bundle()
                argumentsBundle.putInt("TYPE_KEY", type)
                backImageFragment?.arguments = argumentsBundle
                FragmentUtil.add(getFMManager(), backImageFragment!!, R.id.root)
            }
            3 -> {
                personImageFragment?.let { FragmentUtil.remove(it) }
                backImageFragment?.let { FragmentUtil.remove(it) }
                personImageFragment = LiveHostAuthImageFragment()
                personImageFragment?.setListener(personImageListener)
                val argumentsBundle = Bundle()
                argumentsBundle.putInt("TYPE_KEY", type)
                personImageFragment?.arguments = argumentsBundle
                FragmentUtil.add(getFMManager(), personImageFragment!!, R.id.root)
            }
        }
    }

    fun showAuthResultPage(success: Boolean) {
        // The result screen gets the success flag as a Boolean under "TYPE_KEY" (the image steps
        // put an Int under that key), and place under "TYPE_KEY_PLACE". Any earlier result
        // fragment is replaced.
        LogUtil.debug(logTag, "showAuthResultPage,success")

        resultFragment?.let { FragmentUtil.remove(it) }
        resultFragment = LiveHostAuthResultFragment()
        val resultBundle = Bundle()
        resultBundle.putBoolean("TYPE_KEY", success)
        resultBundle.putString("TYPE_KEY_PLACE", place)
        resultFragment?.arguments = resultBundle
        resultFragment?.setListener(object : LiveHostAuthResultFragment.ResultActionListener {
            // Close and skip do the same thing: they clear the result and all three image
            // fragments and re-add the start screen, so the flow starts over. The stored paths and
            // URLs are not cleared.
            override fun onClose() {
                resultFragment?.let { FragmentUtil.remove(it) }
                frontImageFragment?.let { FragmentUtil.remove(it) }
                backImageFragment?.let { FragmentUtil.remove(it) }
                personImageFragment?.let { FragmentUtil.remove(it) }
                FragmentUtil.add(getFMManager(), startFragment!!, R.id.root)
            }

            override fun onWithdraw() {
                // Only with isGroupWithdraw set does the activity hand RESULT_OK and its launch
                // intent back to the caller. A launch through showPage leaves the flag false, so
                // it always finishes here without RESULT_OK.
                if (isGroupWithdraw) {
                    val intent = intent
                    setResult(RESULT_OK, intent);
                }
                finish()
            }

            override fun onSkip() {
                resultFragment?.let { FragmentUtil.remove(it) }
                frontImageFragment?.let { FragmentUtil.remove(it) }
                backImageFragment?.let { FragmentUtil.remove(it) }
                personImageFragment?.let { FragmentUtil.remove(it) }
                FragmentUtil.add(getFMManager(), startFragment!!, R.id.root)
            }
        })
        FragmentUtil.add(getFMManager(), resultFragment!!, R.id.root)
    }

    /**
     * All three step listeners send confirm to operateOnImageSelect, keyed by the type the
     * fragment reports. Cancel goes back one step, and from the front step it returns to the start
     * screen.
     */
    private val frontImageListener = object :
        LiveHostAuthImageFragment.ImageAuthListener {

        override fun onConfirm(type: Int, bitmap: Bitmap) {
            operateOnImageSelect(type, bitmap)
        }

        override fun onCancel() {
            FragmentUtil.remove(frontImageFragment!!)
            FragmentUtil.add(getFMManager(), startFragment!!, R.id.root)
        }
    }

    private val backImageListener = object :
        LiveHostAuthImageFragment.ImageAuthListener {

        override fun onConfirm(type: Int, bitmap: Bitmap) {
            operateOnImageSelect(type, bitmap)
        }

        override fun onCancel() {
            // Step 1 is rebuilt as a new fragment, so the earlier front image is not shown again,
            // though idCardFrontPath still holds its file.
            backImageFragment?.let { FragmentUtil.remove(it) }
            showImageSelectFragment(1)
        }
    }

    private val personImageListener = object :
        LiveHostAuthImageFragment.ImageAuthListener {

        override fun onConfirm(type: Int, bitmap: Bitmap) {
            operateOnImageSelect(type, bitmap)
        }

        override fun onCancel() {
            personImageFragment?.let { FragmentUtil.remove(it) }
            showImageSelectFragment(2)
        }
    }

    fun operateOnImageSelect(type: Int, bitmap: Bitmap) {
        // Saves the confirmed bitmap to a new uniquely named file off the main thread, then
        // advances on the main thread. Type 1 leads to step 2, type 2 to step 3, and type 3 to the
        // upload. The path field is set before the save, so after a failed save it names a file
        // that may not exist; confirming again picks a new UUID path.
        LogUtil.debug(logTag, "operateOnImageSelect,type=$type,bitmap=$bitmap")

        // This loading indicator is hidden in onNext or onError; onComplete does not hide it.
        showLoading()

        Observable
            .just(0)
            .map<Boolean> {
                val isSuccess: Boolean
                when (type) {
                    1 -> {
                        idCardFrontPath = "photos/" + AppConfig.deviceId + "/" + AppUtil.getUUID() + ".jpg"
                        isSuccess = ImageUtil.INS.saveBitmapToFile(bitmap, AppConfig.externalDir + idCardFrontPath, 80)
                    }
                    2 -> {
                        idCardBackPath = "photos/" + AppConfig.deviceId + "/" + AppUtil.getUUID() + ".jpg"
                        isSuccess = ImageUtil.INS.saveBitmapToFile(bitmap, AppConfig.externalDir + idCardBackPath, 80)
                    }
                    3 -> {
                        idCardPersonPath = "photos/" + AppConfig.deviceId + "/" + AppUtil.getUUID() + ".jpg"
                        isSuccess = ImageUtil.INS.saveBitmapToFile(bitmap, AppConfig.externalDir + idCardPersonPath, 80)
                    }
                    else -> {
                        // An unknown type counts as a failed save, so the user gets the retry
                        // toast and stays on the current screen.
                        isSuccess = false
                    }
                }

                isSuccess
            }
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<Boolean> {
                override fun onComplete() {
                    LogUtil.debug(getTAG(), "operateOnImageSelect,onComplete")
                }

                override fun onError(e: Throwable) {
                    LogUtil.debug(getTAG(), "operateOnImageSelect,onError,error=${e.message}")
                    LogUtil.error(e)
                    hideLoading()
                }

                override fun onNext(t: Boolean) {
                    LogUtil.debug(getTAG(), "operateOnImageSelect,onNext,t=$t")
                    hideLoading()
                    if (t) {
                        when (type) {
                            1 -> showImageSelectFragment(2)
                            2 -> showImageSelectFragment(3)
                            3 -> uploadBitmapAndCommit()
                        }
                    } else {
                        ToastUtils2.showShortToast("保存图片失败请重试")
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    LogUtil.debug(getTAG(), "operateOnImageSelect,onSubscribe")
                    // Passes the subscription to addSubscribe, which takes it from here.
                    addSubscribe(d)
                }
            })
    }

    /**
     * Uploads the three saved files one after another inside a single flatMap on the IO scheduler,
     * then submits the bind request. The success flags come from the return values of
     * getSignAndUpload, but the URLs come only from the callbacks. The request is built right
     * after the three calls return, so it carries whatever the callbacks had set by then.
     */
    @SuppressLint("AutoDispose")
    fun uploadBitmapAndCommit() {
        showLoading()

        LogUtil.debug(logTag, "uploadBitmapAndCommit,idCardFrontPath=$idCardFrontPath,idCardBackPath=$idCardBackPath,idCardPersonPath=$idCardPersonPath")
        // Only the half-body upload's callback sets this; the front and back uploads leave it
        // untouched.
        var storageName = ""
        Observable
                .just(0)
                .flatMap<BaseResponse<String>> {
                    val frontSuccess: Boolean
                    val backSuccess: Boolean
                    val personSuccess: Boolean

                    val frontFile = UploadFile()
                    frontFile.path = idCardFrontPath
                    val frontList = ArrayList<UploadFile>()
                    frontList.add(frontFile)
                    frontSuccess = CloudAdapter.INSTANCE.getSignAndUpload(frontList, "qcloud", "live_cert",
                            object :CloudAdapter.UploadCallback{
                                override fun onResult(isSuccess: Boolean, uploadFile: UploadFile) {
                                    if (isSuccess) {
                                        // The URL is read from frontFile, the object placed in the
                                        // list, not from the uploadFile parameter.
                                        idFrontUrl = frontFile.serverPath
                                    }
                                }

                                override fun onStart() {

                                }

                                override fun onFail(fileUrl: String?) {

                                }

                                override fun onProgress(progress: Int) {

                                }
                            })

                    val backFile = UploadFile()
                    backFile.path = idCardBackPath
                    val backList = ArrayList<UploadFile>()
                    backList.add(backFile)
                    backSuccess = CloudAdapter.INSTANCE.getSignAndUpload(backList, "qcloud", "live_cert",
                            object :CloudAdapter.UploadCallback{
                                override fun onResult(isSuccess: Boolean, uploadFile: UploadFile) {
                                    if (isSuccess) {
                                        idBehindUrl = backFile.serverPath
                                    }
                                }

                                override fun onStart() {

                                }

                                override fun onFail(fileUrl: String?) {

                                }

                                override fun onProgress(progress: Int) {

                                }
                            })

                    val personFile = UploadFile()
                    personFile.path = idCardPersonPath
                    val personList = java.util.ArrayList<UploadFile>()
                    personList.add(personFile)
                    personSuccess = CloudAdapter.INSTANCE.getSignAndUpload(personList, "qcloud", "live_cert",
                            object :CloudAdapter.UploadCallback{
                                override fun onResult(isSuccess: Boolean, uploadFile: UploadFile) {
                                    // The storage name is recorded even when this upload fails.
                                    storageName = uploadFile.storage
                                    if (isSuccess) {
                                        halfBodyUrl = personFile.serverPath
                                    }
                                }

                                override fun onStart() {

                                }

                                override fun onFail(fileUrl: String?) {

                                }

                                override fun onProgress(progress: Int) {

                                }
                            })
                    LogUtil.debug(getTAG(), "uploadBitmapAndCommit,frontSuccess=$frontSuccess,backSuccess=$backSuccess,personSuccess=$personSuccess")

                    val observable: Observable<BaseResponse<String>>
                    // The server is called only when all three uploads report success. Every
                    // upload is tried even if an earlier one failed. Otherwise a local response
                    // with state 400 is emitted, so the user reaches the failed result page
                    // through onNext, not onError.
                    if (frontSuccess && backSuccess && personSuccess) {
                        val authRequest = HostAuthRequest()
                        authRequest.id_front_url = idFrontUrl
                        authRequest.id_behind_url = idBehindUrl
                        authRequest.half_body_url = halfBodyUrl
                        authRequest.place = place
                        authRequest.storage = storageName
                        LogUtil.debug(getTAG(), "uploadBitmapAndCommit,authRequest=$authRequest")

                        observable = ApiClient.getInstance().orCreateApiService.bindHostIdCard(authRequest)
                    } else {
                        val result = BaseResponse<String>()
                        result.state = 400
                        result.msg = "上传图片失败"
                        observable = Observable.just(result)
                    }

                    observable
                }.compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<String>> {
                    override fun onComplete() {
                        LogUtil.debug(getTAG(), "uploadBitmapAndCommit,onComplete")
                    }

                    // An exception leaves the fragments as they are, so the user stays on step 3
                    // with a toast and can confirm again to rerun every upload.
                    override fun onError(e: Throwable) {
                        LogUtil.debug(getTAG(), "uploadBitmapAndCommit,onError,error=${e.message}")
                        LogUtil.error(e)
                        hideLoading()
                        ToastUtils2.showShortToast("提交失败请重试")
                    }

                    override fun onNext(response: BaseResponse<String>) {
                        LogUtil.debug(getTAG(), "uploadBitmapAndCommit,onNext,data=$response")

                        hideLoading()
                        // Only state 200 counts as success. Any other state, including the local
                        // 400, shows the failed result page and a toast with the server message,
                        // or a default text when msg is null.
                        val success = response.state == 200
                        showAuthResultPage(success)
                        // Step 3 is removed after the result page is added. personImageFragment is
                        // set here, because this path only runs after a step-3 confirm.
                        FragmentUtil.remove(personImageFragment!!)
                        if (!success) {
                            ToastUtils2.showShortToast(if (response.msg == null) "认证失败" else response.msg)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        LogUtil.debug(getTAG(), "uploadBitmapAndCommit,onSubscribe")
                        addSubscribe(d)
                    }
                })

    }

    fun readParamFromIntent() {
        // If the parameters cannot be recovered and param is null, place stays null and
        // isGroupWithdraw falls back to false.
        val intent = intent
        val bundle = intent?.getBundleExtra("param_key")
        val json = bundle?.getString("param_key")
        val param = JsonUtil.fromJson(json, ParamModel::class.java)
        place = param?.place
        isGroupWithdraw = param?.isGroupWithdraw ?: false
    }
}
