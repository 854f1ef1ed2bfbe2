/*
 * Fetches one page of a video's gift ranking through the shared API client and reports the outcome
 * to an optional view. The Retrofit call is enqueued, so results arrive later in the callbacks,
 * and a null view simply drops them.
 */
package ads

import api.ApiClient
import cn.galvivo.modules.main.model.bean.GiftWallGiftListData
import cn.galvivo.network.bean.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GiftWallPresenter(val view: GiftWallView?) {

    fun loadGiftWall(videoId: String, p: Int, pageSize: Int) {
        ApiClient.getInstance().apiService.getVideoGiftRank(videoId, p, pageSize).enqueue(object : Callback<BaseResponse<GiftWallGiftListData>> {
            override fun onResponse(
                call: Call<BaseResponse<GiftWallGiftListData>>,
                response: Response<BaseResponse<GiftWallGiftListData>>
            ) {
                if (response.isSuccessful) {
                    // Inside isSuccessful the code is 200–299, so a success such as 204 is still
                    // reported here as a failure.
                    if (response.code() != 200) {
                        view?.showFailureView("response.code() is " + response.code())
                    } else if (response.body() != null) {
                        // The body's data field may itself be null, which the view must accept.
                        view?.showSuccessView(response.body()?.data)
                    } else {
                        view?.showFailureView("response.body() is null ")
                    }
                } else {
                    view?.showFailureView("response.code() is " + response.code())
                }
            }

            override fun onFailure(call: Call<BaseResponse<GiftWallGiftListData>>, t: Throwable) {
                view?.showFailureView(t.message)
            }
        })
    }
}
