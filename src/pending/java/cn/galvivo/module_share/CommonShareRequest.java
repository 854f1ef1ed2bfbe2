package cn.galvivo.module_share;

/**
 * Request for the list of share platforms and actions.
 */
public class CommonShareRequest {

    public String id;//分享作品/分身的id
    public String kind;//分享种类
    public String place;//分享位置
}
