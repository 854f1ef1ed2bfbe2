package cn.galvivo.ui.activity;

import cn.galvivo.R;
import cn.galvivo.bean.UserListPage;
import cn.galvivo.handler.LoginChecker;

/**
 * The users who follow a user ("byUserId"; 粉丝), each with the follow button. Opened by the profile
 * tab's followers count and the "followers" jump. The user list is its base NewUserListActivity's,
 * as for SlideLikerActivity.
 */
public class FollowerActivity extends NewUserListActivity {

    @Override
    protected void setupFollowMode() {
        super.setupFollowMode();
        followMode = true;
        title = getString(R.string.user_list_followers_title);
    }

    @Override
    protected UserListPage loadPage(Object offset) {
        return LoginChecker.fetchFollowers(userId, offset, 20);
    }
}
