package cn.galvivo.ui.activity.hanlder;

import android.content.Context;
import android.content.Intent;

import cn.galvivo.bean.IntentRouter;
import cn.galvivo.ormlite.model.PostBar;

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
}
