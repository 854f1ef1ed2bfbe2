/*
 * Lists the preset red packet totals and counts, each paired with a description, plus description
 * lines and a help url.
 */
package cn.galvivo.modules.live_trtc.bean;

import json.JsonUtil;

import java.util.List;

public class LiveRedBagPreBody {

    public List<ItemRedBagMoney> total_list;
    public List<ItemRedBagCount> num_list;

    public List<String> desc_list;

    public String help_url;

    public static class ItemRedBagCount {
        public String desc, num;
    }

    public static class ItemRedBagMoney {
        public String desc, total;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
