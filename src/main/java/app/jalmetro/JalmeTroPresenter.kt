/*
 * Loads a room's task list and claims task rewards through Retrofit, reporting back to a
 * `JalmeTroView` or to a caller-supplied function. `requestTaskList` passes the view the items
 * with `true`, or `false` and null on a network failure. `receiveReward` enqueues the claim
 * through `ClaimRewardCallback`, which updates the task item and hands it back on success.
 */
package app.jalmetro

import api.ApiClient
import cn.galvivo.modules.live_common.bean.LiveJalmeTroBean
import cn.galvivo.modules.live_common.bean.LiveJalmeTroInfo
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class JalmeTroPresenter(val view: JalmeTroView) {

    fun requestTaskList(roomId: Int) {
        ApiClient.getInstance().apiService.getJalmeTro(roomId).enqueue(object : Callback<BaseResponse<LiveJalmeTroBean>> {
            override fun onResponse(
                call: Call<BaseResponse<LiveJalmeTroBean>>,
                response: Response<BaseResponse<LiveJalmeTroBean>>
            ) {
                // A null body or a state other than 200 leaves the view uncalled, so no result is
                // reported in that case.
                if (response.body() != null && response.body()?.state == 200) {
                    view.onTaskListLoaded(true, response.body()?.data?.items)
                }
            }

            override fun onFailure(call: Call<BaseResponse<LiveJalmeTroBean>>, t: Throwable) {
                view.onTaskListLoaded(false, null)
            }
        })
    }

    fun receiveReward(data: LiveJalmeTroInfo, function: ((LiveJalmeTroInfo) -> Unit)?) {
        // A null `task_id` is sent as 0.
        ApiClient.getInstance().apiService.rewardTask(data.task_id ?: 0, data.reward_coins).enqueue(ClaimRewardCallback(data, function))
    }

    class ClaimRewardCallback(private val info: LiveJalmeTroInfo, private val callback: ((LiveJalmeTroInfo) -> Unit)?) : Callback<BaseResponse<EmptyResponse>> {
        /**
         * A failed claim leaves the item unchanged and never invokes the callback.
         */
        override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {

        }

        override fun onResponse(
            call: Call<BaseResponse<EmptyResponse>>,
            response: Response<BaseResponse<EmptyResponse>>
        ) {
            if (response.body() != null && response.body()?.state == 200) {
                // Mutates the same `LiveJalmeTroInfo` instance the caller passed in, so any list
                // holding it sees the new status and label.
                info.status = 3
                info.actionName = "已领取"
                callback?.invoke(info)
            }
        }

    }
}
