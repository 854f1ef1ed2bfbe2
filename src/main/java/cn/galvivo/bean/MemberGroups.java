package cn.galvivo.bean;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.ormlite.model.User;

/**
 * A post bar's members by role, as PostMemberFragment lists them: its creator (moderators), its
 * managers and its ordinary members.
 */
public class MemberGroups {
    private final List<User> moderators = new ArrayList<>();
    private final List<User> managers = new ArrayList<>();
    private final List<User> ordinaryMembers = new ArrayList<>();

    public MemberGroups(PostUserCollection collection) {
        moderators.addAll(collection.getCreatorList());
        managers.addAll(collection.getAdminList());
        ordinaryMembers.addAll(collection.getUserList());
    }

    public List<User> getModerators() {
        return moderators;
    }

    public List<User> getManagers() {
        return managers;
    }

    public List<User> getOrdinaryMembers() {
        return ordinaryMembers;
    }
}
