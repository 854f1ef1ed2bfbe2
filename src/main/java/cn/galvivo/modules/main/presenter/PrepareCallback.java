/*
 * Receives the asynchronous reply to UploadTask's prepare request. A successful reply with data
 * stores the returned storage on the presenter and hands the response, target and gathered file
 * list to uploadWorkFile; any other reply or a network failure ends the upload through fail, which
 * also starts the next queued item.
 */
package cn.galvivo.modules.main.presenter;

import android.text.TextUtils;

import cn.galvivo.modules.main.model.bean.CloudPrepareAskOrResp;
import cn.galvivo.network.bean.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrepareCallback implements Callback<BaseResponse<CloudPrepareAskOrResp>> {

    private final UploadTask task;

    public PrepareCallback(UploadTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Call<BaseResponse<CloudPrepareAskOrResp>> apiCall, Throwable throwable) {
        task.presenter.fail(task.presenter.getSlideCodeByObject(task.target), "网络出错了");
    }

    @Override
    public void onResponse(Call<BaseResponse<CloudPrepareAskOrResp>> apiCall, Response<BaseResponse<CloudPrepareAskOrResp>> apiResponse) {
        // Success needs a non-null body, state 200 and non-null data; otherwise a non-empty server
        // message is shown, else a generic one.
        if (apiResponse.body() != null && apiResponse.body().state == 200 && apiResponse.body().data != null) {
            // Storage must be set before uploadWorkFile, since every later upload and registration
            // reads it.
            task.presenter.storage = apiResponse.body().data.storage;
            task.presenter.uploadWorkFile(apiResponse.body().data, task.target, task.files);
        } else if( apiResponse.body() != null  && !TextUtils.isEmpty(apiResponse.body().msg)){
            task.presenter.fail(task.presenter.getSlideCodeByObject(task.target), apiResponse.body().msg);
        } else {
            task.presenter.fail(task.presenter.getSlideCodeByObject(task.target), "上传准备接口失败");
        }
    }
}
