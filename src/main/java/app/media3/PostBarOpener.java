/*
 * Fetches a post by its server id on an AsyncTask and, on success, opens the post screen,
 * optionally followed by the user screen for that post. The two shorter overloads pass false for
 * startUserAfter and startedFromWaterMarkTag. The progress dialog is kept in a field and dismissed
 * when the result arrives.
 */
package app.media3;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.ServerResponse;
import cn.galvivo.net.PostApi;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ui.activity.ColorVUserActivity;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;

public class PostBarOpener {

    public Context context;
    public Dialog progressDialog;

    public PostBarOpener(Context context) {
        this.context = context;
    }

    /**
     * 打开话题（服务器id）
     *
     * @param postId id
     */
    public void openPostBar(Integer postId) {
        openPostBarOptional(postId, false);
    }

    /**
     * 打开话题（服务器id）
     *
     * @param postId         id
     * @param startUserAfter 跳转到 user界面
     */
    public void openPostBarOptional(Integer postId, boolean startUserAfter) {
        openPostBarOptional(postId, startUserAfter, false);
    }

    /**
     * 打开话题（服务器id）
     *
     * @param postId           id
     * @param startUserAfter   跳转到 user界面
     */
    public void openPostBarOptional(final Integer postId, final boolean startUserAfter, final boolean startedFromWaterMarkTag) {
        this.progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(2131886926));
        new AsyncTask<Integer, Void, Boolean>() {
            ServerResponse response;
            @Override
            protected Boolean doInBackground(Integer... integers) {
                // Runs on the background thread; the response is kept in a task field so
                // onPostExecute can read both the success flag and the payload.
                response = PostApi.getPostDetail(postId, false);
                if (response.getSuccess()) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                AppUtil.safeDismiss(progressDialog);
                // A successful response is not enough on its own: the payload must also be a
                // PostBar, otherwise the message branch runs.
                if (success && response.getObject() != null && response.getObject() instanceof PostBar) {
                    PostBar post = (PostBar) response.getObject();
                    ActivityDispatchManager.INS.startPostActivity(context, post, 0, startedFromWaterMarkTag);
                    if (startUserAfter) {
                        // The user screen is started after the post screen, so it lands on top of
                        // it.
                        Intent user = new Intent(context, ColorVUserActivity.class);
                        user.putExtra("postId", post.getIdInServer());
                        context.startActivity(user);
                    }
                } else if (!response.getMsg().equals("")) {
                    // An empty message shows no toast, so a failure that carries no text stays
                    // silent.
                    ToastUtils2.showShortToast(context, response.getMsg());
                }
            }
        }.execute();
    }

}
