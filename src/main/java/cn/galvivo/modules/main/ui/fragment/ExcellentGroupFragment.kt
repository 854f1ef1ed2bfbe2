/*
 * Fetches a group list from the API service once per view and passes it to the adapter, with a
 * progress dialog shown while the request runs. The request runs on an IO thread and reports on
 * the main thread. Its Disposable is held in request while the request is in flight. onPause
 * cancels a request that is still running and sets reloadOnResume, and onResume then starts the
 * load again, so a pause does not lose the load.
 */
package cn.galvivo.modules.main.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import api.ApiClient
import cn.galvivo.R
import cn.galvivo.evvivo.ui.MyLinearLayoutManager
import cn.galvivo.modules.main.model.bean.ExcellentGroupBean
import cn.galvivo.modules.main.ui.adapter.ExcellentGroupAdapter
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.util.AppUtil

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ExcellentGroupFragment : BaseFragment() {

    private var adapter: ExcellentGroupAdapter? = null
    private var progressDialog: Dialog? = null
    /**
     * Non-null only while a request is in flight. Both callbacks clear it, so onPause finds null
     * once the request has finished.
     */
    private var request: Disposable? = null
    /**
     * Set only when onPause cancelled a request, and cleared before the retry starts.
     */
    private var reloadOnResume = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.excellent_group_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.layoutManager = MyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = ExcellentGroupAdapter(context)
        recyclerView?.adapter = adapter

        // Starts the first load as soon as the list and adapter exist.
        loadGroups()
    }

    /**
     * Runs once per view creation, and again on resume if a pause cancelled it. The progress dialog is dismissed on both success and error.
     */
    private fun loadGroups() {
        progressDialog = AppUtil.showProgressDialog(context, "正在加载数据")
        val call = ApiClient.getInstance().getService().getExcellentGroups()
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse<ExcellentGroupBean>> {
                    override fun onSubscribe(d: Disposable) {
                        // Kept so that onPause can dispose of the request.
                        request = d
                    }

                    override fun onError(e: Throwable) {
                        request = null
                        AppUtil.safeDismiss(progressDialog)
                    }

                    override fun onSuccess(t: BaseResponse<ExcellentGroupBean>) {
                        request = null
                        // Only a state of 200 with a non-empty list updates the adapter. Any other
                        // reply leaves the adapter's current content in place, and the dialog is
                        // still dismissed.
                        if (t.state == 200) {
                            if (t.data != null) {
                                if (t.data?.list != null && !t.data?.list.isNullOrEmpty()) {
                                    adapter?.setGroups(t.data?.list)
                                }
                            }
                        }
                        AppUtil.safeDismiss(progressDialog)
                    }
                })
    }

    override fun onPause() {
        super.onPause()
        // Disposing stops any further callback for this request; it is started again in onResume.
        if (request != null) {
            request?.dispose()
            request = null
            AppUtil.safeDismiss(progressDialog)
            reloadOnResume = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag first means the retry happens once; a further pause during it sets the
        // flag again.
        if (reloadOnResume) {
            reloadOnResume = false
            loadGroups()
        }
    }


    /**
     * Returns the adapter, which stays null until onViewCreated runs.
     */
    fun getAdapter(): ExcellentGroupAdapter? {
        return adapter
    }

    companion object {
        fun newInstance(): ExcellentGroupFragment {
            return ExcellentGroupFragment()
        }
    }
}
