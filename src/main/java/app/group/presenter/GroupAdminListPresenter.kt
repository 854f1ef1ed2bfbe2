/*
 * Presenter for a group's admin list. loadAdmins fetches one page of group members of the given
 * kind, and recallAdmin sends an admin change for a single member. Both enqueue Retrofit calls
 * whose callbacks report back to the view. The view may be null by the time a callback runs, so
 * every view call goes through a safe call.
 */
package app.group.presenter

import api.ApiClient
import app.base.mvp.ViewDelegate
import cn.galvivo.modules.im.model.bean.GroupMemeberList
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import contract.GroupAdminContract
import contract.GroupAdminView2

class GroupAdminListPresenter(view: GroupAdminView2) : ViewDelegate<GroupAdminView2>(view), GroupAdminContract {
    override fun recallAdmin(groupId: String, member: GroupMemeberList.Member, kind: String) {
        // The result is read only from the body; a non-success HTTP status leaves body() null, so
        // the view is not called.
        val call = ApiClient.getInstance().apiService.editAdmin(groupId, member.id, kind)
        call.enqueue(object : Callback<BaseResponse<EmptyResponse>> {
            // A failed recall request gives the view no callback at all.
            override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {

            }

            override fun onResponse(call: Call<BaseResponse<EmptyResponse>>, response: Response<BaseResponse<EmptyResponse>>) {
                // msg takes precedence over error_msg. If the body, its data or both texts are
                // null, nothing is shown.
                if (response.body() != null && response.body()!!.data != null) {
                    if (response.body()!!.data!!.msg != null) {
                        view?.showRecallAdminView(response.body()!!.data!!.msg)
                    } else if (response.body()!!.data!!.error_msg != null) {
                        view?.showRecallAdminView(response.body()!!.data!!.error_msg)
                    }
                }
            }
        })
    }

    override fun loadAdmins(groupId: String, kind: String, start: Int, length: Int, refresh: Boolean) {
        val call = ApiClient.getInstance().apiService.getGroupMembers(groupId, kind, start, length)
        call.enqueue(object : Callback<GroupMemeberList> {
            override fun onResponse(call: Call<GroupMemeberList>, response: Response<GroupMemeberList>) {
                // Any non-null body counts as success, even with no members. Network failures are
                // reported through the fail view.
                if (response.body() != null) {
                    view?.showGroupAdminSuccessView(response.body()!!)
                } else {
                    view?.showGroupAdminFailView()
                }
            }

            override fun onFailure(call: Call<GroupMemeberList>, t: Throwable) {
                view?.showGroupAdminFailView()
            }

        })
    }
}
