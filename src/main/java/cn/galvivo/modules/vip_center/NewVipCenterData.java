/*
 * Holds the VIP center response that NewVipCenterActivity stores and draws. user drives the header
 * and the vip-value branch, each entry in tabs becomes one NewVipCenterFragment, and banners go to
 * the banner pager. The route maps are handed to UnifyJumpHandler on clicks, and the nested
 * classes describe tab content down to single privileges and price entries.
 */
package cn.galvivo.modules.vip_center;

import cn.galvivo.modules.main.model.bean.MainHot3Bean;

import java.util.List;
import java.util.Map;

public class NewVipCenterData {
    /**
     * The activity treats a response without a user as a failed load.
     */
    public User user;
    /**
     * Passed unchanged to VipOrderActivity on every purchase click.
     */
    public int buy_vip;
    public int default_tab;
    public String vip_text;
    public String card_url;
    public String icon_url;
    public String help_url;
    public String tip_text;
    /**
     * The activity reads these fields directly by name, including this spelling.
     */
    public String annouce_text;
    public List<VipTabs> tabs;
    public List<MainHot3Bean.ItemsBean.TargetBean.BannerDataBean> banners;
    public VipPriceInfoBean vip_price_info;
    /**
     * Route maps passed as they are to UnifyJumpHandler for the avatar and expire-help clicks.
     */
    public Map<?, ?> icon_route;
    public Map<?, ?> expire_help_route;
    public int vip_status;
    public String expire_help_text;

    @Override
    public String toString() {
        // This prints a null user as "null". It also leaves out the banner, price, route and status
        // fields.
        return "NewVipCenterData{" +
                "user=" + user +
                ", buy_vip=" + buy_vip +
                ", default_tab=" + default_tab +
                ", vip_text='" + vip_text + '\'' +
                ", card_url='" + card_url + '\'' +
                ", icon_url='" + icon_url + '\'' +
                ", help_url='" + help_url + '\'' +
                ", tip_text='" + tip_text + '\'' +
                ", annouce_text='" + annouce_text + '\'' +
                ", tabs=" + tabs +
                '}';
    }

    public static class User {
        public int id;
        public String icon;
        public String icon_url;
        public String pendant_path;
        public String pendant_url;
        public String name;
        /**
         * The activity shows the activate button for zero or below, and 3 selects the renew
         * wording and the expired badge.
         */
        public int vip;

        @Override
        public String toString() {
            // Leaves out the url and pendant fields.
            return "User{" +
                    "id=" + id +
                    ", icon='" + icon + '\'' +
                    ", name='" + name + '\'' +
                    ", vip=" + vip +
                    '}';
        }
    }

    public static class VipTabs {
        public String title;
        /**
         * Each VipList is a titled group of privileges handed to the fragment's adapter.
         */
        public List<VipList> list;
    }

    public static class VipList {
        public String title;
        public List<Privilege> privileges;
    }

    public static class Privilege {
        public String tag_url;
        public String icon_url;
        public String desc;
        public Map route;
    }

    public static class VipPriceInfoBean {
        public static class Discount {
            public int now_price;
            public int price;
            public float discount;
            public String discount_str;
            public String month;
            public int good_id;
        }

        public List<Discount> discount_list;
    }
}
