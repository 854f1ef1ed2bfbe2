/*
 * Describes one floating banner message, with its text, timestamp, artwork urls and track
 * position, and can be used wherever a FlyBean is expected.
 */
package cn.galvivo.modules.live_trtc.bean;

import json.JsonUtil;

public class IMFloatMsg implements FlyBean {
    /**
     * room_id is "0" until something assigns it.
     */
    public String room_id = "0";
    public String text;                 //内容
    public long ts;                   //时间
    public boolean same_height;
    public String route;                //H5需要的route参数
    public String bg_img_url;          //背景图片
    public String text_icon_url;        //文案左侧图标
    public String slider_icon_url;      //飘屏图
    public double i;
    public int track_location;
    public LiveSystemMsgBean systemMsgBean;

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
