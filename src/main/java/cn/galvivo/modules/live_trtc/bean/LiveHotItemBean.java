/*
 * Describes one hot-list entry with display urls, a route map, a search word q and a nested
 * target. HotItemsBean repeats many of the same keys for that target. Its own target uses
 * NewLiveBean's TargetBean type, and user links a User record.
 */
package cn.galvivo.modules.live_trtc.bean;

import cn.galvivo.modules.main.model.bean.NewLiveBean;
import cn.galvivo.ormlite.model.User;

import java.util.Map;

public class LiveHotItemBean {

    public String dm_item_id;
    public String target_type;
    public int live_type;

    public String cert_icon_url;

    /**
     * seq is a String here but an int in HotItemsBean, so comparing order across the two levels
     * needs a conversion.
     */
    public String seq;              //项目顺位

    public String logo_url;         //图标地址

    public String reward_logo_url;  //图标地址

    public String reward_logo_svga_url;  //图标地址

    public String tagImageUrl;
    public String tag_icon_url;
    public Map<?, ?> route;
    public LiveHotItemBean.HotItemsBean target;
    public String q;// 运营提供搜索词

    public static class HotItemsBean {
        public String id;
        public int priority;
        public String tag_icon_url;
        public Map<?, ?> route;
        public String desc_image_url;
        public int desc_text;
        public int seq;             //项目顺位
        public String title;
        public NewLiveBean.HotItemsBean.TargetBean target;
        public String info;
        public String info_color;
        public String target_type;
        public String dm_item_id;
        public String cert_icon_url;
        public User user;

        public String logo_url;         //图标地址
        public String q;                // 运营提供搜索词
    }

}
