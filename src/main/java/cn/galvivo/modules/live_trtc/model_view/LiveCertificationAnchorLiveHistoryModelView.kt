/*
 * Runs a screen that lists certification history records. initView finds the title, back button
 * and recycler inside rootView, then onCreateWithBundle attaches a
 * LiveCertificationAnchorLiveHistoryAdapter and loads offset 0. requestData fetches pages of 1000
 * through RxSchedulers.ioToMainTransformer, replacing the list for offset 0 and appending for
 * later offsets. The adapter calls requestData back with its current row count when binding nears
 * the end, so paging loops between the two classes.
 */
package cn.galvivo.modules.live_trtc.model_view

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ApiClient
import app.base.mvp.BaseViewModel
import cn.galvivo.R
import cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorTaskDetail
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.RxSchedulers
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LiveCertificationAnchorLiveHistoryModelView(var activity: Activity? = null, var rootView: View? = null) :
        BaseViewModel() {

    var titleView: TextView? = null
    var backButton: View? = null
    var recyclerView: RecyclerView? = null
    var adapter: LiveCertificationAnchorLiveHistoryAdapter? = null

    val tag = LiveCertificationAnchorLiveHistoryModelView::class.java.simpleName

    /**
     * recyclerView must be found here before onCreateWithBundle runs; otherwise the ?. calls there
     * skip attaching the layout manager and adapter.
     */
    override fun initView() {
        LogUtil.log(tag, "initView")

        titleView = rootView?.findViewById(R.id.tv_title)
        backButton = rootView?.findViewById(R.id.bg_back)
        recyclerView = rootView?.findViewById(R.id.rv_recycler)

        backButton?.setOnClickListener {
            activity?.finish()
        }
    }

    override fun onCreateWithBundle(bundle: Bundle?) {
        super.onCreateWithBundle(bundle)
        LogUtil.log(tag, "onCreate")

        // The method reference lets the adapter request the next offset itself.
        adapter = LiveCertificationAnchorLiveHistoryAdapter(activity, loadMoreListener = ::requestData)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter

        // Offset 0 marks the first page, which requestData treats as a full replacement of the
        // list.
        requestData(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.log(tag, "onDestroy")
    }

    fun requestData(from: Int) {

        LogUtil.log(tag, "requestData")

        // Each call asks for 1000 rows starting at from, the same size as the adapter's 1000-row
        // paging threshold.
        ApiClient.getInstance().orCreateApiService
                .getAnchorTaskDetail(from.toString(), "1000")
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(object : Observer<BaseResponse<LiveCertificationAnchorTaskDetail>?> {
                    override fun onSubscribe(d: Disposable) {
                        // The subscription is handed to BaseViewModel through addSubscribe.
                        addSubscribe(d)
                    }

                    override fun onNext(t: BaseResponse<LiveCertificationAnchorTaskDetail>) {
                        LogUtil.log(tag, "onNext,t=" + t)
                        // Only state 200 counts as success. Any other state, or a missing data or
                        // list, shows the server msg, or a fallback text when msg is null.
                        if (t.state == 200) {
                            if (t.data != null && t.data!!.list != null) {

                                val tempData = t.data!!.list
                                // Offset 0 replaces the whole list. An empty first page also shows
                                // a toast saying there is no history record.
                                if (from == 0) {
                                    adapter?.setNewInstance(tempData!!.toMutableList())
                                    if (tempData == null || tempData.size == 0) {
                                        ToastUtils2.showShortToast("您还没有认证主播历史成绩记录")
                                    }
                                } else {
                                    // Later pages are appended, so an empty page leaves the list
                                    // unchanged.
                                    tempData?.let {
                                        adapter?.addData(it)
                                    }
                                }
                            } else {
                                ToastUtils2.showShortToast(t.msg ?: "server error")
                            }
                        } else {
                            ToastUtils2.showShortToast(t.msg ?: "server error")
                        }
                    }

                    // Any request or parsing failure ends here with a generic toast. No retry is
                    // made, and the list keeps its current rows.
                    override fun onError(e: Throwable) {
                        LogUtil.log(tag, "onError,error=" + e.message)
                        LogUtil.logException(e)

                        ToastUtils2.showShortToast("server error")
                    }

                    override fun onComplete() {

                    }
                })
    }

}
