/*
 * Sends one push statistic (tp, tcase, result) to the server asynchronously through Retrofit's
 * enqueue and only logs the outcome.
 */
package cn.galvivo.util;

import api.ApiClient;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatReporter {

    public static void reportStat(String tp, String tcase, int result) {
        // onResponse runs for any HTTP reply, including error status codes, so "success" in the
        // log only means a reply arrived. onFailure covers network or conversion failures.
        ApiClient.getInstance().getApiService().reportPushStat(tp, tcase, result).enqueue(new Callback<BaseResponse<EmptyResponse>>() {

            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                LogUtil.debug("GTStatUtils", "fail:" + tp + "," + tcase + "," + result);
            }

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                LogUtil.debug("GTStatUtils", "success:" + tp + "," + tcase + "," + result);
            }
        });
    }
}
