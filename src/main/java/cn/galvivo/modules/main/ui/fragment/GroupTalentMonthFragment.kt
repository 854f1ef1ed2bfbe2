/*
 * Shows a monthly talent ranking: the first three entries fill fixed podium views and the rest go
 * to a RecyclerView. onViewCreated finds the views, sets up the list and starts loadMonthRanking.
 * That Single runs on the io scheduler and delivers its result on the main thread. The disposable
 * field ties the request to the lifecycle: it holds the subscription while the request is pending,
 * is cleared on success or error, and is disposed in onPause. As a result, onResume reissues only
 * a request that was cancelled before it finished. selectWeekTab swaps the six badge images and
 * can be called from outside.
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

import app.util2.ImageLoader

import api.ApiClient

import cn.galvivo.R
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.main.model.bean.CommunityBeanMonth
import cn.galvivo.modules.main.model.bean.TalentBean
import cn.galvivo.modules.main.ui.adapter.CommunityAdapter
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.ValidationUtils

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class GroupTalentMonthFragment : BaseFragment() {

    private var firstGroupName: TextView? = null
    private var secondUserName: TextView? = null
    private var secondGroupName: TextView? = null
    private var thirdUserName: TextView? = null
    private var thirdGroupName: TextView? = null
    private var firstAvatar: ImageView? = null
    private var secondAvatar: ImageView? = null
    private var thirdAvatar: ImageView? = null

    /**
     * Receives the entries from index 3 on; the first three go to the podium views instead.
     */
    private var adapter: CommunityAdapter? = null
    /**
     * Non-null while a request is pending, and still non-null but disposed after onPause cancels
     * it. It is null once a response or an error has arrived.
     */
    private var disposable: Disposable? = null
    private var recyclerView: RecyclerView? = null
    private var badgeIcon1: ImageView? = null
    private var badgeIcon2: ImageView? = null
    private var badgeIcon3: ImageView? = null
    private var badgeIcon4: ImageView? = null
    private var badgeIcon5: ImageView? = null
    private var badgeIcon6: ImageView? = null
    private var firstUserName: TextView? = null
    private var dateRangeText: TextView? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_group_month_talent, container, false)
    }


    /**
     * Cancels any request still in flight, so a response arriving after pause never touches the
     * views. A request cancelled this way is issued again in onResume.
     */
    override fun onPause() {
        super.onPause()
        disposable?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // The check is true only for a subscription disposed in onPause. A finished request left
        // the field null, so its data is not fetched again, and a request still running is not
        // doubled.
        if (disposable?.isDisposed == true) {
            loadMonthRanking()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize the RecyclerView and other views here
        recyclerView = view.findViewById(R.id.lv_month_talent)

        // Initialize the badge icons
        badgeIcon1 = view.findViewById(R.id.iv_badge_icon_1)
        badgeIcon2 = view.findViewById(R.id.iv_badge_icon_2)
        badgeIcon3 = view.findViewById(R.id.iv_badge_icon_3)
        badgeIcon4 = view.findViewById(R.id.iv_badge_icon_4)
        badgeIcon5 = view.findViewById(R.id.iv_badge_icon_5)
        badgeIcon6 = view.findViewById(R.id.iv_badge_icon_6)

        firstUserName = view.findViewById(R.id.tv_first_user_name)
        dateRangeText = view.findViewById(R.id.tv_date_range)

        // 第一名
        firstGroupName = view.findViewById(R.id.tv_first_group_name)
        // 第二名
        secondUserName = view.findViewById(R.id.tv_second_user_name)
        secondGroupName = view.findViewById(R.id.tv_second_group_name)
        // 第三名
        thirdUserName = view.findViewById(R.id.tv_third_user_name)
        thirdGroupName = view.findViewById(R.id.tv_third_group_name)
        // 图标
        firstAvatar = view.findViewById(R.id.iv_first_avatar)
        secondAvatar = view.findViewById(R.id.iv_second_avatar)
        thirdAvatar = view.findViewById(R.id.iv_third_avatar)

        // Setup RecyclerView
        recyclerView?.layoutManager = MyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // With nested scrolling off, the list does not scroll on its own inside a scrolling
        // parent. setHasFixedSize(true) tells RecyclerView that adapter changes do not alter its
        // own size.
        recyclerView?.isNestedScrollingEnabled = false
        recyclerView?.setHasFixedSize(true)

        // Setup adapter
        adapter = CommunityAdapter()
        recyclerView?.adapter = adapter

        // Started after the adapter is set, since the success handler fills it.
        loadMonthRanking()
    }

    /**
     * Suppresses the AutoDispose lint check; the subscription is tracked by hand through
     * disposable.
     */
    @SuppressLint("AutoDispose")
    private fun loadMonthRanking() {
        ApiClient.getInstance().orCreateApiService.getCommunityMonth()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse<CommunityBeanMonth>> {
                override fun onSubscribe(d: Disposable) {
                    // Stored so onPause can cancel the request.
                    disposable = d
                }

                override fun onSuccess(response: BaseResponse<CommunityBeanMonth>) {
                    // Cleared first so onResume does not treat a finished request as a cancelled
                    // one.
                    disposable = null
                    // Only state 200 with non-null data changes the views; any other response
                    // leaves them as they were. When data is present, the date range text is set
                    // even if month_info is empty.
                    if (response.state == 200) {
                        if (response.data != null) {
                            var talents: List<TalentBean>? = response?.data?.month_info
                            // Inside this branch, drop(3) hands the adapter index 3 onward, and
                            // with three or fewer entries it passes an empty list.
                            if (ValidationUtils.isCollectionNotEmpty(talents)) {
                                // 填充配置
                                adapter?.setTalents(talents?.drop(3))
                                // 填充前三
                                if (response.data.month_info.size > 0) {
                                    bindTopThree(response.data.month_info)
                                    // 剩下的
                                    var remainingTale: MutableList<TalentBean>? = mutableListOf()
                                    for (i in response.data.month_info.indices) {
                                        if (i != 0 && i != 1 && i != 2) {
                                            remainingTale?.add(response.data.month_info[i])
                                        }
                                    }
                                    if (ValidationUtils.isCollectionNotEmpty(remainingTale)) {
                                        adapter?.setTalents(remainingTale)
                                    }
                                }
                            }
                            // 设置日期范围
                            dateRangeText?.text = response?.data?.begin_date + " —— " + response?.data?.end_date
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // Errors leave the views unchanged. Clearing disposable also keeps onResume
                    // from retrying the request.
                    disposable = null
                    // Handle error silently
                }
            })
    }

    /**
     * Reads indices 0 to 2, filling only the slots for which an entry exists. The caller calls it
     * with at least one entry. A null icon_url is passed on as an empty string.
     */
    private fun bindTopThree(monthInfo: List<TalentBean>) {
        // 图片(头像)
        ImageLoader.loadImageWithDefaults(context, monthInfo[0].user.icon_url ?: "", 0, firstAvatar)
        // 用户姓名
        firstUserName?.text = monthInfo[0].user.name
        // 组名
        firstGroupName?.text = monthInfo[0].group_name
        if (monthInfo.size < 2) return

        ImageLoader.loadImageWithDefaults(
            context,
            monthInfo[1].user.icon_url ?: "",
            0,
            secondAvatar
        )
        secondUserName?.text = monthInfo[1].user.name
        secondGroupName?.text = monthInfo[1].group_name
        if (monthInfo.size < 3) return

        ImageLoader.loadImageWithDefaults(context, monthInfo[2].user.icon_url ?: "", 0, thirdAvatar)
        thirdUserName?.text = monthInfo[2].user.name
        thirdGroupName?.text = monthInfo[2].group_name
    }

    /**
     * Only changes the images of the six badge views, and badgeIcon4 to badgeIcon6 all get the
     * same drawable. Before onViewCreated the fields are null, so the safe calls skip every badge.
     */
    fun selectWeekTab() {
        badgeIcon1?.setImageDrawable(resources.getDrawable(R.drawable.icon_arrow, null))
        badgeIcon2?.setImageDrawable(resources.getDrawable(R.drawable.zhuangshi_chuangkuxiao, null))
        badgeIcon3?.setImageResource(R.drawable.jianbi_50gbishichang)
        badgeIcon4?.setImageResource(R.drawable.wanguo_500shichang)
        badgeIcon5?.setImageResource(R.drawable.wanguo_500shichang)
        badgeIcon6?.setImageResource(R.drawable.wanguo_500shichang)
    }

    companion object {
        fun newInstance(): GroupTalentMonthFragment {
            return GroupTalentMonthFragment()
        }
    }
}
