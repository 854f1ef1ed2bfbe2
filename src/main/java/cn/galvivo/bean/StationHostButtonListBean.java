package cn.galvivo.bean;

import java.util.Map;

/**
 * One button under the live hall's banner.
 */
public class StationHostButtonListBean {
    public String icon_url;
    public String svga_url;
    public String label;
    public String type;
    public Map<?, ?> route;
}
