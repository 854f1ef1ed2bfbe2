/*
 * Loads a group's summary info with an enqueued Retrofit call and reports it to `GroupInfoView`. A
 * null id returns before any request is made. State 200 passes `data` as-is, and it may be null.
 * State 403 shows the server message. All other states, null bodies and network failures make no
 * view call.
 */
package app.group.presenter

import api.ApiClient
import cn.galvivo.modules.group.model.bean.GroupInfoBean
import cn.galvivo.network.bean.BaseResponse
import contract.GroupInfoContract
import contract.GroupInfoView
import app.base.mvp.ViewDelegate
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupInfoPresenter(view: GroupInfoView) : ViewDelegate<GroupInfoView>(view), GroupInfoContract {
    private val currentView: GroupInfoView?
        get() = view

    override fun loadGroupInfo(group_id: String?) {
        if (group_id == null) return
        val call = ApiClient.getInstance().apiService.getGroupSimpleInfo(group_id)
        call.enqueue(object : Callback<BaseResponse<GroupInfoBean>> {
            override fun onFailure(call: Call<BaseResponse<GroupInfoBean>>, t: Throwable) {
            }

            override fun onResponse(call: Call<BaseResponse<GroupInfoBean>>, response: Response<BaseResponse<GroupInfoBean>>) {
                val resp = response.body()
                if (resp != null && resp.state == 200) {
                    currentView?.showSuccessView(resp.data)
                } else if (resp != null && resp.state == 403) {
                    // A 403 with no `msg` gives no feedback at all.
                    if (resp.msg != null) {
                        currentView?.showFailMsg(resp.msg!!)
                    }
                }
            }
        })
    }
}
