/*
 * Fetches honor info for an id through the shared API client and passes the outcome to the
 * attached view: a payload with non-null data goes to showHonorDialog, anything else becomes a
 * message. The request runs asynchronously through Retrofit's enqueue, so the view is called from
 * the callback, not from requestHonorDialog itself.
 */
package app.create.presenter;

import androidx.annotation.NonNull;

import cn.galvivo.bean.HonorDialogBean;
import cn.galvivo.network.bean.BaseResponse;

import ads.HonorDialogView;

import api.ApiClient;

import app.base.mvp.ViewDelegate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HonorDialogPresenter extends ViewDelegate<HonorDialogView> {
    public HonorDialogPresenter(@NonNull HonorDialogView view) {
        super(view);
    }

    /**
     * 荣耀弹窗接口请求
     */
    public void requestHonorDialog(String honorId) {
        ApiClient.getInstance().getApiService().getVideoHonorInfo(honorId).enqueue(new Callback<BaseResponse<HonorDialogBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<HonorDialogBean>> call, Response<BaseResponse<HonorDialogBean>> response) {
                // A missing body or null data, as with an HTTP error where body() is null, falls
                // back to the generic network error text.
                if (response != null && response.body() != null && response.body().data != null) {
                    getView().showHonorDialog(response.body().data);
                } else {
                    getView().showHonorMessage("网络异常，请稍后再试");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<HonorDialogBean>> call, Throwable t) {
                // Transport failures pass the throwable's message straight to the view, and that
                // message may be null.
                getView().showHonorMessage(t.getMessage());
            }
        });
    }
}
