/*
 * Drives a room's horizontal audience strip: it fetches member pages from the server, shows them
 * in a RecyclerView and passes every load on to a dialog that lists the same members. Loads come
 * from three sources: a poll started in onCreateWithBundle, the adapter asking for more when a row
 * near the end is bound, and the dialog's own paging and refresh callbacks. Each source calls
 * loadMember, and loadMember passes its results to updateMemberList. Each subscription is handed
 * to addSubscribe.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import analytics2.StatUtil
import cn.galvivo.R
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.evvivo.ui.RoundRectImageView
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo
import cn.galvivo.modules.live_trtc.presenter.LiveUserInfoCache
import cn.galvivo.net.ServerApi
import cn.galvivo.network.stat.KeyValueEvent
import cn.galvivo.ormlite.model.LiveMembers
import cn.galvivo.util.LogUtil
import cn.galvivo.util.RxSchedulers
import app.util2.ImageLoader
import app.base.mvp.BaseViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.HashSet
import java.util.concurrent.TimeUnit

/**
 * If roomId is null, loadMember returns early and nothing is fetched. onUsersChanged receives the
 * adapter's whole current list after each change.
 */
class LiveModelViewAudienceList(
        var activity: Activity?,
        var view: View?,
        var roomId: Int?,
        var onUserIdClick: ((String) -> Unit)? = null,
        var onMembersLoaded: ((LiveMembers) -> Unit)? = null,
        private var onUsersChanged: ((List<LiveUserInfo>?) -> Unit)? = null
) : BaseViewModel() {

    private var recyclerView: RecyclerView? = null
    private var layoutManager: MyLinearLayoutManager? = null
    private var adapter: LiveMembersAdapter? = null
    /**
     * Created in onCreateWithBundle and set to null in onDestroy. Outside that span, every call
     * made through ?. on it does nothing.
     */
    private var presenter: AudienceListDialog? = null
    val tag = LiveModelViewAudienceList::class.java.simpleName
    override fun initView() {
        LogUtil.d(tag, "initView")
        recyclerView = view?.findViewById(R.id.recycler_view_live_room_audience)
        layoutManager = MyLinearLayoutManager(activity)
        layoutManager!!.orientation = RecyclerView.HORIZONTAL
        recyclerView?.layoutManager = layoutManager
        // The first lambda pages with a start offset. The second ignores which row was tapped: any
        // row records a stat, opens the full dialog and reloads page 0 so the dialog is filled.
        adapter = LiveMembersAdapter(activity!!, { page: Int ->
            loadMember(page)
        }, {
            if (activity != null) {
                StatUtil.trackKeyValueEvent("live_detail_button_click", KeyValueEvent("anchor_id", LiveUserInfoCache.instance.getLiveParam()?.host_id), KeyValueEvent("button_type", "audience"))
                presenter?.show(activity!!, { aId: LiveUserInfo? -> onUserIdClick?.invoke("${aId?.id}") },
                        { start: Int -> loadMember(start) }, { loadMember(0) })
                loadMember(0)
            }
        })
        recyclerView?.adapter = adapter
    }


    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.d(tag, "onCreate")
        // The first tick comes at time 0, so page 0 loads at once and then again every 10 seconds.
        // Each poll replaces the strip, because start 0 means hasMore is false.
        Observable.interval(0, 10, TimeUnit.SECONDS)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        LogUtil.d(tag, "onCreate,,Observable.interval,onSubscribe")
                        addSubscribe(d)
                    }

                    override fun onNext(t: Long) {
                        LogUtil.d(tag, "onCreate,,Observable.interval,onNext,t=$t")
                        loadMember(0)
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.d(tag, "onCreate,,Observable.interval,onNext,onError=${e.message}")

                    }

                    override fun onComplete() {
                        LogUtil.d(tag, "onCreate,,Observable.interval,onComplete")
                    }

                })


        presenter = AudienceListDialog()
        presenter?.init()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(tag, "onDestroy")
        presenter?.onDestroy()
        presenter = null

        // Clears the load-more record so a later list can request more pages again.
        adapter?.resetRequested()
    }


    /**
     * i is the start offset, and each request asks for up to 20 members. An offset of 0 replaces
     * the list; any larger offset appends to it.
     */
    fun loadMember(i: Int) {
        LogUtil.d(tag, "loadMember,start=$i,roomId=$roomId")

        if (roomId == null) {
            return
        }

        // The server call sits inside map, so it runs when the chain is subscribed, on the
        // scheduler the transformer applies, not on the calling thread.
        Observable.just(0)
                .map {
                    // A null response becomes an empty LiveMembers, so onMembersLoaded still
                    // fires. If that object's users is null, the list update is skipped.
                    ServerApi.getLiveMembers(roomId!!, "top", i, 20)
                            ?: LiveMembers()
                }
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<LiveMembers> {
                    override fun onSubscribe(d: Disposable) {
                        LogUtil.d(tag, "loadMember,onSubscribe")
                        addSubscribe(d)
                    }

                    override fun onNext(t: LiveMembers) {
                        LogUtil.d(tag, "loadMember,onNext,data=$t")
                        // For example, loadMember(20) appends the next page, while the poll's
                        // loadMember(0) replaces the whole list.
                        val hasMore = i > 0
                        t.users?.let { updateMemberList(hasMore, it, t.member_count, t.rank_switch_status, t.send_unit) }
                        onMembersLoaded?.invoke(t)

                    }

                    // Failures are only logged, so the strip and the dialog keep their previous
                    // content.
                    override fun onError(e: Throwable) {
                        LogUtil.d(tag, "loadMember,onError,error=${e.message}")

                    }

                    override fun onComplete() {
                        LogUtil.d(tag, "loadMember,onComplete")
                    }

                })

    }

    /**
     * Only logs. The strip changes for an entering user only when a later load runs.
     */
    fun onUserEnter(user: LiveUserInfo) {
        LogUtil.d(tag, "onUserEnter,user=$user")
    }

    fun onUserExit(user: LiveUserInfo) {
        LogUtil.d(tag, "onUserExit,user=$user")

        // The loop keeps the last match, so if the same id appears twice, only the later row is
        // removed.
        var index = -1
        adapter?.data?.takeIf { it -> it.isNotEmpty() }?.let {
            for (u in it) {
                if (u.id == user.id) {
                    index = it.indexOf(u)
                }
            }
        }
        if (index != -1) {
            adapter?.remove(index)
        }
        // The listener and the dialog are told even when no row matched.
        onUsersChanged?.invoke(adapter?.data)
        presenter?.removeUser(user)
    }


    private fun updateMemberList(hasMore: Boolean, users: MutableList<LiveUserInfo>, count: Int, rankSwitchStatus: Int, sendUnit: String) {

        if (hasMore) {
            adapter?.addData(users)
        } else {
            // Read before the data is replaced, while it still refers to the old list. For
            // example, a user scrolled to row 25 is brought back to the start after a refresh, but
            // at row 17 or lower the strip does not scroll.
            val lastPosition = layoutManager?.findLastVisibleItemPosition() ?: 0
            // Cleared before the new list goes in, so the load-more trigger can fire again for the
            // refreshed rows.
            adapter?.resetRequested()
            adapter?.setNewInstance(users)
            if (lastPosition > 17) {
                val size = adapter?.data?.size ?: 0
                if (size > 0) {
                    recyclerView?.smoothScrollToPosition(0)
                }
            }
        }
        onUsersChanged?.invoke(adapter?.data)
        // The dialog receives only this page and the same hasMore flag, so it can append or
        // replace in step with the strip.
        presenter?.refreshList(hasMore, users, count, rankSwitchStatus, sendUnit)
    }

    private class LiveMembersAdapter(context0: Context, private val onLoadMore: ((Int) -> Unit)? = null, private val onItemClick: ((LiveUserInfo) -> Unit)? = null)
        : BaseQuickAdapter<LiveUserInfo, BaseViewHolder>(R.layout.item_live_room_members) {

        private val itemContext: Context = context0
        /**
         * Positions that have already triggered load-more, so rebinding the same row while
         * scrolling back and forth does not repeat the request.
         */
        private val requestedPositions = HashSet<Int>()
        fun resetRequested() {
            requestedPositions.clear()
        }

        override fun convert(helper: BaseViewHolder, item: LiveUserInfo) {
            val pos = data.indexOf(item)

            val ivPortrait = helper.getView<RoundRectImageView>(R.id.iv_live_room_portrait)
            val icCrown = helper.getView<View>(R.id.iv_live_room_crown) as ImageView
            ImageLoader.loadImageNoPlaceholder(context, item.icon_url, R.mipmap.default_img_head, ivPortrait)

            val crown = item.crown
            if (crown != null) {
                val c = crown.toInt()
                // A crown of 0 or less hides the icon. Only the values 1 to 3 set an image and
                // record a stat event.
                icCrown.visibility = if (c > 0) View.VISIBLE else View.GONE
                when (c) {
                    1 -> icCrown.setImageResource(R.drawable.live_icon_listleft_01)
                    2 -> icCrown.setImageResource(R.drawable.live_icon_list_right_01)
                    3 -> icCrown.setImageResource(R.drawable.live_icon_list_middle_01)
                }
                when (c) {
                    1 -> StatUtil.onEvent(53510003)
                    2 -> StatUtil.onEvent(53510002)
                    3 -> StatUtil.onEvent(53510001)
                }
            }

            val size = data.size
            // For example, with 20 rows loaded, binding row 10 calls onLoadMore(20), which fetches
            // from offset 20. Once there are 40 rows, binding row 30 requests offset 40.
            if (pos == size - 10 && !requestedPositions.contains(pos)) {
                requestedPositions.add(pos)
                onLoadMore?.invoke(size)
            }

            // The listener is set again on every bind, so it always refers to the item now shown
            // in this recycled holder.
            helper.getView<View>(R.id.root).setOnClickListener {
                onItemClick?.invoke(item)
                when (item.crown) {
                    1 -> StatUtil.onEvent(53510006)
                    2 -> StatUtil.onEvent(53510005)
                    3 -> StatUtil.onEvent(53510004)
                }
            }

        }
    }

}
