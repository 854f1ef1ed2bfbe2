package ads

import api.ApiClient
import app.base.mvp.ViewDelegate
import cn.galvivo.modules.main.model.bean.GiftWallGiftListData
import cn.galvivo.network.bean.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Loads a work's gift list (GET /v1/video/{id}/gift/rank), a page at a time from offset start. */
class VideoGiftListPresenter(view: VideoGiftListView) : ViewDelegate<VideoGiftListView>(view) {
    fun loadGiftList(videoId: String, start: Int, length: Int) {
        ApiClient.getInstance().apiService.getVideoGiftRank(videoId, start, length)
            .enqueue(object : Callback<BaseResponse<GiftWallGiftListData>> {
                override fun onResponse(call: Call<BaseResponse<GiftWallGiftListData>>, response: Response<BaseResponse<GiftWallGiftListData>>) {
                    val body = response.body()
                    if (body != null && body.state == 200) {
                        view?.showSuccessView(body.data)
                    } else {
                        view?.showFailureView(body?.msg)
                    }
                }

                override fun onFailure(call: Call<BaseResponse<GiftWallGiftListData>>, t: Throwable) {
                    view?.showFailureView(t.message)
                }
            })
    }
}
