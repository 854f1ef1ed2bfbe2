package cn.galvivo.bean;

import java.util.List;

/**
 * The buttons the station's hot page shows under its banner.
 */
public class StationHostButtonList {
    public List<StationHostButtonListBean> buttons;
}
