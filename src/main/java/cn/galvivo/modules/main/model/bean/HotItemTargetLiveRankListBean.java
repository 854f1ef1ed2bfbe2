package cn.galvivo.modules.main.model.bean;

import java.util.List;
import java.util.Map;

/**
 * One rank banner (hour, weekly or PK rank) with its first anchors.
 */
public class HotItemTargetLiveRankListBean {
    public String id;
    /** pk_rank, hour_rank or weekly_rank. */
    public String kind;
    public String bg_image_url;
    public Map<?, ?> route;
    public List<HotItemTargetLiveRankListBeanAnchor> anchors;
}
