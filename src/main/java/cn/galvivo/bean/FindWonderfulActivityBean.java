package cn.galvivo.bean;

import java.util.List;
import java.util.Map;

/** The find page's "wonderful_activity" section: activities, each a logo and a route. */
public class FindWonderfulActivityBean extends NewFindBean {

    private List<ActivityData> data;

    public List<ActivityData> getWonderfulActivityDataList() {
        return data;
    }

    public static class ActivityData implements java.io.Serializable {
        public String logo_url;
        public Map route;
    }
}
