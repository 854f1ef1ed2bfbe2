package cn.galvivo.bean;

import java.util.List;

/**
 * The buttons the station's hot page shows under its banner. No file holds it: written from its
 * callers (StationHotBean's button_list, DigestLiveBannerViewV536).
 */
public class StationHostButtonList {
    public List<StationHostButtonListBean> buttons;
}
