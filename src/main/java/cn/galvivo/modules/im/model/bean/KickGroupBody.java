package cn.galvivo.modules.im.model.bean;

import java.util.List;

/**
 * The members a manager removes from a group (POST /v1/group/kick/{group_id}), and whether they are
 * also kept out (black).
 */
public class KickGroupBody {
    public List<Integer> user_ids;
    public boolean black;
}
