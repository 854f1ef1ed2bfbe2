package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * Request body of a blacklist edit (POST /user/relationship_blacklist/edit): the users and whether
 * they are added ("add") or taken off.
 */
public class BlackListEdit {
    public List<String> user_ids;
    public String kind;
    /** The live room the user is blacklisted from (the room user card). */
    public String room_id;
}
