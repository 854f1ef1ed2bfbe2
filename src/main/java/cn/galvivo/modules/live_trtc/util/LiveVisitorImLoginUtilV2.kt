/*
 * Logs a visitor into Tencent IM with a given visitor id and atk and reports the result through a
 * callback holding a BaseResponse state. checkVisitorLoginIm reports 200 straight away when the IM
 * login user already equals the visitor id. Otherwise it logs out, fetches a sig through
 * ApiUtils.getUserSig(id, atk) on an Rx stream, and logs in with that sig. Each step is started
 * from the previous step's callback, so they run in that order, and the visitor id travels inside
 * each callback object. A failure to fetch the sig or to log in reports -1 with a message.
 */
package cn.galvivo.modules.live_trtc.util

import android.text.TextUtils
import cn.galvivo.net.ApiUtils
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

object LiveVisitorImLoginUtilV2 {

    private val TAG = "LiveVisitorImLoginUtilV2"

    /**
     * 检查游客im登录流程
     *
     * @param id 游客userId
     * @param atk 游客atk
     * @param callback 如果游客登录成功，执行回调
     *
     * 需要判断当前登录的im用户id与游客id是否相同，
     * 如果相同，说明当前登录的im 用户为 游客，直接执行回调；
     * 如果不同，则需要先退出im登录，然后再获取游客sig并进行游客登录。
     */
    fun checkVisitorLoginIm(id: String, atk: String, callback: ((res: BaseResponse<String>)->Unit)?) {

        val imLoginUser = V2TIMManager.getInstance().getLoginUser()
        // Only the IM login user is compared; unlike LiveImLoginUtilV2.checkLogin there is no
        // check of the app login, so a matching id alone is enough for 200.
        val isSameUser = imLoginUser != null && imLoginUser == id
        LogUtil.d(TAG, "checkVisitorLoginIm,id=$id,imLoginUser=$imLoginUser,isSameUser=$isSameUser")

        if (isSameUser) {
            //当前登录为游客
            val res = BaseResponse<String>()
            res.state = 200
            callback?.invoke(res)
        } else {
            //还没有登录到im，需要先退出登录而后获得游客sig而后进行游客登录
            visitorImLogoutAndGetVisitorSig(id, atk, callback)
        }
    }


    /**
     * im logout 的回调，无论成功失败都继续获取游客sig
     */

    class VisitorLogoutCallback(
        val id: String,
        val atk: String,
        val callback: ((res: BaseResponse<String>)->Unit)?
    ) : V2TIMCallback {

        override fun onSuccess() {
            LogUtil.d(TAG, "visitorImLogoutAndGetVisitorSig,TIMManager.getInstance().logout,onSuccess")

            getVisitorSigAndVisitorImLogin(id, atk, callback)

        }

        /**
         * A logout error does not stop the flow, and the sig fetch and login are still tried.
         */
        override fun onError(errorCode: Int, errorMsg: String?) {
            LogUtil.d(TAG, "visitorImLogoutAndGetVisitorSig,TIMManager.getInstance().logout,onError,errCode=$errorCode,errMsg=$errorMsg")

            //登出失败，尝试直接登录 游客im

            getVisitorSigAndVisitorImLogin(id, atk, callback)
        }

    }

    private fun visitorImLogoutAndGetVisitorSig(id: String, atk: String, callback: ((res: BaseResponse<String>)->Unit)?) {

        LogUtil.d(TAG, "visitorImLogoutAndGetVisitorSig,id=$id")

        // Logout runs even when no IM user is logged in, because a null imLoginUser is a mismatch
        // and takes this path too.
        V2TIMManager.getInstance().logout(VisitorLogoutCallback(id, atk, callback))
    }

    /**
     * 获取游客sig的回调
     *
     * 获取成功，用游客id和sig登录im，我们通过login回调来确保游客已经登录成功
     * 如果游客获取失败，执行回调
     */


    class VisitorSigObserver(val id:String, val callback: ((res: BaseResponse<String>)->Unit)?) : Observer<String> {

        override fun onComplete() {
            LogUtil.d(TAG, "getVisitorSigAndVisitorImLogin,onComplete")
        }

        override fun onSubscribe(d: Disposable) {
            LogUtil.d(TAG, "getVisitorSigAndVisitorImLogin,onSubscribe=")
        }

        override fun onNext(sig: String) {
            LogUtil.d(TAG, "getVisitorSigAndVisitorImLogin,onNext")


            // An empty sig, including the seed string emitted when the request throws, fails with
            // state -1 and the message server error, and no login is attempted.
            if (!TextUtils.isEmpty(sig)) {
                visitorImLogin(id, sig, callback)
            } else {
                //失败回调处理
                val res = BaseResponse<String>()
                res.state = -1
                res.msg = "server error"
                callback?.invoke(res)
            }
        }

        /**
         * Stream errors give the same -1 result and message as an empty sig.
         */
        override fun onError(e: Throwable) {
            LogUtil.d(TAG, "getVisitorSigAndVisitorImLogin,onError,error=${e.message}")
            val res = BaseResponse<String>()
            res.state = -1
            res.msg = "server error"
            callback?.invoke(res)
        }
    }

    /**
     * 获取游客sig并登录im
     *
     * @param id 游客userId
     * @param atk 游客atk
     * @param callback 登录结果回调
     */
    private fun getVisitorSigAndVisitorImLogin(id: String, atk: String, callback: ((res: BaseResponse<String>)->Unit)?) {
        LogUtil.d(TAG, "getVisitorSigAndVisitorImLogin,id=$id")

        // The just("") seed only lets the map body make the request; if getUserSig throws, the
        // exception is logged and that empty seed is emitted instead of an error.
        Observable.just("")
            .map {
                try {
                    return@map ApiUtils.getUserSig(id, atk)
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
                return@map it
            }
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(VisitorSigObserver(id, callback))

    }


    /**
     * Maps the IM login result to the caller's states: 200 on success, and -1 with the SDK error
     * code and message on failure; with a null callback the result is dropped.
     */
    private class VisitorLoginCallback(val callback: ((res: BaseResponse<String>)->Unit)?) : V2TIMCallback {
        override fun onSuccess() {
            //登录成功
            val res = BaseResponse<String>()
            res.state = 200
            callback?.invoke(res)
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
            //登录失败
            val res = BaseResponse<String>()
            res.state = -1
            res.msg = "登陆im失败,errorCode=$errorCode,errorMsg=$errorMsg"
            callback?.invoke(res)
        }
    }


    /**
     * 做游客直播登录
     *
     * @param id 游客userId
     * @param sig 上一步获得的游客登录签名
     * @param callback 登录im成功或失败，都执行回调
     *
     * state:
     *  200 登录成功
     *  -1 imsdk login失败
     */
    private fun visitorImLogin(id: String, sig: String, callback: ((res: BaseResponse<String>)->Unit)?) {

        LogUtil.d(TAG, "visitorImLogin,id=$id")

        // The sig is used only for this login and is not stored, so a later call fetches a new
        // one.
        V2TIMManager.getInstance().login(id, sig, VisitorLoginCallback(callback))

    }


}
