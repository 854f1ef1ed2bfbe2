/*
 * Loads one page of group members for the kick screen with an enqueued Retrofit call and reports
 * it to `GroupKickMemberView`. `isRefresh` decides how an empty page is treated. A network failure
 * and an empty load-more page both end in `showGroupKickMemberFailView`.
 */
package app.group.presenter

import api.ApiClient
import cn.galvivo.modules.im.model.bean.GroupMemeberList
import contract.GroupKickMemberPresenter
import contract.GroupKickMemberView
import app.base.mvp.ViewDelegate
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupKickPresenter(view: GroupKickMemberView) : ViewDelegate<GroupKickMemberView>(view), GroupKickMemberPresenter {
    private val currentView: GroupKickMemberView?
        get() = view

    override fun loadGroupMembers(groupId: String, kind: String, start: Int, length: Int, isRefresh: Boolean) {
        // `start` and `length` are passed to the service unchanged as the page window. This method
        // does no paging math.
        val call = ApiClient.getInstance().apiService.getGroupMembers(groupId, kind, start, length)
        call.enqueue(object : Callback<GroupMemeberList> {
            override fun onFailure(call: Call<GroupMemeberList>, t: Throwable) {
                currentView?.showGroupKickMemberFailView()
            }

            override fun onResponse(call: Call<GroupMemeberList>, response: Response<GroupMemeberList>) {
                // A null body, which Retrofit gives for non-2xx HTTP responses, makes no view
                // call.
                val body = response.body()
                if (body != null) {
                    // On refresh, the list is passed even when it is null or empty. On load-more,
                    // a null or empty list uses the fail view instead. For example, asking for
                    // start 40 when only 35 members exist reports failure.
                    if (isRefresh) {
                        currentView?.showGroupKickMembersSucView(body.members)
                    } else {
                        if (body.members == null || body.members!!.isEmpty()) {
                            currentView?.showGroupKickMemberFailView()
                        } else {
                            currentView?.showGroupKickMembersSucView(body.members)
                        }
                    }
                }
            }
        })
    }
}
