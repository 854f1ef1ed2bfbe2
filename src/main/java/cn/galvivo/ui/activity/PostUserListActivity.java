package cn.galvivo.ui.activity;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.bean.PostUserCollection;
import cn.galvivo.net.PostApi;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.User;

/**
 * A post bar's members ("postBar"): its creator and managers first, then the members, a page at a
 * time (net.PostApi.getPostMembers). No file holds this screen; written from
 * PostDetailAbstractActivity, which opens it from the menu's 成员 and the header's member count.
 */
public class PostUserListActivity extends UserListActivity {

    @Override
    protected void setupFollowMode() {
        followMode = false;
        title = "位成员";
    }

    @Override
    protected List<User> loadUsers(Object seq) {
        PostBar post = (PostBar) getIntent().getSerializableExtra("postBar");
        PostUserCollection collection = PostApi.getPostMembers(post.getIdInServer(), seq == null ? null : seq.toString(), 20);
        List<User> users = new ArrayList<>();
        if (seq == null) {
            users.addAll(collection.getCreatorList());
            users.addAll(collection.getAdminList());
        }
        users.addAll(collection.getUserList());
        return users;
    }
}
