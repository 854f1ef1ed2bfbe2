/*
 * Receives the Retrofit result of the play report and ignores both outcomes. Neither a server
 * answer nor a network error changes the page or shows anything.
 */
package cn.galvivo.modules.main.ui.activity;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The answer to VideoPlayWithCommentActivity_C's play_start/play_end report: nothing follows it. */
class DmReportCallback implements Callback<BaseResponse<EmptyResponse>> {
    private final VideoPlayWithCommentActivity_C activity;

    DmReportCallback(VideoPlayWithCommentActivity_C activity) {
        this.activity = activity;
    }

    /**
     * The body, including a non-200 state, is not inspected.
     */
    @Override
    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
    }

    /**
     * A failed report is dropped without retry.
     */
    @Override
    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
    }
}
