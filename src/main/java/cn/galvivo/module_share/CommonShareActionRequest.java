package cn.galvivo.module_share;

/**
 * Request sent when a recommended share action is clicked.
 */
public class CommonShareActionRequest {
    public String id;//分享作品/分身的id
    public String kind;//分享种类
    public String place;//分享位置
    public String action;//点击了推荐内容的分享位置
}
