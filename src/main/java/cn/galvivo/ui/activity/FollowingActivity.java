package cn.galvivo.ui.activity;

import cn.galvivo.R;
import cn.galvivo.bean.UserListPage;
import cn.galvivo.handler.LoginChecker;

/**
 * The users a user follows ("byUserId"; 关注), each with the follow button. Opened by the profile
 * tab's followings count and the "followings" jump. The user list is its base
 * NewUserListActivity's, as for SlideLikerActivity.
 */
public class FollowingActivity extends NewUserListActivity {

    @Override
    protected void setupFollowMode() {
        super.setupFollowMode();
        followMode = true;
        title = getString(R.string.user_list_followings_title);
    }

    @Override
    protected UserListPage loadPage(Object offset) {
        return LoginChecker.fetchFollowings(userId, offset, 20);
    }
}
