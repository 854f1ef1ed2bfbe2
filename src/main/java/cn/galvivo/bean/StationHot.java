package cn.galvivo.bean;

import java.util.List;

import cn.galvivo.modules.main.model.bean.HotItem;

/**
 * A page of the station's hot list (GET /v8/station/hots) as the live hall reads it.
 */
public class StationHot {
    public String q_text;
    public List<HotItem> hot_items;
    public List<DigestBanner> banner;
    public StationHostButtonList button_list;
    public String dm_scene_id;
    public String dm_trace_id;

    public List<HotItem> getHotItems() {
        return hot_items;
    }

    public List<DigestBanner> getBanner() {
        return banner;
    }
}
