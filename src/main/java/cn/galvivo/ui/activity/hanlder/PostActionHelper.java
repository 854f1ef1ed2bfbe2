package cn.galvivo.ui.activity.hanlder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.galvivo.R;
import cn.galvivo.bean.IntentRouter;
import cn.galvivo.bean.ResponseResult;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.net.PostApi;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.util.ToastUtil;

/**
 * Opens and loads collections (posts). A collection's screen is the
 * cn.galvivo.ui.activity.PostDetailVideoActivity, opened by name with the "post" extra it reads,
 * the collection as the server gives it.
 */
public class PostActionHelper {
    private final Context context;

    public PostActionHelper(Context context) {
        this.context = context;
    }

    /** The older message list's (ui.activity.hanlder.MessageAdapter) forms: the bar, or its admin view. */
    public void openPost(Integer postId) {
        openPost(postId, false, false);
    }

    public void openPostAdmin(Integer postId) {
        openPost(postId, true, false);
    }

    /**
     * admin: open the collection's admin view; the callers pass false. The screen shows the
     * bar it is handed (its header binds it before its own load), so the bar is loaded first
     * (cn.galvivo.handler.PostApi.getPost), as PostBarOpener does; when it can't
     * be had the server's message (or 加载失败) is shown and nothing opens.
     */
    public void openPost(final Integer postId, final boolean admin, final boolean useRouter) {
        new AsyncTask<Void, Void, ResponseResult>() {
            @Override
            protected ResponseResult doInBackground(Void... params) {
                return cn.galvivo.handler.PostApi.getPost(postId, false);
            }

            @Override
            protected void onPostExecute(ResponseResult result) {
                if (!result.isSuccess() || !(result.getData() instanceof PostBar)) {
                    String message = result.getMessage();
                    ToastUtil.show(context, message != null && !message.isEmpty() ? message : context.getString(R.string.main_load_failed));
                    return;
                }
                Intent intent = new Intent().setClassName(context, "cn.galvivo.ui.activity.PostDetailVideoActivity");
                intent.putExtra("post", (PostBar) result.getData());
                intent.putExtra("admin", admin);
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the collection from the server (PostApi.getPostInfo) and hands it to callback.onResult;
     * when it can't be had the user is told and nothing is handed on.
     */
    public void loadPost(final Integer postId, final ActionCallback callback) {
        new AsyncTask<String, String, PostBar>() {
            @Override
            protected PostBar doInBackground(String... params) {
                return PostApi.getPostInfo(postId);
            }

            @Override
            protected void onPostExecute(PostBar post) {
                if (post != null)
                    callback.onResult(post);
                else
                    ToastUtil.show(context, context.getString(R.string.main_load_failed));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
