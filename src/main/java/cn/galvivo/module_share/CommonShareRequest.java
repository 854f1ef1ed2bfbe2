package cn.galvivo.module_share;

/**
 * Request for the list of share platforms and actions.
 */
public class CommonShareRequest {

    public String id;//分享作品/分身的id
    public String kind;//分享种类
    public String place;//分享位置

    /**
     * The preference key the last share list for this kind and place is kept under, shown at once
     * the next time the sheet opens for them.
     */
    public String getCacheKey() {
        return "common_share_" + kind + "_" + place;
    }
}
