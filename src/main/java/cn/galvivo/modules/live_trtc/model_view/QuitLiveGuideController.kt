/*
 * Decides what happens when a viewer asks to leave a live room: quit at once, show a follow
 * dialog, or show a guide dialog filled with recommendation data. onCreateWithBundle must run
 * before onQuitRequested, because it builds the follow dialog and registers it with addModel.
 * onQuitRequested reads room and entry data from LiveUserInfoCache. Logged-out users, and rooms
 * whose audience_exit_follow is not 1, quit directly. An unfollowed viewer who has stayed over 120
 * seconds gets the follow dialog. Otherwise the guide appears up to three times a day, counted in
 * preferences per user. Showing the guide also starts a request whose result fills it.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.os.Bundle

import api.ApiClient

import app.base.mvp.BaseViewModel

import cn.galvivo.modules.live_trtc.bean.LiveFinishRecommendInfo
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.dialog.QuitLiveGuideDialog
import cn.galvivo.net.ServerHandler
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.DateUtils
import cn.galvivo.util.RxSchedulers
import cn.galvivo.utilcode.util.PreferenceUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Calendar

/**
 * 直播下播流程
 */
class QuitLiveGuideController(private var activity: Activity?, private var funOnQuit:()-> Unit, private var onCancel:(()-> Unit)?) : BaseViewModel() {

    private val tag = QuitLiveGuideController::class.java.simpleName

    private var guideDialog:QuitLiveGuideDialog? = null
    private var followDialog:FollowHostDialog? =null
    /**
     * The key includes the current user id, read once when the controller is built, so each user
     * has a separate daily count.
     */
    private val guideKey: String = "QUIT_LIVE_GUIDE_NUM" + ServerHandler.getCurrentUserId()

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        followDialog = FollowHostDialog(activity,funOnQuit)
        followDialog?.onCreate()
        addModel(followDialog!!)
    }

    /**
     * 当日展示引导的时候，累计展示数3次则不再展示
     */
    private fun shouldShowGuide():Boolean{
        //展示的格式为：DATE#NUM
        val guideSpValue = PreferenceUtils.getInstance().getString(guideKey,"")
        val today = DateUtils.formatDate(Calendar.getInstance().getTime())
        var num = 1
        // If today's date is stored, the text after "today#" is parsed as the count, and
        // unparsable text counts as 0. For example, today#2 becomes today#3 and returns true,
        // while today#3 returns false and writes nothing. Any other day writes today#1.
        if (guideSpValue.contains(today)){
            num = guideSpValue.replace("$today#", "").toIntOrNull()?:0
            if(num >= 3){
                return false
            }
            num++
        }
        val value = today+"#"+num
        PreferenceUtils.getInstance().put(guideKey,value)
        return true
    }

    fun onQuitRequested() {
        if (!ServerHandler.isLoggedIn()){
            funOnQuit.invoke()
            return
        }

        val hasClickFollow = LiveUserInfoCache.roomInfo?.audience_exit_follow == 1
        if (!hasClickFollow) {
            funOnQuit.invoke()
            return
        }

        // A missing enterTime counts as 0, so the interval becomes the full current time and
        // passes the 120-second check.
        val interval = System.currentTimeMillis()- (LiveUserInfoCache.liveParam?.enterTime?:0L)
        // A missing follow state is treated as 0, the same as not following.
        val followState = LiveUserInfoCache.roomInfo?.follow_state?:0
        //观看120秒，并且未关注
        if (followState == 0 && interval > 120_000){
            // Taking this branch leaves the daily guide count untouched.
            followDialog?.showDialog()
            return
        }

        //每人每天之内动画会在三次内出现
        val showGuide = shouldShowGuide()
        if (showGuide){
            // The guide dialog is created once and reused on later quits. activity!! throws if the
            // activity is null.
            if (guideDialog == null){
                guideDialog = QuitLiveGuideDialog(activity!!,funOnQuit)
            }
            // The request starts before the dialog shows, and its result updates the dialog
            // whenever it arrives.
            loadRecommendations()
            guideDialog?.show()
            return
        }
        funOnQuit.invoke()
    }

    private fun loadRecommendations() {
        // A missing room id is sent as 0.
        ApiClient.getInstance().orCreateApiService.getLiveFinishRecommend(20,LiveUserInfoCache.liveParam?.room_id?:0)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<LiveFinishRecommendInfo>> {
                    override fun onComplete() {
                    }
                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }
                    override fun onNext(t: BaseResponse<LiveFinishRecommendInfo>) {
                        // A response without data leaves the dialog unchanged, and request errors
                        // are ignored.
                        t.data?.let { data ->
                            guideDialog?.updateRecommend(true, data)
                        }
                    }
                    override fun onError(e: Throwable) {
                    }
                })
    }
}
