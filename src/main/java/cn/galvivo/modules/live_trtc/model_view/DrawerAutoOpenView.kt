/*
 * Opens the live room's side drawer after a short delay and closes it again later, but only when
 * the cached room info has sidebar_guide equal to 1. initView starts the check.
 * autoOpenDrawerLayout reads three per-user preference values to decide whether to skip: the
 * first-entry flag, the opened flag and the last open time. It then writes all three back and
 * starts two separate Rx timers, one to open the drawer and one to close it. While the stored
 * opened flag is true and the last open is at most seven days old, the check returns without
 * opening.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout

import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.net.ServerHandler
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import cn.galvivo.utilcode.util.PreferenceUtils
import app.base.mvp.BaseViewModel

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * 侧边栏自动展开
 * 页面上便，如果后台设置启用了侧边栏，则展开侧边栏，并在一定时间之后自动收起
 */
class DrawerAutoOpenView(
    var activity: Activity?,
    val drawerLayout: DrawerLayout,
    val drawerLayoutContainer: View
) :
    BaseViewModel() {

    private val tag = DrawerAutoOpenView::class.java.simpleName

    /**
     * Each key ends with the current user id, read once when this object is built, so state is
     * kept per user and a later user change does not alter these keys.
     */
    private val autoOpenStateKey = "LiveModelViewDrawAutoOpen_AUTO_OPEN_STATE${ServerHandler.getCurrentUserId()}"
    private val autoOpenStateLastTimeKey =
        "LiveModelViewDrawAutoOpen_AUTO_OPEN_STATE_LAST_TIME${ServerHandler.getCurrentUserId()}"
    private val firstInLiveKey = "LiveModelViewDrawAutoOpen_AUTO_OPEN_STATE_FIRST${ServerHandler.getCurrentUserId()}"

    override fun initView() {
        LogUtil.log(tag, "initView")
        autoOpenDrawerLayout()
    }

    /**
     * 启动展开侧边栏逻辑
     */
    private fun autoOpenDrawerLayout(){
        LogUtil.log(tag, "autoOpenDrawerLayout")
        val roomInfo = LiveUserInfoCache.instance.roomInfo
        // A missing room info counts as disabled.
        val isOpen =  roomInfo != null && roomInfo.sidebar_guide == 1
        // If the drawer is already open, nothing is scheduled, so this code never closes a drawer
        // it did not open.
        val isOpened = drawerLayout.isDrawerOpen(drawerLayoutContainer)
        LogUtil.log(tag, "autoOpenDrawerLayout,open=${isOpen},openEd=${isOpened}")
        if (isOpen && !isOpened) {
            // Read before saveFirstInLive(false) below, so it is true only on this user's first
            // qualifying entry; an absent key defaults to true.
            val firstInLive = isFirstInLive()
            val localState = getAutoOpenState()
            val lastTime = getAutoOpenStateLastTime()
            // lastTime defaults to 0, so with no stored time this is false. The window is
            // 604,800,000 ms: a last open 3 days ago gives true and skips, while 8 days ago gives
            // false and opens again.
            val lessWeek = System.currentTimeMillis() - lastTime <= 7 * 24 * 3600 * 1000
            LogUtil.log(tag, "autoOpenDrawerLayout,firstInLive=${firstInLive},localState=${localState},lessWeek=${lessWeek}")
            if (localState && lessWeek) {
                return
            }
            // State is written before the timers fire, so the drawer counts as shown even if the
            // open timer never runs.
            saveFirstInLive(false)
            saveAutoOpenState(true)
            saveAutoOpenStateLastTime(System.currentTimeMillis())
            // 延迟1秒展开
            val delayTime = 1000L
            // 首次进入停留2秒，否则停留30秒，之后关闭
            val timeOut = if (firstInLive) 2000L else 30000L
            // 展开
            Observable.timer(delayTime, TimeUnit.MILLISECONDS).compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<Long> {
                    // Each timer's Disposable is passed to addSubscribe on its own.
                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    // Observable.timer emits once, 1000 ms after autoOpenDrawerLayout ran.
                    override fun onNext(t: Long) {
                        drawerLayout.openDrawer(drawerLayoutContainer)
                    }

                    // Errors are ignored, leaving the drawer as it is.
                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })

            // 关闭
            Observable.timer(delayTime + timeOut, TimeUnit.MILLISECONDS).compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<Long> {

                    override fun onSubscribe(d: Disposable) {
                        addSubscribe(d)
                    }

                    // Fires delayTime + timeOut after the call: 1000 + 2000 = 3000 ms on a first
                    // entry, otherwise 1000 + 30000 = 31000 ms. It closes the drawer whatever the
                    // user did with it meanwhile.
                    override fun onNext(t: Long) {
                        drawerLayout.closeDrawer(drawerLayoutContainer)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })

        }
    }

    /**
     * 获取侧边栏展开记录状态
     */
    fun getAutoOpenState(): Boolean {
        // Defaults to false, so a user with no stored value counts as never shown.
        val showed = PreferenceUtils.getInstance().getBoolean(autoOpenStateKey, false)
        LogUtil.log(tag, "getAutoOpenState,showed=${showed}")
        return showed
    }

    /**
     * 获取侧边栏展开记录时间
     */
    fun getAutoOpenStateLastTime(): Long {
        val time = PreferenceUtils.getInstance().getLong(autoOpenStateLastTimeKey, 0)
        LogUtil.log(tag, "getAutoOpenStateLastTime,time=${time}")
        return time
    }

    /**
     * 是否首次进入逻辑
     */
    private fun isFirstInLive(): Boolean {
        val first = PreferenceUtils.getInstance().getBoolean(firstInLiveKey, true)
        LogUtil.log(tag, "isFirstInLive,first=${first}")
        return first
    }

    /**
     * 存储侧边栏展开记录状态
     */
    fun saveAutoOpenState(showed: Boolean) {
        LogUtil.log(tag, "saveAutoOpenState,showed=${showed}")
        // Public; writing false makes the next check open the drawer whatever the stored time is.
        PreferenceUtils.getInstance().putBoolean(autoOpenStateKey, showed)
    }

    /**
     * 存储侧边栏展开记录时间
     */
    fun saveAutoOpenStateLastTime(time: Long) {
        LogUtil.log(tag, "saveAutoOpenStateLastTime,time=${time}")
        PreferenceUtils.getInstance().putLong(autoOpenStateLastTimeKey, time)
    }

    /**
     * 存储是否首次进入
     */
    fun saveFirstInLive(first: Boolean) {
        LogUtil.log(tag, "saveFirstInLive,first=${first}")
        PreferenceUtils.getInstance().putBoolean(firstInLiveKey, first)
    }
}
