/*
 * Declares the Retrofit call that posts a raw request body to /user/trace/support and returns the
 * wrapped empty response.
 */
package analytics2;

import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

import okhttp3.RequestBody;

import retrofit2.Call;

public interface TraceApi {
    @POST("/user/trace/support")
    public Call<BaseResponse<EmptyResponse>> uploadTrace(@Body RequestBody registerBody);
}
