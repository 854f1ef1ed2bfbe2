/*
 * Holds a dialog definition: title, body text, button label, icon, a type string and a route map
 * for the button.
 */
package cn.galvivo.modules.live_trtc.bean;

import java.util.Map;

public class LiveDialogBean {

    /**
     * 弹框标题
     */
    public String title;

    /**
     * 弹框内容
     */
    public String content;

    /**
     * 按钮文案
     */
    public String button;

    /**
     * 图标
     */
    public String icon;

    public String type;   //消息类型

    /**
     * 按钮跳转路由 route
     */
    public java.util.Map<?, ?> route;
}
