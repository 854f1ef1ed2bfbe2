/*
 * Describes the gift panel data: diamond and bean balances, three GiftItem lists for gifts, boxes
 * and guardian gifts, and wealth-level display fields. GiftItem carries one gift's costs, free
 * counts, artwork, bubble, naming and grouping settings. GroupConfigItem describes one
 * grouped-sending option that is tied to a gift by id.
 */
package cn.galvivo.modules.live_trtc.bean;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GiftInfos {

    /**
     * 可用钻石数量
     */
    public String diamond_count;

    public String bean_count;

    public int box_ts;

    /**
     * The three lists start empty, so a freshly built instance can be iterated without a null
     * check until something replaces them.
     */
    public List<GiftInfos.GiftItem> gift_list = new ArrayList<>();
    public List<GiftInfos.GiftItem> box_list = new ArrayList<>();
    public List<GiftInfos.GiftItem> guardian_list = new ArrayList<>();

    public String wealth_level_icon;
    public String wealth_level_icon_url;
    public java.util.Map<?, ?> mall_route;
    public String wealth_upgrade_text;
    public float wealth_progress;

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    /**
     * gift_id is a String here but an int in GroupConfigItem, so linking a gift to its group
     * options needs a conversion.
     */
    public static class GiftItem {
        public int bean_cost;
        public int available_free_count;
        public int total_free_count;
        public String kind;
        public String gift_tag;
        public String function_url;
        public String bubble_image;
        public Map<?, ?> bubble_route;
        public String bubble_link_text;
        public String bubble_text;
        public String svga_url;
        public String gift_id;
        public String icon_2;
        public String name;
        public int type;
        public String num;
        public String icon;
        public String box_id;
        public String flag;
        public int price;
        /**
         * 分组送礼
         */
        public int group_send;
        /**
         * 分组设置
         */
        public List<GroupConfigItem> group_config;
        /**
         * 命名
         */
        public String gift_naming;
        /**
         * 是否选择
         */
        public boolean isSelect = false;
        public int weekly_star;

        public String luck_rate_url;
        public String tag_url;
        public String lock_icon;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

    public static class GroupConfigItem {
        /**
         * 分组数量
         */
        public int nums;
        /**
         * 对应礼物id
         */
        public int gift_id;
        public String name;
        public int id;
    }
}
