package cn.galvivo.modules.im.model.bean;

import java.util.List;
import java.util.Map;

/**
 * A page of the works recommended in a group (GET /v2/group/{group_id}/zone/recommend,
 * GroupWorkRecommendFragment), grouped by day.
 */
public class GroupWorkRecommendList {
    public int item_count;
    public List<WorkRecommendTimeBean> recommend;

    /** The works recommended on one day. */
    public static class WorkRecommendTimeBean {
        public String created_at;
        public List<WorkRecommend> items;
    }

    /** One row: a work, or (target_type "time_text") the day header. */
    public static class WorkRecommend {
        public String target_type;
        public String show_create_time;
        public GroupWorkList.User user;
        public String time;
        public String logo_url;
        public String tag_url_right;
        public String desc;
        public String play_count;
        public Map<?, ?> route;
    }
}
