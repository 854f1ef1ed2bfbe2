package app.live.ui

import api.ApiClient
import cn.galvivo.modules.live_common.bean.LiveJalmeTroBean
import cn.galvivo.modules.live_common.bean.LiveJalmeTroInfo
import cn.galvivo.network.bean.BaseResponse
import cn.galvivo.network.bean.EmptyResponse
import cn.galvivo.util.ToastUtils2
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The audience's tasks in a live room: the list, and claiming a finished task's reward.
 */
class JalmeTroPresenter(var view: JalmeTroView?) {

    fun requestTaskList(roomId: Int) {
        ApiClient.getInstance().orCreateApiService.getAudienceTasks(roomId)
            .enqueue(object : Callback<BaseResponse<LiveJalmeTroBean>> {
                override fun onResponse(call: Call<BaseResponse<LiveJalmeTroBean>>, response: Response<BaseResponse<LiveJalmeTroBean>>) {
                    val body = response.body()
                    if (body != null && body.state == 200) {
                        view?.onTaskListLoaded(true, body.data?.items)
                    } else {
                        view?.onTaskListLoaded(false, null)
                    }
                }

                override fun onFailure(call: Call<BaseResponse<LiveJalmeTroBean>>, t: Throwable) {
                    view?.onTaskListLoaded(false, null)
                }
            })
    }

    /**
     * Claims the reward of a finished task (status 2). On success the task is marked claimed
     * (status 3) and handed to callback; otherwise the server's message is shown.
     */
    fun receiveReward(info: LiveJalmeTroInfo, callback: ((LiveJalmeTroInfo) -> Unit)?) {
        ApiClient.getInstance().orCreateApiService.getLiveTaskReward(info.task_id ?: 0, info.reward_coins)
            .enqueue(object : Callback<BaseResponse<EmptyResponse>> {
                override fun onResponse(call: Call<BaseResponse<EmptyResponse>>, response: Response<BaseResponse<EmptyResponse>>) {
                    val body = response.body()
                    if (body != null && body.state == 200) {
                        info.status = 3
                        callback?.invoke(info)
                    } else {
                        ToastUtils2.showShortToast(body?.msg ?: "领取失败，请重试")
                    }
                }

                override fun onFailure(call: Call<BaseResponse<EmptyResponse>>, t: Throwable) {
                    ToastUtils2.showShortToast("领取失败，请重试")
                }
            })
    }
}
