package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * A page of the interest groups (GET /v1/group/interest), read by InterestGroupFragment.
 */
public class InterestGroup {
    public List<Group> groups;
}
