/*
 * Reuses the user list screen in follow mode with a fixed title and loads the users for userId in
 * pages of 20.
 */
package cn.galvivo.ui.activity;

import cn.galvivo.bean.UserListPage;
import cn.galvivo.handler.LoginChecker;

/**
 * 微作喜欢者列表
 */

public class SlideLikerActivity extends NewUserListActivity {

    @Override
    protected void setupFollowMode() {
        super.setupFollowMode();
        followMode = true;
        title = "位关注";
    }

    @Override
    protected UserListPage loadPage(Object offset) {
        return LoginChecker.fetchUserList(userId, offset, 20);
    }
}
