/*
 * Brings the Tencent IM session in line with the app's logged-in user and reports the outcome
 * through one callback carrying a BaseResponse state. checkLogin compares the IM login user with
 * the current app user id. On a match it reports 200 at once, with no app login it opens the login
 * screen and reports -2, and otherwise it starts an asynchronous chain. That chain logs out of IM,
 * fetches a user sig through ApiUtils on an Rx stream, logs out again and then calls the IM login,
 * each step started from the previous step's callback so they run strictly in that order. Failures
 * anywhere in the chain report -1 with a message.
 */
package cn.galvivo.modules.live_trtc.util

import android.content.Context
import android.text.TextUtils
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity
import cn.galvivo.net.ApiUtils
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

object LiveImLoginUtilV2 {

    private val TAG = "LiveImLoginUtilV2"

    /**
     * 检查im登录状态，如果colorv 未登录，则跳转到登录页面，然后走登录流程，如果colorv和im都已登录，则执行回调
     * 如果colorv 已登录，则先退出im登录，然后调用获取im登录sig，之后调用Tencent im登录sdk 的login + 处理登录后续的业务逻辑
     *
     * @param callback callback.state == 200 是表示针对当前用户im登录成功，否则不成功
     */
    fun checkLogin(context: Context, callback: ((res: BaseResponse<String>)->Unit)?) {
        LogUtil.d(TAG, "ImLoginHelper,context=${context}")

        val isLogin = ServerHandler.isLoggedIn()
        val imLoginUser = V2TIMManager.getInstance().getLoginUser()
        // The current user id goes through toInt() and back to a string before it is compared with
        // the IM login user, so the two must match exactly as text.
        val colorUserId = (ServerHandler.getCurrentUserId().toInt()).toString()
        // A null IM login user means there is no IM session, and that counts as a mismatch.
        val isSameIMUser = imLoginUser != null && imLoginUser == colorUserId
        val isIMLogin = isLogin && isSameIMUser
        LogUtil.d(TAG, "checkLogin,isLogin=${isLogin},imLoginUser=${imLoginUser},colorUserId=${colorUserId},isSameImUser=${isSameIMUser},isImLogin=${isIMLogin}")

        if (isIMLogin) {
            //如果colorv用户与im登录用户为同一用户
            val res = BaseResponse<String>()
            res.state = 200
            callback?.invoke(res)
        } else {
            if (isLogin) {
                // The app is logged in but IM holds another user or nobody; the result arrives
                // later through the logout, sig and login callbacks, not during this call.
                imLogoutAndGetLoginSig(callback)
            } else {
                // The callback still fires right after the login screen is opened, with state -2,
                // so the caller learns that no IM login happened yet.
                RegisterAndLoginActivity.showActivity(MyApplication.getAppContext(), true, true)
                val res = BaseResponse<String>()
                res.state = -2
                callback?.invoke(res)
            }
        }

    }


    /**
     * 获取im登录sig，获取成功后先退出im再登录，失败则执行回调
     */
    private fun getImLoginSig(callback: ((res: BaseResponse<String>)->Unit)?) {
        LogUtil.d(TAG, "getImLoginSig")

        // Observable.just("") only seeds the stream so the map body can run the request; null is
        // passed for both arguments where the visitor flow passes its id and atk.
        Observable.just("")
            .map {
                try {
                    return@map ApiUtils.getUserSig(null, null)
                } catch (e: Exception) {
                    LogUtil.e(e)
                }
                // If the request throws, the seed empty string is emitted instead, and
                // ImLoginSigObserver.onNext treats it as a failed sig fetch.
                return@map it
            }
            .compose(RxSchedulers.ioToMainTransformer())
            .subscribe(ImLoginSigObserver(callback))

    }


    /**
     * im login 的回调
     *
     * 调用im登录，失败的情况，执行回调，成功的情况，处理登录后续的业务逻辑，执行回调
     *
     */

    class ImLoginCallback(val callback: ((res: BaseResponse<String>)->Unit)?) : V2TIMCallback {

