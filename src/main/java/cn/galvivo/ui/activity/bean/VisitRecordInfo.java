package cn.galvivo.ui.activity.bean;

import java.util.List;
import java.util.Map;

import cn.galvivo.ormlite.model.User;

/**
 * The visitors of the signed-in user's page (GET /v3/user/visitor), as VisitorActivity reads them:
 * the counts, the visits grouped by date, and the VIP card's users and route.
 */
public class VisitRecordInfo {
    public int today_visitor_count;
    public int total_visitor_count;
    public int buy_vip;
    public Map<?, ?> route;
    public List<SimpleRecord> visitor_group;
    public List<User> visitor_list;

    /** One day's visitors. */
    public static class SimpleRecord {
        public String visit_date;
        public int count;
        public List<SimpleUserInfo> users;
    }

    /** One visitor on one day. */
    public static class SimpleUserInfo {
        public UserInfo user;
        public String visit_date;
        public String visit_time;
        public int visit_count;
        public int on_duty;
        public Map<?, ?> live_route;
        public int video_count;
        public int topic_content_count;
    }

    public static class UserInfo {
        public int user_id;
        public String user_name;
        public String icon_url;
        public String pendant_url;
        public String gender;
        public String location;
    }
}
