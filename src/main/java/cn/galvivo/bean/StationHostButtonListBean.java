package cn.galvivo.bean;

import java.util.Map;

/**
 * One button under the live hall's banner. No file holds it: written from its caller
 * (DigestLiveBannerViewV536: its icon or animation, label, kind and the jump it opens).
 */
public class StationHostButtonListBean {
    public String icon_url;
    public String svga_url;
    public String label;
    public String type;
    public Map<?, ?> route;
}
