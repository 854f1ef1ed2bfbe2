package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * A page of a user's groups (GET /v2/group/{user_id}/groups).
 */
public class GroupList {
    public List<Group> group;
}
