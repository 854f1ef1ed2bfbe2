/*
 * Shows a ranking of excellent groups from one request for last week's active groups. The list
 * goes into ExcellentGroupAdapter, and the response's date range is passed as text to a
 * TitleCallback set by the host. The request starts when the view is created. onPause cancels a
 * request still in flight and raises reloadOnResume, which onResume reads to issue the request
 * again. A request that already finished leaves disposable null, so pausing then does nothing.
 */
package cn.galvivo.modules.main.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import material.album.TitleCallback
import cn.galvivo.R
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.main.model.bean.ExcellentGroupBean
import cn.galvivo.modules.main.ui.adapter.ExcellentGroupAdapter
import cn.galvivo.network.bean.BaseResponse
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 优秀成员排行
 */

class PerfectMemberFragment : BaseFragment(){

    /**
     * Publicly readable but written only here; created in onViewCreated, so it is null before
     * that.
     */
    var groupAdapter: ExcellentGroupAdapter? = null
        private set
    /**
     * Assigned through setDateListener; while it is null, date ranges are dropped.
     */
    var dateListener: TitleCallback? = null
        private set

    private var disposable: Disposable? = null
    /**
     * Set only when onPause cancelled a running request; onResume clears it before reloading.
     */
    private var reloadOnResume = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_perfect_member)
        val layoutManager = MyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager
        groupAdapter = ExcellentGroupAdapter(context)
        recyclerView?.adapter = groupAdapter
        loadExcellentGroups()
    }

    override fun onPause() {
        super.onPause()
        // A request still running is cancelled here and issued again on resume.
        if (disposable != null) {
            disposable?.dispose()
            disposable = null
            reloadOnResume = true
        }
    }

    override fun onResume() {
        super.onResume()
        if (reloadOnResume) {
            reloadOnResume = false
            loadExcellentGroups()
        }
    }

    @SuppressLint("AutoDispose")
    private fun loadExcellentGroups() {
        // Runs the request on the io scheduler and handles the result on the main thread.
        val service = ApiClient.getInstance().orCreateApiService
        service.lastWeekActiveGroups
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<ExcellentGroupBean>> {

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onError(e: Throwable) {
                        // Errors change nothing on screen and leave reloadOnResume as it was.
                        disposable = null
                    }

                    override fun onSuccess(response: BaseResponse<ExcellentGroupBean>) {
                        disposable = null

                        if (response.state == 200) {
                            response.data?.run {
                                // An empty or missing list keeps the adapter's previous groups.
                                if (!this.list.isNullOrEmpty()) {
                                    groupAdapter?.setGroups(response.data.list)
                                }
                            }

                            // 通知日期范围
                            if (response.data != null) {
                                // Sent whenever data is present, even with an empty list, as
                                // "<begin> —— <end>".
                                val dateRange = response.data.begin_date.toString() + " —— " + response.data.end_date
                                dateListener?.onTitleChanged(dateRange)
                            }
                        }
                    }
                })
    }

    /**
     * Needed because the property's setter is private. The listener must be set before the
     * response arrives, or that date range is not delivered.
     */
    fun setDateListener(listener: TitleCallback) {
        dateListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_perfect_member, container, false)
    }

    companion object {

        fun newInstance(): PerfectMemberFragment {
            return PerfectMemberFragment()
        }
    }
}
