/*
 * Fetches the group category list with an enqueued Retrofit call and hands its data to the
 * `HobbyView` held by `ViewDelegate`. The response state is never checked, so any body with
 * non-null data is shown. A missing body, null data or a network failure makes no view call.
 */
package app.group.presenter

import api.ApiClient
import cn.galvivo.modules.group.model.bean.GroupCatResponse
import cn.galvivo.network.bean.BaseResponse
import contract.HobbyPresenter
import contract.HobbyView
import app.base.mvp.ViewDelegate
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GroupCatPresenter(view: HobbyView) : ViewDelegate<HobbyView>(view), HobbyPresenter {

    override fun loadHobbyData() {
        val call = ApiClient.getInstance().apiService.getGroupCategories()
        call.enqueue(object : Callback<BaseResponse<GroupCatResponse>> {
            override fun onFailure(call: Call<BaseResponse<GroupCatResponse>>, t: Throwable) {}
            override fun onResponse(call: Call<BaseResponse<GroupCatResponse>>, response: Response<BaseResponse<GroupCatResponse>>) {
                // Retrofit gives a null body for non-2xx HTTP responses, so those fall through
                // silently.
                val resp = response.body();
                if (resp != null) {
                    if (resp.data != null) {
                        currentView?.showHobbyData(resp.data!! )
                    }
                }

            }
        })
    }

    /**
     * Reads `ViewDelegate`'s view on each access, so the callback uses the view current when the
     * response arrives. If it is null, the update is skipped.
     */
    private val currentView: HobbyView?
        get() = view
}
