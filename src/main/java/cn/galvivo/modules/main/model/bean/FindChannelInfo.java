package cn.galvivo.modules.main.model.bean;

import java.util.List;
import java.util.Map;

/** A find channel's activities (FindChannelActivityAdapter): each card's picture, tag, title, text, count and route. */
public class FindChannelInfo implements java.io.Serializable {
    public List<ObItem> obs;

    public static class ObItem implements java.io.Serializable {
        public String logo_url;
        public String tag_url;
        public String title;
        public String desc;
        public String count;
        public Map route;
    }
}
