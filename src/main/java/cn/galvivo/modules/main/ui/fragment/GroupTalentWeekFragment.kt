/*
 * Shows a weekly ranking of members. One request fetches the week's list: its first three entries
 * fill fixed podium views, the remaining entries go to a vertical list, and the response's begin
 * and end dates fill a date label. The request starts when the view is created. Its Disposable is
 * kept in a field, so onPause can cancel it and onResume can tell a cancelled request from a
 * finished one and repeat it. selectWeekTab only swaps the crown and rank icons and is not called
 * anywhere in this class.
 */
package cn.galvivo.modules.main.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import cn.galvivo.R
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.main.model.bean.CommunityBeanWeek
import cn.galvivo.modules.main.model.bean.TalentBean
import cn.galvivo.modules.main.ui.adapter.CommunityAdapter
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ValidationUtils
import app.util2.ImageLoader
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 优秀成员周排行
 */

class GroupTalentWeekFragment : BaseFragment() {

    /**
     * Podium name and group labels; the digit is the entry's index in the week list that
     * bindTopThree copies into them.
     */
    private var groupNameView0: TextView? = null
    private var userNameView1: TextView? = null
    private var groupNameView1: TextView? = null
    private var userNameView2: TextView? = null
    private var groupNameView2: TextView? = null

    /**
     * Avatar views for podium entries 0 to 2, filled by bindTopThree.
     */
    private var userIconView0: ImageView? = null
    private var userIconView1: ImageView? = null
    private var userIconView2: ImageView? = null

    // 本周新晋
    private var recyclerView: RecyclerView? = null
    /**
     * Receives only the ranking entries from index 3 onward.
     */
    private var adapter: CommunityAdapter? = null

    private var dateRangeView: TextView? = null

    /**
     * Crown views 0 to 2 and rank icon views 3 to 5 come from iv_crown0-2 and iv_icon0-2 and are
     * changed only by selectWeekTab.
     */
    private var rankIconView0: ImageView? = null
    private var rankIconView1: ImageView? = null
    private var rankIconView2: ImageView? = null
    private var rankIconView3: ImageView? = null
    private var rankIconView4: ImageView? = null
    private var rankIconView5: ImageView? = null
    private var userNameView0: TextView? = null

    /**
     * Set in onSubscribe and reset to null when the request succeeds or fails. It is therefore
     * non-null only while a request runs, or after onPause disposed a request that was still
     * running.
     */
    private var disposable: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        rankIconView0 = view.findViewById(R.id.iv_crown0)
        rankIconView1 = view.findViewById(R.id.iv_crown1)
        rankIconView2 = view.findViewById(R.id.iv_crown2)
        rankIconView3 = view.findViewById(R.id.iv_icon0)
        rankIconView4 = view.findViewById(R.id.iv_icon1)
        rankIconView5 = view.findViewById(R.id.iv_icon2)
        dateRangeView = view.findViewById(R.id.date_range)
        userNameView0 = view.findViewById(R.id.user_name0)
        groupNameView0 = view.findViewById(R.id.group_name0)
        userNameView1 = view.findViewById(R.id.user_name1)
        groupNameView1 = view.findViewById(R.id.group_name1)
        userNameView2 = view.findViewById(R.id.user_name2)
        groupNameView2 = view.findViewById(R.id.group_name2)

        userIconView0 = view.findViewById(R.id.user_icon0)
        userIconView1 = view.findViewById(R.id.user_icon1)
        userIconView2 = view.findViewById(R.id.user_icon2)

        // 本周优秀人才
        val layoutManager1 = MyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager1
        recyclerView?.isNestedScrollingEnabled = false
        recyclerView?.setHasFixedSize(true)

        adapter = CommunityAdapter()
        recyclerView?.adapter = adapter

