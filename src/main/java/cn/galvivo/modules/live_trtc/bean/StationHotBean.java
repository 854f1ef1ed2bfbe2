/*
 * Groups a query text with lists of hot items and banners and a button list; unassigned fields
 * stay null, since it has no logic.
 */
package cn.galvivo.modules.live_trtc.bean;

import cn.galvivo.bean.DigestBanner;
import cn.galvivo.bean.StationHostButtonList;

import java.util.List;

/**
 * 站内搜索热点
 */
public class StationHotBean {
    public String q_text;
    public List<LiveHotItemBean> hot_items;
    public List<DigestBanner> banner;
    public StationHostButtonList button_list;
}
