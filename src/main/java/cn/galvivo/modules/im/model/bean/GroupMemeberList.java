package cn.galvivo.modules.im.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a group's members (GET /v2/group/{group_id}/members), with how many admins the group
 * has and may have.
 */
public class GroupMemeberList implements Serializable {
    public List<Member> members;
    public int admin_limit;
    public int admin_count;
    /** The words shown instead of the admin page when no more admins may be added (GroupAdminRecallActivity). */
    public String toast;

    public static class Member implements Serializable, cn.galvivo.bean.FollowAble {
        public String id;
        public String name;
        public String logo_url;
        public String pendant_url;
        public int vip;
        public String gender;
        public String summary;
        /** The member's role in the group (as a number: 300, 400 ...). */
        public String role;
        public int follow_state;
        public UserTag user_tag;
        /** Picked in a multi-select list (the admin picker). */
        public boolean ifSelect;
        /** Ticked in the member list's select mode. */
        public boolean isSelect;
        /** The group's kind (2 a class group, whose teacher role is "300"). */
        public int kind;
        /** Minutes the member is still silenced for (0: may speak). */
        public int shutup_min;
        /** Where a tap on the member's avatar leads (a jump route). */
        public java.util.Map<String, Object> route;
        // Set on the staff page (GroupManagerSettingListActivity), not sent by the server
        /** The row that heads the admins' section, and the one that heads the members'. */
        public boolean showAdmin;
        public boolean showMember;
        /** Whether one more admin may be set (false when the group's admin slots are full). */
        public boolean canSetting;

        @Override
        public Integer getUserId() {
            return id == null ? null : Integer.valueOf(id);
        }

        @Override
        public Integer getFollowState() {
            return follow_state;
        }

        @Override
        public void setFollowState(Integer followState) {
            follow_state = followState == null ? 0 : followState;
        }
    }

    /** The coloured tag shown by a member's name. */
    public static class UserTag implements Serializable {
        private String text;
        private String text_color;
        private String background_color;

        public String getText() {
            return text;
        }

        public String getText_color() {
            return text_color;
        }

        public String getBackground_color() {
            return background_color;
        }
    }
}
