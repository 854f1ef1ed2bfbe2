package cn.galvivo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/** The find page's group section ("hot_groups", "my_groups"): groups and the section's route. */
public class FindGroupBeanV3 extends NewFindBean {

    private List<GroupData> data;
    public Map route;
    /** How many groups the user is in ("my_groups"). */
    public int user_joined_count;

    public List<GroupData> getGroupList() {
        return data;
    }

    public static class GroupData implements java.io.Serializable {
        public String id;
        public String name;
        @SerializedName("logo_url")
        public String logoUrl;
        public String level_icon;
        public int member_count;
        public Map route;
    }
}
