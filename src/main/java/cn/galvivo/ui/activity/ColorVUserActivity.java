/*
 * Reuses the user list screen to show the signed-in user's followings. A tap on a row invites that
 * user, on a worker thread, to the post bar named in the intent, then toasts the outcome.
 */
package cn.galvivo.ui.activity;

import android.os.AsyncTask;
import android.view.View;

import cn.galvivo.bean.UserListPage;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.PostApi;
import cn.galvivo.modules.main.model.bean.UserListItem;
import cn.galvivo.modules.main.ui.adapter.UserFollowListAdapter;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.ToastUtil;

/**
 * Invites friends into a post bar ("postId"): the users the signed-in user follows; a tap invites
 * that user (PostApi.inviteToPost) and says so.
 */
public class ColorVUserActivity extends NewUserListActivity {

    @Override
    protected void setupFollowMode() {
        // Sets the fields the base list reads without calling super, with follow mode off and the
        // current user as the list's owner.
        followMode = false;
        title = "位好友可邀请";
        userId = ServerHandler.getCurrentUserId();
    }

    @Override
    protected UserFollowListAdapter createAdapter() {
        return new UserFollowListAdapter(this, this) {
            @Override
            public void onItemClick(View v, final UserListItem item) {
                // A missing "postId" extra gives 0.
                final int postId = getIntent().getIntExtra("postId", 0);
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // item.id is a string; Integer.valueOf throws NumberFormatException on a
                        // non-numeric id.
                        return PostApi.inviteToPost(postId, Integer.valueOf(item.id));
                    }

                    @Override
                    protected void onPostExecute(Boolean done) {
                        ToastUtil.show(ColorVUserActivity.this, done ? "已邀请" + item.name : "邀请失败");
                    }
                }.execute();
            }
        };
    }

    @Override
    protected UserListPage loadPage(Object offset) {
        // Loads pages of 20 followings from the offset the base list passes in.
        return LoginChecker.fetchFollowings(userId, offset, 20);
    }
}
