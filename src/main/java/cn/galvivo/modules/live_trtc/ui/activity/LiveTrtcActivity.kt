/*
 * Opens and closes the live room screen, whose content is a single LiveTrtcRootFragment. Callers
 * go through start, which drops null input, a zero room id and a repeat of the room cached in
 * LiveUserInfoCache. It then either fetches room info to show an end page, or waits for the mic
 * flag before launching. The launch packs the parameters as JSON inside a nested Bundle, which
 * onCreate unpacks and writes back into LiveUserInfoCache. Static helpers walk ActivityUtils'
 * activity list to test for or close open rooms, and hasDestroyResource keeps onDestroy from
 * repeating cleanup that exitLive or finishLive already ran.
 */
package cn.galvivo.modules.live_trtc.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import api.ApiClient
import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.modules.live_trtc.bean.LiveParamBean
import cn.galvivo.modules.live_trtc.bean.RoomInfoBean
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcFinishPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveTrtcRootPresenter
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.modules.live_trtc.ui.fragment.LiveTrtcRootFragment
import cn.galvivo.modules.main.ui.activity.H5Activity
import cn.galvivo.modules.main.ui.activity.HalfH5Activity
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.utilcode.util.ActivityUtils
import cn.galvivo.utilcode.util.FragmentUtil
import cn.galvivo.utilcode.util.ThreadUtils2
import app.state.AppConstants
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import json.JsonUtil

open class LiveTrtcActivity : BaseActivity() {

    val TAG = LiveTrtcActivity::class.java.simpleName
    /**
     * Set in onCreate, either to a new fragment or to the one the FragmentManager restored; stays
     * null if no matching fragment is found.
     */
    var liveTrtcRootFragment: LiveTrtcRootFragment? = null
    /**
     * Set by destroyResource so that onDestroy skips a second teardown.
     */
    var hasDestroyResource = false

