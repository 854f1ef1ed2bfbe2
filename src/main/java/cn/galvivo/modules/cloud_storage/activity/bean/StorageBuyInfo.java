/*
 * Carries storage purchase data: the current space text with a per-item breakdown, a banner image,
 * a list of goods and VIP fields, all as public fields read directly by callers such as
 * StorageItemView, which shows one SpaceInfo.
 */
package cn.galvivo.modules.cloud_storage.activity.bean;

import java.util.List;

public class StorageBuyInfo {
    public String current_space;
    public List<SpaceInfo> current_space_detail;
    public BannerImage banner_image;
    public List<Good> goods;
    public String vip_space;
    public int vip_buy_button_type;

    /**
     * Button-type codes 0 to 2; vip_buy_button_type and Good.buy_button_type are plain ints, so
     * nothing here limits them to these values.
     */
    public static final int BUTTON_TYPE_BUY = 0;
    public static final int BUTTON_TYPE_UPDATE = 1;
    public static final int BUTTON_TYPE_RESUME = 2;

    /**
     * Buy-type codes 0 and 1, a set separate from the button codes above even though the values
     * overlap.
     */
    public static final int BUY_TYPE_OPEN = 0;
    public static final int BUY_TYPE_RESUME = 1;

    public static class BannerImage{
        public String url;
        public int height;
        public int width;

        @Override
        public String toString() {
            return "BannerImage{" +
                    "url='" + url + '\'' +
                    ", height=" + height +
                    ", width=" + width +
                    '}';
        }
    }

    /**
     * All four fields are display strings; StorageItemView.setData passes icon to ImageLoader and
     * puts the other three into text views.
     */
    public static class SpaceInfo{
        public String icon;
        public String title;
        public String expiration;
        public String space;
    }

    public static class Good{
        public String id;
        public String name;
        public String price;
        public boolean is_recommend;
        public int buy_button_type;
    }

}
