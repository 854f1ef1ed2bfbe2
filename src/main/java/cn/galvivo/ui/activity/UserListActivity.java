package cn.galvivo.ui.activity;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.bean.UserListPage;
import cn.galvivo.modules.main.model.bean.UserListItem;
import cn.galvivo.ormlite.model.User;

/**
 * The older screens' user list: the subclass loads a page of users after a seq (loadUsers, off the
 * main thread; null seq: the first page, null result: loading failed), shown as
 * NewUserListActivity shows its rows (a row opens the user's page). The next page starts after the
 * last user's seq.
 */
public abstract class UserListActivity extends NewUserListActivity {

    protected abstract List<User> loadUsers(Object seq);

    @Override
    protected UserListPage loadPage(Object offset) {
        List<User> users = loadUsers(offset);
        if (users == null) {
            return null;
        }
        UserListPage page = new UserListPage();
        page.users = new ArrayList<>();
        for (User user : users) {
            UserListItem item = new UserListItem();
            item.id = String.valueOf(user.getIdInServer());
            item.icon_url = user.getIcon();
            item.name = user.getName();
            item.seq = user.getSeq();
            page.users.add(item);
        }
        page.total = page.users.size();
        page.nextOffset = users.isEmpty() ? null : users.get(users.size() - 1).getSeq();
        return page;
    }
}