    companion object {
        /**
         * Upper bound on the 300 ms retries in startWithDelay, so the wait for the mic flag lasts
         * about 1.8 s.
         */
        const val maxCount = 6
        /**
         * True only between onResume and onStop of a LiveTrtcActivity; other screens read it
         * through isLiveShowing (KtvHomeActivity).
         */
        private var resumed = false
        @JvmStatic
        fun isLiveShowing(): Boolean {
            return resumed
        }

        @JvmStatic
        fun setShowLiveTrtcActivity(show: Boolean) {
            resumed = show
        }

        /** True while a live room screen is open (on screen or behind another screen). */
        fun isRoomActive(): Boolean {
            // Counts an instance anywhere in ActivityUtils' list, so it stays true while the room
            // is paused or stopped, unlike isLiveShowing.
            return ActivityUtils.getActivityList()?.any { it is LiveTrtcActivity } == true
        }

        /**
         * Tears down every open room instance; destroyResource runs before finish, so the later
         * onDestroy skips its own cleanup.
         */
        fun exitLive() {
            ActivityUtils.getActivityList()
                    ?.filterIsInstance<LiveTrtcActivity>()
                    ?.forEach {
                        it.destroyResource()
                        it.finish()
                    }
        }

        /**
         * Walks the activity list in its order, finishing each non-room activity until it reaches
         * the first LiveTrtcActivity, which it destroys and finishes before returning; any
         * activities after it are left alone.
         */
        fun finishLive() {
            if (ActivityUtils.getActivityList()?.any { it is LiveTrtcActivity } == true) {
                ActivityUtils.getActivityList().forEach {
                    if (it is LiveTrtcActivity) {
                        it.destroyResource()
                        it.finish()
                        return
                    } else {
                        it.finish()
                    }
                }
            }
        }

        /**
         * Same activity-list test as isRoomActive.
         */
        fun isRunning(): Boolean {
            return ActivityUtils.getActivityList()?.any { it is LiveTrtcActivity } ?: false
        }

       /**
        * Entry point for entering a room; null context or data shows a toast, while a room_id of 0
        * returns silently.
        */
       fun start(context: Context?, data: LiveParamBean?) {
           if (context == null) {
                ToastUtils2.showShortToast("LiveTrtcActivity,activity cannot be null")
                return
            }
            if (data == null) {
                ToastUtils2.showShortToast("LiveTrtcActivity,LiveParamBean cannot be null")
                return
            }
           if (data.room_id == 0) {
               return
           }
           // If the requested room is the one already cached by onCreate, nothing new is launched;
           // an H5Activity caller is finished so the user lands back on the open room.
           val pModel = LiveUserInfoCache.liveParam
           if (pModel != null && pModel.room_id == data.room_id) {
               if (context is H5Activity) {
                   context.finish()
               }
               return
           }

            // A viewer arriving with comingType 2 to a room that is no longer live gets the room's
            // end page from the server instead of the room itself.
            if (data.comingType == 2 && !data.living && !data.isHost) {
                LogUtil.i("LiveTrtcActivity", "showLiveTrtcPage,isLiveFinish=true")
                requestRoomInfo(context, data)
            } else {
                // Any existing room screen is closed before the new one starts.
                ActivityUtils.finishActivities(LiveTrtcActivity::class.java)
                startWithDelay(context, data)
            }
        }

        /**
         * Shared by every pending startWithDelay chain, and reset to 0 once a launch happens.
         */
        private var retryCount = 0
        // 等待 isMicEnabled 就绪，每 300ms 重试一次，最多 maxCount 次
        private fun startWithDelay(context: Context, data: LiveParamBean) {
            // Example: with the mic flag never set, calls 1 to 6 each reschedule, and call 7 makes
            // retryCount 7 > 6 and launches anyway.
            ++retryCount
            if (LiveUserInfoCache.isMicEnabled || retryCount > maxCount) {
                retryCount = 0
                startLiveTrtcActivity(context, data)
            } else {
                ThreadUtils2.postDelayed({ startWithDelay(context, data) }, 300)
            }
        }

        private var disposables: CompositeDisposable? = null
        /**
         * The visitor id and atk are sent only when both are present, and source is sent unless it
         * is -1.
         */
        private fun requestRoomInfo(context: Context, data: LiveParamBean) {
            val visitor = AppConstants.visitorUser
            val visitorId = visitor?.id
            val visitorToken = visitor?.atk
            val params = HashMap<String, String>()
            if (visitorId != null && visitorToken != null) {
                params["id"] = visitorId
                params["atk"] = visitorToken
            }
            if (data.source != -1) {
                params["source"] = "" + data.source
            }
            // The request runs on the io scheduler and the observer's callbacks run on the main
            // thread.
            val service = ApiClient.getInstance().orCreateApiService
            service
                    .getRoomInfo(data.room_id, params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RoomInfoObserver(context))
        }

        /**
         * Tracks its subscription in the shared companion disposables, creating that
         * CompositeDisposable on first use.
         */
        class RoomInfoObserver(private val context: Context) : SingleObserver<BaseResponse<RoomInfoBean>> {

            private var disposable: Disposable? = null

            override fun onSubscribe(d: Disposable) {
                disposable = d
                if (disposables == null) {
                    disposables = CompositeDisposable()
                }
                disposables!!.add(d)
            }

            override fun onSuccess(t: BaseResponse<RoomInfoBean>) {
                // delete removes the finished subscription from the composite without disposing
                // it.
                disposable?.let { disposables?.delete(it) }
                // Only a state of 200 with non-null data opens the end page; any other reply shows
                // the server's msg as a toast.
                if (t.state == 200) {
                    val data = t.data
                    if (data != null) {
                        showFinishPage(context, data)
                        return
                    }
                }
                ToastUtils2.showShortToast(t.msg)
            }

            override fun onError(e: Throwable) {
                disposable?.let { disposables?.delete(it) }
                LogUtil.e(e)
                ToastUtils2.showShortToast(context, context.getString(R.string.operation_failed_network_error))
            }
        }

        /**
         * Copies the room info into the finish presenter's ParamModel, then sends the host to
         * LiveFinishActivity and a viewer to LiveTrtcFinishActivity.
         */
        fun showFinishPage(context: Context, data: RoomInfoBean) {
            val pModel = LiveTrtcFinishPresenter.ParamModel().apply {
                hostID = data.host_id
                is_host = data.isHost
                hostAvatar = data.host_icon_url
                hostID = data.host_id
                hostName = data.host_name
                logoPath = data.logo_path
                logoUrl = data.logo_url
                room_diamonds = data.room_diamonds
                room_id = data.room_id
                shareUrl = data.share_url
                watchCount = data.watched_count
                follow_state = data.follow_state
            }

            if (data.isHost) {
                LiveFinishActivity.show(context, pModel)
            } else {
                LiveTrtcFinishActivity.start(context, pModel)
            }
        }

        private fun startLiveTrtcActivity(context: Context, data: LiveParamBean?) {
            val paramModel = LiveTrtcRootPresenter.ParamModel().apply { param = data }
            // The ParamModel goes in as JSON under PARAM_KEY in a Bundle, and that Bundle goes
            // under the same key as the intent extra; onCreate reads this exact nesting.
            val params = Bundle().apply { putString("PARAM_KEY", JsonUtil.toJson(paramModel)) }
            val intent = Intent().apply {
                setClass(context, LiveTrtcActivity::class.java)
                putExtra("PARAM_KEY", params)
            }
            ActivityUtils.startActivity(intent)
            // The transition override applies only when the context is an Activity, and any
            // exception it throws is logged rather than blocking the launch.
            try {
                (context as? Activity)?.overridePendingTransition(0, 0)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
            // Half-screen H5 pages are closed once the room has been started.
            ActivityUtils.finishActivities(HalfH5Activity::class.java)
        }
    }

    /**
     * Calls the fragment's onDestroyView directly; an exception is logged and the flag is still
     * set.
     */
    fun destroyResource() {
        LogUtil.i(TAG, "destroyResource")
        try {
            liveTrtcRootFragment?.onDestroyView()
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        hasDestroyResource = true
    }

    /**
     * super is not called, so Back never finishes the activity directly; closeLive decides, and
     * with no fragment Back does nothing.
     */
    override fun onBackPressed() {
        liveTrtcRootFragment?.closeLive()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.i(TAG, "onCreate")
        try {
            // Lays content out under a transparent status bar; a failure here is ignored so the
            // screen still loads.
            window.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.TRANSPARENT
            }
        } catch (ignore: Exception) {
        }
        setContentView(R.layout.activity_base)
        val params = intent.getBundleExtra("PARAM_KEY")
        val strData = params?.getString("PARAM_KEY")
        // With no parameters in the intent, the screen closes at once without touching the cache.
        if (TextUtils.isEmpty(strData)) {
            LogUtil.i(TAG, "showLiveTrtcPage,error,strData==null")
            finish()
            return
        }
        // If parsing yields null, the cache below is set to null.
        val data = JsonUtil.fromJson(strData, LiveTrtcRootPresenter.ParamModel::class.java)
        // This cached value drives the same-room check in start.
        LiveUserInfoCache.liveParam = data?.param
        // On recreation the FragmentManager restores the fragment, and this field takes the
        // restored instance.
        if (savedInstanceState == null) {
            liveTrtcRootFragment = LiveTrtcRootFragment()
            FragmentUtil.add(fmManager, liveTrtcRootFragment!!, R.id.fl_content)
        } else {
            liveTrtcRootFragment = fmManager.findFragmentById(R.id.fl_content) as? LiveTrtcRootFragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d("LiveTrtcActivity onDestroy")
        if (!hasDestroyResource) {
            destroyResource()
        }
    }

    /**
     * Keeps the screen on and marks the room as showing only while the activity is in the
     * foreground; onStop undoes both.
     */
    override fun onResume() {
        super.onResume()
        setShowLiveTrtcActivity(true)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        super.onStop()
        setShowLiveTrtcActivity(false)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /** Opens the room's user card for a user tapped in the room's barrage. */
    fun showDialogUserInfo(userId: String?) {
        // Does nothing if the root fragment, its option fragment or its business fragment is null.
        liveTrtcRootFragment?.optionFragment?.businessFragment?.showUserInfoDialog(userId)
    }

}
