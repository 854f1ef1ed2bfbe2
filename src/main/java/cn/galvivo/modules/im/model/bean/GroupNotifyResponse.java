package cn.galvivo.modules.im.model.bean;

import java.util.List;

/**
 * A page of the group notices the user deals with (GET /v1/group/apply_invite_list): applications to
 * join the groups the user manages, and invitations into groups.
 */
public class GroupNotifyResponse {
    public List<GroupNotifyItem> ai_list;

    public static class GroupNotifyItem {
        /** The applicant's (or inviter's) user id. */
        public Integer id;
        public String name;
        public String logo_url;
        public Integer vip;
        /** What happened ("申请加入湖边广场舞"). */
        public String msg;
        /** The words the applicant wrote. */
        public String info;
        public String time;
        /** 1 agreed, 0 not dealt with yet, -1 refused. */
        public int status;
        /** "apply" or "invite". */
        public String msg_type;
        public String group_id;
    }
}
