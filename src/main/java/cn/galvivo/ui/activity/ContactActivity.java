package cn.galvivo.ui.activity;

import android.content.Intent;
import android.view.View;

import cn.galvivo.R;
import cn.galvivo.bean.UserListPage;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.modules.main.model.bean.UserListItem;
import cn.galvivo.modules.main.ui.adapter.UserFollowListAdapter;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.hanlder.ActivityHelper;

/**
 * Picks one of the users one follows ("byUserId"), titled by the opener's "topTitle": the message
 * screen's 发起聊天 opens the chat with the one picked; with "forward" the pick goes back to the opener
 * as "identify", the user's IM account (the chat's forward).
 */
public class ContactActivity extends NewUserListActivity {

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

    @Override
    protected UserFollowListAdapter createAdapter() {
        return new UserFollowListAdapter(this, this) {
            @Override
            public void onItemClick(View v, UserListItem item) {
                int id = Integer.parseInt(item.id);
                if (getIntent().getBooleanExtra("forward", false)) {
                    setResult(RESULT_OK, new Intent().putExtra("identify", ActivityHelper.getChatId(id)));
                } else {
                    User user = new User();
                    user.setIdInServer(id);
                    user.setName(item.name);
                    user.setIcon(item.icon_url);
                    new ActivityHelper(ContactActivity.this).openChat(user, false);
                }
                finish();
            }
        };
    }
}
