/*
 * Presenter for a relation landing screen that checks login, posts a video comment and follows or
 * unfollows a user, reporting back through RelationListener. followOrUnfollow checks the session
 * itself, but submitComment does not, and on success it reads the current user's details. Results
 * reach the UI only while listener is set; after detachListener, requests still finish but skip
 * it. Comments go through a Retrofit call, and follows go through an AsyncTask on the shared
 * thread pool.
 */
package app.community;

import android.content.Context;
import android.app.Dialog;
import android.os.AsyncTask;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.RelationBean;
import cn.galvivo.modules.main.model.bean.CommentResponse;
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import api.ApiClient;
import presenter.BasePresenter2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RelationPresenter extends BasePresenter2 {
    /**
     * Nullable; each callback path checks it, so detachListener silences results without
     * cancelling the requests.
     */
    public RelationListener listener;

    public RelationPresenter(RelationListener listener) {
        this.listener = listener;
    }

    public boolean checkLogin() {
        return checkLoginWithHint(null);
    }

    /**
     * A null or empty msg falls back to the no-argument onNeedLogin; with no listener it just
     * returns false.
     */
    public boolean checkLoginWithHint(String msg) {
        if (ServerHandler.isLoggedIn()) {
            return true;
        }
        if (this.listener != null) {
            if (ValidationUtils.isStringNotEmpty(msg)) {
                this.listener.onNeedLogin(msg);
            } else {
                this.listener.onNeedLogin();
            }
        }
        return false;
    }

    public void detachListener() {
        this.listener = null;
    }

    /**
     * On success a local Comment is built from the server's id, union id and creation time, plus
     * the sent text and the current user's id, icon and name, and handed to onCommentFinish.
     */
    public void submitComment(final Context context, RelationBean bean, final String text) {
        ApiClient.getInstance().getApiService().submitComment("video", bean.video.id, text, null, "relation_landing", null).enqueue(new Callback<BaseResponse<CommentResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<CommentResponse>> call, Throwable t) {
                ToastUtils2.showShortToast(context, "提交失败");
            }

            @Override
            public void onResponse(Call<BaseResponse<CommentResponse>> call, Response<BaseResponse<CommentResponse>> response) {
                // msg and data.error_msg are each toasted when non-empty before success is judged,
                // so one response can show two toasts.
                if (response != null && response.body() != null) {
                    if (ValidationUtils.isStringNotEmpty(response.body().msg)) {
                        ToastUtils2.showShortToast(context, response.body().msg);
                    }
                    if (response.body().data != null && ValidationUtils.isStringNotEmpty(response.body().data.error_msg)) {
                        ToastUtils2.showShortToast(context, response.body().data.error_msg);
                    }
                    // Success needs state 200 and non-null data; any other state ends without a
                    // listener call, and state 401110 also opens the phone-binding screen.
                    if (response.body().state != 200 || response.body().data == null) {
                        if (response.body().state == 401110) {
                            BindPhoneActivity.showActivity(context, "comment", false);
                        }
                    } else if (listener != null) {
                        CommentResponse commentResponse = response.body().data;
                        // A new RelationBean exists only as the enclosing instance that the inner
                        // Comment and User classes need.
                        RelationBean b = new RelationBean();
                        RelationBean.Comment comment = b.new Comment();
                        comment.id = commentResponse.id;
                        comment.unionId = commentResponse.union_id;
                        comment.createdTime = commentResponse.created_at;
                        comment.content = text;
                        RelationBean.User user = b.new User();
                        user.id = "" + ServerHandler.getCurrentUserId();
                        user.icon = ServerHandler.getCurrentUser().getIconUrl();
                        user.name = ServerHandler.getCurrentUser().getName();
                        comment.user = user;
                        listener.onCommentFinish(comment);
                    }
                }
            }
        });
    }

    /**
     * unfollow picks the request: 0 follows, 1 or 2 unfollows, and any other value sends nothing
     * and leaves result null, so onFollow is not called.
     */
    public void followOrUnfollow(final Context context, final String userId, final String race, final int unfollow) {
        if (!ServerHandler.isLoggedIn()) {
            if (this.listener != null) {
                this.listener.onNeedLogin();
            }
        } else {
            new AsyncTask<String, Void, Integer>() {
                public Dialog dialog;

                @Override
                public void onPreExecute() {
                    // Shown before the request and dismissed in onPostExecute whatever the
                    // outcome.
                    this.dialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.txt_please_wait));
                }

                @Override
                public Integer doInBackground(String... params) {
                    Integer result = null;
                    if (unfollow == 0) {
                        result = Integer.valueOf(ServerApi.followUser(userId, "relation_landing", ""));
                    } else if (1 == unfollow || 2 == unfollow) {
                        result = Integer.valueOf(ServerApi.unfollowUser(userId, "relation_landing", ""));
                    }
                    return result;
                }

                @Override
                public void onPostExecute(Integer result) {
                    AppUtil.safeDismiss(this.dialog);
                    if (result != null && listener != null) {
                        // The int returned by ServerApi is passed on unchanged.
                        listener.onFollow(result.intValue());
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    public interface RelationListener {
        void onCommentFinish(RelationBean.Comment comment);

        void onFollow(int i);

        void onNeedLogin();

        void onNeedLogin(String loginText);
    }
}
