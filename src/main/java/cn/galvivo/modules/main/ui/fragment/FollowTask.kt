/*
 * Sends a follow or unfollow for a hot row's author on an IO thread, then on the main thread
 * stores the new follow state in the row and redraws it. A negative result or an error shows a
 * failure toast. The subscription goes to the fragment so it is disposed with the page.
 */
package cn.galvivo.modules.main.ui.fragment

import cn.galvivo.bean.MainHotNewEntity
import cn.galvivo.consts.ColorvPlace
import cn.galvivo.net.ServerApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Follows a hot work's author (on: follow only; else a followed author is unfollowed); once the
 * server took it the row shows the new state.
 */
class FollowTask(private val fragment: MainHot2Fragment, private val item: MainHotNewEntity.Ob, private val position: Int, private val on: Boolean) {

    fun execute() {
        // With on set it always follows; otherwise it toggles, so is_attention 0 follows and any
        // other value unfollows.
        val follow = on || item.is_attention == 0
        // An author who is already followed needs no call when on asks only to follow.
        if (on && item.is_attention != 0) return
        val userId = item.user.id.toString()
        val disposable = Observable.fromCallable {
            if (follow) ServerApi.followUser(userId, ColorvPlace.hot_page.name, item.target.id.toString())
            else ServerApi.unfollowUser(userId, ColorvPlace.hot_page.name, item.target.id.toString())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ state ->
            if (state >= 0) {
                item.is_attention = if (follow) 1 else 0
                fragment.mAdapter?.notifyItemChanged(position)
            } else {
                fragment.showToast("操作失败")
            }
        }, { fragment.showToast("操作失败") })
        fragment.addDisposable(disposable)
    }
}
