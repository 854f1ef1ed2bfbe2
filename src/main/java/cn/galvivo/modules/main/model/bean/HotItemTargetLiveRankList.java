package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * The rank banners of a "live_feed_rank" hot item (its target's "banners"). No file holds it:
 * written from its caller (HotItemAdapter).
 */
public class HotItemTargetLiveRankList {
    public List<HotItemTargetLiveRankListBean> banners;
}
