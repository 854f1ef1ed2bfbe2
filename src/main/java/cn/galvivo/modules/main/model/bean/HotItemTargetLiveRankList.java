package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * The rank banners of a "live_feed_rank" hot item (its target's "banners").
 */
public class HotItemTargetLiveRankList {
    public List<HotItemTargetLiveRankListBean> banners;
}
