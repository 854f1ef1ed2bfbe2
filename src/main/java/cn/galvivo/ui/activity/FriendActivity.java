package cn.galvivo.ui.activity;

import android.view.View;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import cn.galvivo.R;
import cn.galvivo.bean.UserListPage;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.module_share.SelectGroupOrUserPostEvent;
import cn.galvivo.modules.main.model.bean.UserListItem;
import cn.galvivo.modules.main.ui.adapter.UserFollowListAdapter;
import cn.galvivo.net.ServerHandler;

/**
 * Picks the friend to share to (the share sheet's 彩友 channel): the users the signed-in user
 * follows ("byUserId" when the opener names another user). A tapped user goes back to the share
 * sheet as a SelectGroupOrUserPostEvent with that user's id, and the screen closes.
 */
public class FriendActivity extends NewUserListActivity {

    @Override
    protected void setupFollowMode() {
        followMode = false;
        title = getString(R.string.user_list_followings_title);
        if (userId == null || userId == 0) {
            userId = ServerHandler.getCurrentUserId();
        }
    }

    @Override
    protected UserFollowListAdapter createAdapter() {
        return new UserFollowListAdapter(this, this) {
            @Override
            public void onItemClick(View v, UserListItem item) {
                SelectGroupOrUserPostEvent event = new SelectGroupOrUserPostEvent("friend");
                event.userIds = new ArrayList<>();
                event.userIds.add(item.id);
                EventBus.getDefault().post(event);
                finish();
            }
        };
    }

    @Override
    protected UserListPage loadPage(Object offset) {
        return LoginChecker.fetchFollowings(userId, offset, 20);
    }
}
