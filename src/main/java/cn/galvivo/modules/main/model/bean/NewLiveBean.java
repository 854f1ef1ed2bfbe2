package cn.galvivo.modules.main.model.bean;

/**
 * The live page's item: a hot item's target. No file holds it: written from its callers (the live
 * hot item bean names NewLiveBean.HotItemsBean.TargetBean as the type of its target's target),
 * with only what the build reads.
 */
public class NewLiveBean {

    public static class HotItemsBean {

        public static class TargetBean {

            /** (r5 home5) One of the live page's banners (NewLiveBannerAdapter): its picture and the route a tap follows. */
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
