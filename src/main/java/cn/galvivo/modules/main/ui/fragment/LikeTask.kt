package cn.galvivo.modules.main.ui.fragment

import cn.galvivo.bean.MainHotNewEntity
import cn.galvivo.consts.ColorvPlace
import cn.galvivo.net.ServerApi
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Likes a hot work (on: like only, as a double tap does; else a tap toggles), through
 * /content/{id}/like or un_like; once the server took it the row shows the new state and count.
 */
class LikeTask(private val fragment: MainHot2Fragment, private val item: MainHotNewEntity.Ob, private val on: Boolean, private val position: Int) {

    fun execute() {
        val like = on || item.liked == 0
        if (on && item.liked == 1) return
        val disposable = Observable.fromCallable {
            ServerApi.likeQuan(item.target.id, like, ColorvPlace.hot_page.name, item.traceId, item.scene_id, item.dm_item_id)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ done ->
            if (done) {
                item.liked = if (like) 1 else 0
                item.target.like_count = item.target.like_count + if (like) 1 else -1
                fragment.mAdapter?.notifyItemChanged(position)
            } else {
                fragment.showToast("操作失败")
            }
        }, { fragment.showToast("操作失败") })
        fragment.addDisposable(disposable)
    }
}
