/*
 * Builds a card for one post bar in code and runs one membership action from its button. onCreate
 * reads the PostBar extra and adds the icon, name, info, member count and one button whose
 * operation depends on the follow state and rank. The button checks login, and then act calls the
 * matching PostApi method off the main thread. On success, act reports the operation to the caller
 * and closes the screen.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.ServerResponse;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.net.PostApi;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

/**
 * A post bar's card ("post"): its icon, name, introduction and member count, with 加入 for one not in
 * it, 退出 for a member and 解散 for its creator (rank "30"). A done action answers RESULT_OK with
 * "operation" follow, unfollow or delete, as PostDetailAbstractActivity reads it.
 */
public class PostCardActivity extends BaseActivity {
    /**
     * The post bar from the "post" extra. onCreate needs it to be present, and act reads its
     * server id.
     */
    private PostBar post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        post = (PostBar) getIntent().getSerializableExtra("post");
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(post.getName());
        // The card is added to the top bar's parent, which the cast requires to be a LinearLayout,
        // so the card appears after the bar.
        LinearLayout root = (LinearLayout) ((TopBar) findViewById(R.id.page_top_bar)).getParent();
        int pad = AppUtil.dp2px(16.0F);
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(pad, pad, pad, pad);
        root.addView(card);

        ImageView icon = new ImageView(this);
        card.addView(icon, new LinearLayout.LayoutParams(AppUtil.dp2px(72.0F), AppUtil.dp2px(72.0F)));
        ImageLoader2.displayImage(icon, post.getIconPath(), post.getIconEtag(), R.drawable.default_portrait, false);
        card.addView(text(post.getName(), 18));
        card.addView(text(post.getInfo(), 14));
        // A missing follower count shows as 0, so null gives "0位成员".
        card.addView(text((post.getFollowersCount() == null ? 0 : post.getFollowersCount()) + "位成员", 14));

        // A null followed flag counts as not followed, so that user sees 加入.
        boolean followed = Boolean.TRUE.equals(post.getFollowed());
        if (!followed) {
            card.addView(button("加入", "follow"));
        } else if ("30".equals(post.getRank())) {
            card.addView(button("解散", "delete"));
        } else {
            card.addView(button("退出", "unfollow"));
        }
    }

    /**
     * Makes a centered TextView with 6dp of space above it. The size is in scaled pixels, which is
     * how TextView.setTextSize(float) takes it.
     */
    private TextView text(String value, int size) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, AppUtil.dp2px(6.0F), 0, 0);
        return view;
    }

    /**
     * Builds a text button that runs its operation only when LoginChecker.checkLogin() returns
     * true. Otherwise the tap sends nothing from here.
     */
    private TextView button(String label, final String operation) {
        TextView view = text(label, 16);
        view.setBackgroundColor(0xFFFF6A6A);
        view.setTextColor(0xFFFFFFFF);
        view.setPadding(AppUtil.dp2px(32.0F), AppUtil.dp2px(10.0F), AppUtil.dp2px(32.0F), AppUtil.dp2px(10.0F));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginChecker.checkLogin()) {
                    act(operation);
                }
            }
        });
        return view;
    }

    private void act(final String operation) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Returns null on success, an empty string for a failure with no message, or the
                // server's message. onPostExecute tells these three cases apart.
                Integer id = post.getIdInServer();
                if ("follow".equals(operation)) {
                    return PostApi.followPost(id) ? null : "";
                } else if ("unfollow".equals(operation)) {
                    return PostApi.unfollowPost(id) ? null : "";
                }
                // Any operation other than follow or unfollow dissolves the bar. Only button()
                // supplies operations, and "delete" is the one left over.
                ServerResponse response = PostApi.dissolvePost(id);
                return response.getSuccess() ? null : (response.getMsg() == null ? "" : response.getMsg());
            }

            @Override
            protected void onPostExecute(String failure) {
                if (failure != null) {
                    // An empty failure falls back to the generic load-failed text, while a server
                    // message is shown as is.
                    ToastUtil.show(PostCardActivity.this, failure.isEmpty() ? getString(R.string.main_load_failed) : failure);
                    return;
                }
                // Only success sets a result. On failure the screen stays open, so the user can
                // tap again.
                Intent result = new Intent();
                result.putExtra("operation", operation);
                setResult(RESULT_OK, result);
                finish();
            }
        }.execute();
    }
}
