package cn.galvivo.modules.main.model.bean;

import java.util.Date;
import java.util.List;

import cn.galvivo.modules.im.model.bean.SimpleUser;

/**
 * A page of the help wall (GET /postbar/post/list): its posts and the address of the asker's own
 * posts page. No file holds this bean: written from HelpListActivity.
 */
public class HelpListItemBean {
    public List<HelpItemBean> list;
    public String my_post_url;

    /** One help post as the list shows it; dateTime caches the parsed time. */
    public static class HelpItemBean {
        public String id;
        public String seq;
        public SimpleUser user;
        public HelpItemWhere wherefrom;
        public String tag_url;
        public String title;
        public String pre_image_url;
        public String pv_count;
        public String replie_count;
        public String time;
        public Date dateTime;
    }

    /** Where a post was asked from: a short text, a name, and the route a tap on them opens. */
    public static class HelpItemWhere {
        public String desc;
        public String name;
        public java.util.Map<String, Object> route;
    }
}
