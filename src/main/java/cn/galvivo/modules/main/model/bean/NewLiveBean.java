package cn.galvivo.modules.main.model.bean;

/**
 * The live channel page's answer (NewLiveFragment, NewSubLiveFragment's "param"): the type of the
 * rooms listed, the rooms (hot_items) and the page's tabs (live_tabs); also a live hot item's target.
 */
public class NewLiveBean implements cn.galvivo.bean.BaseBean {
    public String type;
    public java.util.List<HotItemsBean> hot_items;
    public java.util.List<LiveTabsBean> live_tabs;

    /** One of the live channel page's tabs: its title and the type of rooms it lists. */
    public static class LiveTabsBean {
        public String title;
        public String type;
    }

    /** A room of the live channel page: its place in the list, cover, the route a tap follows, and its target. */
    public static class HotItemsBean {
        public int seq;
        public String logo_url;
        public java.util.Map<?, ?> route;
        public TargetBean target;

        public static class TargetBean {
            /** The room's title, how many watch it, and its host. */
            public String title;
            public String info;
            public cn.galvivo.ormlite.model.User user;

            /** One of the live page's banners (NewLiveBannerAdapter): its picture and the route a tap follows. */
            public static class DataBeanXX {
                public String logo_url;
                public org.json.JSONObject route;

                public String getLogo_url() {
                    return logo_url;
                }

                public org.json.JSONObject getRoute() {
                    return route;
                }
            }

            /** One of the icons a live item shows beside its title (NewLiveItemTagsAdapter). */
            public static class TagIconsBean {
                public String tag_icon;
                /** The icon's size in dp; 0 keeps the layout's size. */
                public int tag_icon_width;
                public int tag_icon_height;

                public String getTag_icon() {
                    return tag_icon;
                }

                public int getTag_icon_width() {
                    return tag_icon_width;
                }

                public int getTag_icon_height() {
                    return tag_icon_height;
                }
            }
        }
    }
}
