/*
 * Drives an admin-setting screen. setAdmin submits a batch admin change for a group, and
 * loadMembers pages through the group's members of a given kind. Both enqueue Retrofit calls and
 * report results through the nullable view.
 */
package app.group.presenter

import api.ApiClient
import app.base.mvp.ViewDelegate
import cn.galvivo.modules.group.model.bean.GroupAdminSetBean
import cn.galvivo.modules.im.model.bean.GroupMemeberList
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import contract.GroupAdminSetContract
import contract.GroupAdminView

class GroupAdminPresenter(view: GroupAdminView) : ViewDelegate<GroupAdminView>(view), GroupAdminSetContract {
    override fun setAdmin(groupId: String, bean: GroupAdminSetBean) {
        val call = ApiClient.getInstance().apiService.batchEditAdmins(groupId, bean)
        call.enqueue(object : Callback<BaseResponse<EmptyResponse>> {
            override fun onResponse(call: Call<BaseResponse<EmptyResponse>>, response: Response<BaseResponse<EmptyResponse>>) {
                // msg is preferred over error_msg, and either one is passed along with the body's
                // state. If neither is set, or body() is null as on a non-success HTTP status, the
                // view gets nothing.
                if (response.body() != null && response.body()!!.data != null && response.body()!!.data.msg != null) {
                    view?.showAdminSetView(response.body()!!.data.msg, response.body()!!.state)
                } else if (response.body() != null && response.body()!!.data != null && response.body()!!.data.error_msg != null) {
                    view?.showAdminSetView(response.body()!!.data.error_msg, response.body()!!.state)
                }
            }

            override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {
                // Transport failures reuse the same view method with a fixed message and the state
                // value 403.
                view?.showAdminSetView("server error", 403)
            }

        })
    }

    override fun loadMembers(groupId: String, kind: String, start: Int, length: Int, refresh: Boolean) {
        val call = ApiClient.getInstance().apiService.getGroupMembers(groupId, kind, start, length)
        call.enqueue(object : Callback<GroupMemeberList> {
            override fun onResponse(call: Call<GroupMemeberList>, response: Response<GroupMemeberList>) {
                // On refresh, any non-null member list is shown, even an empty one. On a later
                // page, a null or empty list goes to the fail view. A null body gives no callback
                // in either mode.
                if (refresh) {
                    if (response.body() != null && response.body()!!.members != null) {
                        view?.showGroupMemberView(response.body()!!)
                    }
                } else {
                    if (response.body() != null) {
                        if (response.body()!!.members == null || response.body()!!.members.size == 0) {
                            view?.showGroupMemberFailView()
                        } else {
                            view?.showGroupMemberView(response.body()!!)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<GroupMemeberList>, t: Throwable) {
                view?.showGroupMemberFailView()
            }

        })
    }
}