        // Issues the first request; any later request comes only from onResume.
        loadWeekTalents()
    }

    override fun onResume() {
        super.onResume()
        // True only after onPause disposed a running request. A finished request left the field
        // null, so null?.isDisposed yields null and no reload happens.
        if (disposable?.isDisposed == true) {
            loadWeekTalents()
        }
    }

    override fun onPause() {
        super.onPause()
        // A request cancelled here while in flight is reissued in onResume.
        disposable?.dispose()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_talent_new_week, container, false)
    }

    /**
     * Bind top three user ranks view.
     */
    private fun bindTopThree(weekInfo: List<TalentBean>) {

        // rank 0
        ImageLoader.loadImageWithDefaults(context, weekInfo[0].user.icon_url ?: "", 0, userIconView0)
        // Entry 0 is read without a size check, so the list must be non-empty; the caller checks
        // this. A null avatar URL is passed on as an empty string.
        userNameView0?.text = weekInfo[0].user.name
        groupNameView0?.text =  weekInfo[0].group_name
        // Each later slot is filled only if the list reaches it. With 2 entries, slots 0 and 1 are
        // set and slot 2 keeps whatever it showed before.
        if (weekInfo.size < 2) return

        ImageLoader.loadImageWithDefaults(context, weekInfo[1].user.icon_url ?: "", 0, userIconView1)
        userNameView1?.text = weekInfo[1].user.name
        groupNameView1?.text = weekInfo[1].group_name
        if (weekInfo.size < 3) return

        ImageLoader.loadImageWithDefaults(context, weekInfo[2].user.icon_url ?: "", 0, userIconView2)
        userNameView2?.text = weekInfo[2].user.name
        groupNameView2?.text = weekInfo[2].group_name
    }

    @SuppressLint("AutoDispose")
    private fun loadWeekTalents() {
        // Runs the week-rank Single on the io scheduler and delivers the result on the main
        // thread, where the views are updated.
        val service = ApiClient.getInstance().getOrCreateApiService()
        service.communityWeekRank
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<CommunityBeanWeek>> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onError(e: Throwable) {
                        // Errors change no view; clearing the field means onResume will not retry.
                        disposable = null
                    }

                    override fun onSuccess(response: BaseResponse<CommunityBeanWeek>) {
                        disposable = null
                        // Only state 200 with non-null data updates anything; any other state is
                        // ignored.
                        if (response.state == 200) {
                            if (response.data != null) {
                                // The first three entries fill the podium, as many as there are.
                                if (ValidationUtils.isCollectionNotEmpty(response.data.week_info)) {
                                    bindTopThree(response.data.week_info)

                                    // Copies the entries after the podium. For 5 entries, indices
                                    // 3 and 4 go to the adapter.
                                    val weekRankList: MutableList<TalentBean> = ArrayList()
                                    for (i in response.data.week_info.indices) {
                                        if (i != 0 && i != 1 && i != 2) {
                                            weekRankList.add(response.data.week_info[i])
                                        }
                                    }
                                    // With three or fewer entries this list is empty and the
                                    // adapter keeps its previous contents.
                                    if (ValidationUtils.isCollectionNotEmpty(weekRankList)) {
                                        adapter?.setTalents(weekRankList)
                                    }
                                }

                                // Set whenever data is present, even if the ranking is empty,
                                // e.g. "<begin> —— <end>".
                                dateRangeView?.text = response.data.begin_date.toString() + " —— " + response.data.end_date
                            }
                        }
                    }
                })
    }

    /**
     * Puts the second, first and third crown drawables on crown views 0, 1 and 2, and one shared
     * drawable on all three rank icons. Before onViewCreated every field is null, so the safe
     * calls do nothing.
     */
    fun selectWeekTab() {

        rankIconView0?.setImageDrawable(resources.getDrawable(R.drawable.ic_second, null))
        rankIconView1?.setImageDrawable(resources.getDrawable(R.drawable.ic_first, null))
        rankIconView2?.setImageResource(R.drawable.ic_third)

        rankIconView3?.setImageResource(R.drawable.ic_group_finished_activity_count)
        rankIconView4?.setImageResource(R.drawable.ic_group_finished_activity_count)
        rankIconView5?.setImageResource(R.drawable.ic_group_finished_activity_count)
    }

    companion object {
        /**
         * 创建一个 Fragment
         */
        fun newInstance(): GroupTalentWeekFragment {
            return GroupTalentWeekFragment()
        }
    }
}
