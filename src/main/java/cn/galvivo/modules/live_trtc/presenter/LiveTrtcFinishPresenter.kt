/*
 * Runs the screen shown after a live session ends. It reads a JSON-encoded ParamModel from the
 * view's bundle and sends every result back through the nullable function callbacks on view.
 * onCreate parses the parameters, reports them, and then starts one network request: a host gets
 * end-of-live statistics, and anyone else gets recommendations for the room held in
 * LiveUserInfoCache. requestFollow and share are called later and read the same param, and
 * requestFollow also writes its follow_state. Rx disposables go to addSubscribe and the share task
 * goes to addAsyncTask.
 */
package cn.galvivo.modules.live_trtc.presenter

import android.os.AsyncTask
import api.ApiClient
import app.base.mvp.BaseViewModel
import app.media3.ShareProxy
import cn.galvivo.module_share.bean.ShareObject
import cn.galvivo.modules.live_trtc.bean.LiveEndInfo
import cn.galvivo.modules.live_trtc.bean.LiveFinishRecommendInfo
import cn.galvivo.modules.main.model.bean.RequestShareBody
import cn.galvivo.net.ServerApi
import cn.galvivo.network.bean.BaseResponse
import json.JsonUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.util.ToastUtil
import cn.galvivo.util.ValidationUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.IOException
import java.io.Serializable

/**
 * Every callback is reached through view?.x?.invoke, so a null view or an unset callback skips
 * that step without error.
 */
class LiveTrtcFinishPresenter(var view: LiveFinishCallbacks?) : BaseViewModel() {
    val logTag = this::class.java.simpleName

    /**
     * Filled in onCreate; requestFollow later overwrites its follow_state with the server result.
     */
    var param: ParamModel? = null

    override fun onCreate() {
        super.onCreate()
        param = JsonUtil.fromJson(view?.bundle?.getString("PARAM_KEY"), ParamModel::class.java)
        LogUtil.d(logTag, "onCreate,param=" + param)
        // The method continues after onDismiss, so with a null param notifyParam does nothing and
        // requestData falls through to the recommendation request.
        if (param == null) {
            view?.onDismiss?.invoke()
        }
        // When logoUrl is present, it goes to onMessage before the full model is sent by
        // notifyParam.
        param?.logoUrl?.let {
            view?.onMessage?.invoke(it)
        }
        notifyParam()
        requestData()
    }

    fun requestData() {
        // is_host is read only when param exists: is_host=true calls requestHostEndInfo, while
        // false or a missing param calls requestRecommendInfo.
        if(param != null && param!!.is_host){
            requestHostEndInfo()
        }else{
            requestRecommendInfo()
        }
    }

