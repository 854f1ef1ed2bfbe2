/*
 * Carries a system message for the room: its id, entrance background, font, animation or image, a
 * flag, and a list of LiveSystemMsgBeanItem entries. KIND_TEXT and KIND_IMAGE are the two kind
 * strings declared with it.
 */
package cn.galvivo.modules.live_trtc.bean;

import json.JsonUtil;

import java.util.List;

public class LiveSystemMsgBean {

    public static final String KIND_TEXT = "text";
    public static final String KIND_IMAGE = "img";

    //消息id
    public String receiveId;
    //进入直播间背景图
    public String comeInBg;
    //进入直播间字体
    public String comeInfont;
    //进入直播间的svga动效或图片
    public String userComeBgSvgaOrImg;
    public String flag;

    public List<LiveSystemMsgBeanItem> list;

    public boolean isRefresh = false;

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
