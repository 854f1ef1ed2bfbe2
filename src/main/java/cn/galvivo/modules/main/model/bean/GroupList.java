package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * A page of a user's groups (GET /v2/group/{user_id}/groups). No file holds it: written from its
 * caller MyGroupClassFragment, with only the member it reads.
 */
public class GroupList {
    public List<Group> group;
}
