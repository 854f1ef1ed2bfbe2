package cn.galvivo.ui.activity.hanlder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.galvivo.R;
import cn.galvivo.bean.IntentRouter;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.net.PostApi;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.util.ToastUtil;

/**
 * Opens and loads collections (posts). No file holds this class; written with the members the
 * built callers use. A collection's screen is the first-commit
 * cn.galvivo.ui.activity.PostDetailVideoActivity (still in src/pending), opened by name with the
 * "post" extra it reads, holding the collection's server id.
 */
public class PostActionHelper {
    private final Context context;

    public PostActionHelper(Context context) {
        this.context = context;
    }

    /** admin: open the collection's admin view; the built callers pass false. */
    public void openPost(Integer postId, boolean admin, boolean useRouter) {
        PostBar post = new PostBar();
        post.setIdInServer(postId);
        Intent intent = new Intent().setClassName(context, "cn.galvivo.ui.activity.PostDetailVideoActivity");
        intent.putExtra("post", post);
        intent.putExtra("admin", admin);
        if (useRouter)
            IntentRouter.route(context, intent);
        else
            context.startActivity(intent);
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
