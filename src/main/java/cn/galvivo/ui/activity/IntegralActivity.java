package cn.galvivo.ui.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.galvivo.net.PostApi;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.User;

/**
 * A post bar's points ranking ("post"): the signed-in member first, then the members by the points
 * they brought (net.PostApi.getContributions), one page of 50.
 */
public class IntegralActivity extends UserListActivity {

    @Override
    protected void setupFollowMode() {
        followMode = false;
        title = "位成员的积分";
    }

    @Override
    protected List<User> loadUsers(Object seq) {
        List<User> users = new ArrayList<>();
        if (seq != null) {
            return users;
        }
        PostBar post = (PostBar) getIntent().getSerializableExtra("post");
        Map<String, List<User>> contributions = PostApi.getContributions(post.getIdInServer(), null, 50);
        if (contributions.containsKey("mine")) {
            users.addAll(contributions.get("mine"));
        }
        if (contributions.containsKey("others")) {
            users.addAll(contributions.get("others"));
        }
        return users;
    }
}
