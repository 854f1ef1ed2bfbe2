package cn.galvivo.bean;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.ormlite.model.User;

/**
 * The members of a collection (post) by role: creator, admins, ordinary members, as PostApi
 * fills them.
 */
public class PostUserCollection {
    private final List<User> creatorList = new ArrayList<>();
    private final List<User> adminList = new ArrayList<>();
    private final List<User> userList = new ArrayList<>();

    public List<User> getCreatorList() {
        return creatorList;
    }

    public List<User> getAdminList() {
        return adminList;
    }

    public List<User> getUserList() {
        return userList;
    }
}
