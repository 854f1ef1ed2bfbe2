package cn.galvivo.modules.live_trtc.ui.dialog;

import cn.galvivo.network.bean.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * LiveOptionDialog's answer to its options request: a 200 answer with data fills the dialog's list;
 * anything else leaves it empty, so the next show asks again.
 */
class HostOptionsCallback implements Callback<BaseResponse<LiveOptionDialog.HostOptionBean>> {
    private final LiveOptionDialog dialog;

    HostOptionsCallback(LiveOptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Call<BaseResponse<LiveOptionDialog.HostOptionBean>> call,
                           Response<BaseResponse<LiveOptionDialog.HostOptionBean>> response) {
        BaseResponse<LiveOptionDialog.HostOptionBean> body = response.body();
        if (body == null || body.state != 200 || body.data == null) return;
        dialog.hostOptions = body.data;
        if (dialog.adapter != null) dialog.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Call<BaseResponse<LiveOptionDialog.HostOptionBean>> call, Throwable t) {
    }
}
