package cn.galvivo.ui.activity;

import java.util.List;

import cn.galvivo.handler.PostApi;
import cn.galvivo.ormlite.model.User;

/**
 * The members who signed in to a post bar today ("post_id"), opened from the bar's 已签到 line.
 */
public class SignedMembersActivity extends UserListActivity {

    @Override
    protected void setupFollowMode() {
        followMode = false;
        title = "人已签到";
    }

    @Override
    protected List<User> loadUsers(Object seq) {
        return PostApi.getSignedMembers(getIntent().getIntExtra("post_id", 0), seq, 20);
    }
}