        override fun onSuccess() {

            // This runs before the callback, so any follow-up work finishes before the caller sees
            // state 200; it only logs.
            processUserDataAfterImLoginSuccess()

            val res = BaseResponse<String>()
            res.state = 200
            callback?.invoke(res)
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
            val res = BaseResponse<String>()
            res.state = -1
            res.msg = "登录im失败 errorCode = $errorCode,errorMsg = $errorMsg"
            callback?.invoke(res)
        }
    }

    private fun imLogin(id: String, userSig: String, callback: ((res: BaseResponse<String>)->Unit)?) {

        V2TIMManager.getInstance().login(id, userSig, ImLoginCallback(callback))
    }

    private class ImLoginSigObserver(val callback: ((res: BaseResponse<String>)->Unit)?) : Observer<String> {
        override fun onComplete() {
            LogUtil.d(TAG, "getImLoginSig,onComplete")
        }

        override fun onSubscribe(d: Disposable) {
            LogUtil.d(TAG, "getImLoginSig,onSubscribe")
        }

        override fun onNext(sig: String) {
            LogUtil.d(TAG, "getImLoginSig,onNext")
            // The id is read again when the sig arrives rather than taken from checkLogin, so it
            // reflects the app user at that moment.
            val colorUserId = (ServerHandler.getCurrentUserId().toInt()).toString()
            LogUtil.d(TAG, "getImLoginSig,colorUserId=${colorUserId}")
            // An empty sig, including the fallback from a failed request, ends the flow with state
            // -1 and no login is attempted.
            if (!TextUtils.isEmpty(sig)) {
                //调用im登录，且先logout
                imLogoutAndLogin(colorUserId, sig, callback)
            } else {
                //失败回调处理
                val res = BaseResponse<String>()
                res.state = -1
                res.msg = "获取im 登录 sig失败"
                callback?.invoke(res)
            }
        }

        /**
         * Errors raised in the stream end here with the same -1 result and message as an empty
         * sig, so the caller cannot tell the two apart.
         */
        override fun onError(e: Throwable) {
            LogUtil.d(TAG, "getImLoginSig,onError,error=${e.message}")
            val res = BaseResponse<String>()
            res.state = -1
            res.msg = "获取im 登录 sig失败"

            callback?.invoke(res)
        }
    }

    private fun imLogoutAndGetLoginSig(callback: ((res: BaseResponse<String>)->Unit)?) {
        LogUtil.d(TAG, "imLogoutAndGetLoginSig")

        // This first logout clears whatever IM session exists; ImLogoutCallback then fetches the
        // sig.
        V2TIMManager.getInstance().logout(ImLogoutCallback(callback))
    }

    class ImLogoutCallback(val callback: ((res: BaseResponse<String>)->Unit)?) : V2TIMCallback {

        override fun onSuccess() {

            getImLoginSig(callback)

        }

        /**
         * A failed logout is ignored and the sig fetch goes ahead, so both outcomes lead to the
         * same next step.
         */
        override fun onError(errorCode: Int, errorMsg: String?) {
            //登出失败

            //可以再继续尝试登录新用户
            getImLoginSig(callback)
        }

    }

    /**
     * Any caller holding an identity and a ready sig can use this directly; it always logs out
     * first, whether or not an IM session exists.
     */
    fun imLogoutAndLogin(
        identify: String,
        userSig: String,
        callback: ((res: BaseResponse<String>)->Unit)?
    ) {
        LogUtil.d(TAG, "imLogoutAndLogin,identify=$identify")

        V2TIMManager.getInstance().logout(ImLogoutAndLoginCallback(identify, userSig, callback))
    }

    class ImLogoutAndLoginCallback(
        val identify: String,
        val userSig: String,
        val callback: ((res: BaseResponse<String>)->Unit)?
    ) : V2TIMCallback {

        override fun onSuccess() {

            imLogin(identify, userSig, callback)

        }

        /**
         * As in ImLogoutCallback, a logout error does not stop the flow, and login is attempted
         * with the same identity and sig.
         */
        override fun onError(errorCode: Int, errorMsg: String?) {
            //登出失败

            //可以再继续尝试登录新用户
            imLogin(identify, userSig, callback)
        }

    }

    /*
        其他处理
     */
    private fun processUserDataAfterImLoginSuccess() {
        LogUtil.d(TAG, "processUserDataAfterImLoginSuccess")
    }

}
