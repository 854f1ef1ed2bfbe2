/*
 * Picks and runs the certification screen for a live anchor, based on an auth status code. On
 * creation it builds the view in one of two ways. If the param model carries a status type, the
 * view comes straight from that type, and only 0 and -1 are handled on this path. If the type is
 * null, it fetches the status from the server and builds the view that matches the returned
 * authStatus. At most one child view model is built per load, from the same activity and root
 * view, and started with onCreate. Loading indicators, activity results and teardown go through
 * this controller to the children.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import api.ApiClient
import app.base.mvp.BaseViewModel
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorStatus
import cn.galvivo.modules.live_trtc.ui.activity.LiveCertificationAnchorParamModel
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtils2
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LiveCertificationAnchorController(
    var activity: Activity?,
    rootView: View?,
    private var paramModel: LiveCertificationAnchorParamModel?
) : BaseViewModel() {

    /**
     * Public root view that every child view model receives; it is read at the moment each child
     * is built.
     */
    var rootView: View? = rootView
    // authStatus == -1
    private var commitView: LiveCertificationAnchorCommitModelView? = null

    // authStatus == 0
    private var introView: LiveCertificationAnchorIntroView? = null

    // authStatus == 1
    private var authFirstView: CertificationStatusController? = null

    // authStatus == 2
    private var authSecondView: AnchorCertificationView2? = null

    // authStatus == 3, 5
    private var authThirdView: LiveCertificationAnchorView? = null

    // authStatus == 4
    private var authFourthView: AnchorCertificationView? = null

    private val tag = LiveCertificationAnchorController::class.java.simpleName
    override fun onCreateWithBundle(savedInstanceState: Bundle?) {
        super.onCreateWithBundle(savedInstanceState)
        LogUtil.d(tag, "onCreate")
        // A non-null type skips the network request and builds the view from the passed type and
        // intro URL; any type other than 0 or -1 here builds nothing and fetches nothing.
        if(paramModel?.type!=null){
            val status = LiveCertificationAnchorStatus()
            status.authStatus = paramModel?.type
            status.introduce_url = paramModel?.introduce_url
            when(paramModel?.type){
                0->{
                    introView = LiveCertificationAnchorIntroView(activity, rootView, status)
                    introView?.onCreate()
                }
                -1->{
                    commitView =
                        LiveCertificationAnchorCommitModelView(activity, rootView, status)
                    commitView?.onCreate()
                }
            }
        }else {
            // With no preset type, the view is decided later, asynchronously, by the server
            // response in loadAuthStatus.
            loadAuthStatus()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
        // Every slot is destroyed and cleared even though normally at most one is set; the
        // null-safe calls make empty slots harmless.
        commitView?.onDestroy()
        commitView = null
        introView?.onDestroy()
        introView = null
        authFirstView?.onDestroy()
        authFirstView = null
        authSecondView?.onDestroy()
        authSecondView = null
        authThirdView?.onDestroy()
        authThirdView = null
        authFourthView?.onDestroy()
        authFourthView = null
    }

    /**
     * Hides the activity's loader; if the activity is null or not a BaseActivity the cast throws,
     * and the exception is only logged, so callers never see a failure.
     */
    fun dismissLoading3() {
        LogUtil.d(tag, "dismissLoading")
        try {
            (activity as BaseActivity).hideLoading()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * Counterpart of dismissLoading3, with the same cast-and-log handling.
     */
    fun showLoading3() {
        LogUtil.d(tag, "showLoading")
        try {
            (activity as BaseActivity).showLoading()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * Only the commit view (status -1) receives activity results; while any other child is shown,
     * the result is ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d(tag, "onActivityResult")
        commitView?.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Requests the current status on the IO scheduler and handles it on the main thread; the
     * loader shown here is dismissed first on both the onNext and onError paths.
     */
    private fun loadAuthStatus() {
        LogUtil.d(tag, "requestData")
        showLoading3()
        ApiClient.getInstance().getOrCreateApiService().getLiveCertificationAnchorStatus()
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<LiveCertificationAnchorStatus>> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                // Any error from the request closes the whole screen after a generic toast, so no
                // half-built certification page is left open.
                override fun onError(e: Throwable) {
                    LogUtil.e(e)
                    LogUtil.d(tag, "requestData,onError,error=${e.message}")
                    dismissLoading3()
                    ToastUtils2.showShortToast("server error")
                    activity?.finish()
                }

                override fun onNext(t: BaseResponse<LiveCertificationAnchorStatus>) {
                    LogUtil.d(tag, "requestData,onNext,t=${t}")
                    dismissLoading3()
                    // Only state 200 with non-null data reaches the status switch; otherwise the
                    // server's msg, or "server error" when msg is null, is toasted and the
                    // activity finishes.
                    if (t.state == 200) {
                        val status = t.data
                        if (status != null) {
                            // Example: authStatus 3 and 5 both build LiveCertificationAnchorView,
                            // 4 builds AnchorCertificationView, and an unlisted value such as 6
                            // falls to else and closes the screen.
                            when (status.authStatus) {
                                0 -> {
                                    introView = LiveCertificationAnchorIntroView(
                                        activity,
                                        rootView,
                                        status
                                    )
                                    introView?.onCreate()
                                }
                                -1 -> {
                                    commitView =
                                        LiveCertificationAnchorCommitModelView(
                                            activity,
                                            rootView,
                                            status
                                        )
                                    commitView?.onCreate()
                                }
                                1 -> {

                                    authFirstView =
                                        CertificationStatusController(activity, rootView, status)
                                    authFirstView?.onCreate()
                                }
                                2 -> {

                                    authSecondView =
                                        AnchorCertificationView2(activity, rootView, status)
                                    authSecondView?.onCreate()
                                }
                                3, 5 -> {

                                    authThirdView =
                                        LiveCertificationAnchorView(activity, rootView, status)
                                    authThirdView?.onCreate()
                                }
                                4 -> {
                                    authFourthView =
                                        AnchorCertificationView(activity, rootView, status)
                                    authFourthView?.onCreate()
                                }
                                else -> {
                                    ToastUtils2.showShortToast(t.msg?:"server error")
                                    activity?.finish()
                                }
                            }
                        } else {
                            ToastUtils2.showShortToast(t.msg?:"server error")
                            activity?.finish()
                        }
                    } else {
                        ToastUtils2.showShortToast(t.msg?:"server error")
                        activity?.finish()
                    }
                }
            })
    }
}
