/*
 * Carries a description string and a list of DiamondOpenItem records, each with a user, kind,
 * time, gain and luck text.
 */
package cn.galvivo.modules.live_trtc.bean;

import cn.galvivo.modules.im.model.bean.SimpleUser;

import json.JsonUtil;

import java.util.List;

public class LiveDiamondDetailResponse {

    public String gain_desc_live;

    public List<DiamondOpenItem> ug_list;

    /**
     * DiamondOpenItem is an inner class, not a static one. Creating one in code needs an enclosing
     * response instance, as in outer.new DiamondOpenItem().
     */
    public class DiamondOpenItem {
        /**
         * 上榜用户
         */
        public SimpleUser user;

        public String kind;
        public String kind_url;

        /**
         * 时间
         */
        public String time;

        public String gain;

        public String lucky_desc;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