    fun requestRecommendInfo(){
        // The room id comes from the shared cache, not from param; if the cache or its room_id is
        // missing, 0 is sent.
        val liveParam = LiveUserInfoCache.liveParam
        ApiClient.getInstance().orCreateApiService
            .getLiveFinishRecommend(4,
                liveParam?.room_id?:0)
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<LiveFinishRecommendInfo>> {

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }

                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                // Only a non-null data payload reaches onRecommend, because onError and onComplete
                // have empty bodies.
                override fun onNext(t: BaseResponse<LiveFinishRecommendInfo>) {
                    t.data?.let {
                        view?.onRecommend?.invoke(it)
                    }
                }
            })
    }

    fun requestHostEndInfo() {
        ApiClient.getInstance().orCreateApiService
            .getLiveEndInfo("${param?.room_id}")
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<BaseResponse<LiveEndInfo>> {

                override fun onComplete() {
                    LogUtil.d(logTag, "requestData,liveEndInfoRx,onComplete")
                }

                override fun onError(e: Throwable) {
                    LogUtil.d(logTag, "requestData,liveEndInfoRx,onError,error=" + e.message)
                }

                // Only a non-null data payload reaches onEndInfo; errors are only logged.
                override fun onNext(t: BaseResponse<LiveEndInfo>) {
                    LogUtil.d(logTag, "requestData,liveEndInfoRx,onNext,t=" + t)
                    t.data?.let {
                        view?.onEndInfo?.invoke(it)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    LogUtil.d(logTag, "requestData,liveEndInfoRx,onSubscribe")
                    addSubscribe(d)
                }
            })
    }

    fun requestFollow(){
        // The emitted 0 is never used; the map block makes the follow call, and its result becomes
        // the emitted item. Exceptions are logged and rethrown so that they reach onError.
        Observable.just(0).map({
                try {
                    val hostID = param?.hostID?:""
                    // follow_state 0 sends "follow"; any other value, including null, sends
                    // "unfollow".
                    val isFollow = param?.follow_state == 0
                    val action = if (isFollow) "follow" else "unfollow"
                    val result =
                        ServerApi.changeUserFollow(hostID, action, "live_finish", "", 0)
                    result
                } catch (e: Exception) {
                    LogUtil.e(e)
                    throw e
                }
            })
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    addSubscribe(d)
                }

                override fun onNext(it: Any) {
                    // The map result is cast to Int before it is stored.
                    updateFollowState(it as Int)
                }

                override fun onError(e: Throwable) {
                    LogUtil.e(e)
                }

                override fun onComplete() {

                }

                //更新关注按钮状态
                fun updateFollowState(it: Int) {
                    // Storing the returned state sets the next call's direction: after a nonzero
                    // result, the next requestFollow sends "unfollow". The same value is then
                    // passed to onCountdown.
                    param?.follow_state = it
                    view?.onCountdown?.invoke(it)
                }

            })
    }

    fun share(channel : Int){
        // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker
        // thread, so onFinish fires before the request and onBack after it, whatever the outcome.
        addAsyncTask(object : AsyncTask<Void?, Void?, Boolean?>() {
            var shareHelper: ShareProxy? = null
            var shareObject: ShareObject? = null
            var errorMsg: String? = null
            override fun onPreExecute() {
                view?.onFinish?.invoke()
            }

            // On true, the object prepared in the background is shared. On false, a toast appears
            // only when errorMsg is non-empty, so a null body or an IOException ends without a
            // message.
            override fun onPostExecute(aBoolean: Boolean?) {
                view?.onBack?.invoke()
                if (aBoolean == true) {
                    shareHelper?.let {
                        it.shareAndReport(shareObject)
                    }
                } else {
                    if (ValidationUtils.isStringNotEmpty(errorMsg)) {
                        ToastUtil.showShortToast(errorMsg)
                    }
                }
            }

            override fun doInBackground(vararg voids: Void?): Boolean {
                val body = RequestShareBody()
                // For example, room_id 123 becomes id "123".
                body.id = param?.room_id.toString() + ""
                body.channel = channel
                body.kind = "live"
                val call = ApiClient.getInstance().apiService.requestShare(body, channel)
                try {
                    val result = call.execute()
                    if (result.body() == null) {
                        return false
                    } else if (result.body()!!.state == 200) {
                        shareHelper =
                            ShareProxy(view?.activity)
                        val miniLocalPath =
                            shareHelper!!.getMiniPicPath(param?.logoPath, param?.logoUrl)
                        shareObject = result.body()?.data
                        shareObject?.mini_path = miniLocalPath
                        shareObject?.channel = channel
                        return true
                    } else {
                        // For any other state, the server's error_msg is kept for the toast. This
                        // local name shadows the field, so the shareObject field stays null.
                        val shareObject = result.body()?.data
                        if (shareObject != null) {
                            errorMsg = shareObject.error_msg
                        }
                    }

                } catch (e: IOException) {
                    LogUtil.e(e)
                }

                return false
            }
        }.execute())
    }

    /**
     * Sends the current param again, or does nothing when it is null.
     */
    fun notifyParam() {
        param?.let {
            view?.onParamModel?.invoke(it)
        }
    }

    data class ParamModel(
        var is_host: Boolean = false,
        var hostAvatar: String? = null,
        var hostName: String? = null,
        var shareUrl : String? = null,
        var logoPath: String? = null,
        var logoUrl: String? = null,
        var hostID: String? = null,
        var watchCount: String? = null,
        var room_diamonds: String? = null,
        var follow_state: Int? = null,
        var room_id: Int = 0) : Serializable {
        /**
         * Returns the model as JSON, so the log line in onCreate prints every field.
         */
        override fun toString(): String {
            return JsonUtil.fromObjectToString(this)
        }
    }
}
