package cn.galvivo.modules.main.ui.activity;

import cn.galvivo.modules.main.model.bean.CommentResponse;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.ToastUtils2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The answer to a comment sent from VideoPlayWithCommentActivity_C's work page: the server's
 * message is shown; a kept comment counts on the page and the full comment list comes up; an
 * account without a phone is sent to bind one.
 */
class SendCommentCallback implements Callback<BaseResponse<CommentResponse>> {
    private final VideoPlayWithCommentActivity_C activity;

    SendCommentCallback(VideoPlayWithCommentActivity_C activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<BaseResponse<CommentResponse>> call, Throwable t) {
        ToastUtils2.showShortToast(activity, "提交失败");
    }

    @Override
    public void onResponse(Call<BaseResponse<CommentResponse>> call, Response<BaseResponse<CommentResponse>> response) {
        if (response == null || response.body() == null)
            return;
        if (EmptyCheckUtil.isStringNotEmpty(response.body().msg)) {
            ToastUtils2.showShortToast(activity, response.body().msg);
        }
        CommentResponse temp = response.body().data;
        if (temp != null && EmptyCheckUtil.isStringNotEmpty(temp.error_msg)) {
            ToastUtils2.showShortToast(activity, temp.error_msg);
        }
        if (response.body().state == 200 && response.body().data != null) {
            activity.onCommentFinish(false);
            activity.showAllFragment();
        } else if (response.body().state == 401110) {
            BindPhoneActivity.showActivity(activity, "comment", false);
        }
    }
}
