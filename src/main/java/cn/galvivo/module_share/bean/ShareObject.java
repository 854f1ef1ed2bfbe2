/*
 * Plain data holder for one share request, covering the shared content (title, text, link,
 * images), an optional confirm dialog with its two button texts, mini-program jump details, and
 * ids describing what is shared and from where. Nothing here validates or links the fields;
 * callers read and fill the public fields directly. toString prints every field except
 * routeJSONObject.
 */
package cn.galvivo.module_share.bean;

import java.util.Map;

import org.json.JSONObject;

public class ShareObject {

    /**
     * The two accepted values of share_type; share_type starts as SHATE_TYPE_NORMAL, so an object
     * that is never set reports "normal".
     */
    public static final String SHATE_TYPE_NORMAL = "normal";
    public static final String SHATE_TYPE_IMAGE = "image";

    public String title;
    public String desc;
    public String url;
    public String logo_url;

    //shareType 为 normal 或者 image
    public String share_type = SHATE_TYPE_NORMAL;
    //是是否展示dialog提示框
    public boolean show_dialog;
    //dialog 标题
    public String dialog_title;
    //dialog 左边 text
    public String dialog_left_text;
    //dialog 右边 text
    public String dialog_right_text;
    //打开此页面所需要的参数
    public Map route;
    //错误提示文案，如个人分享达到上限
    public String error_msg;
    //是否需要绑定手机号
    public boolean need_bind_phone;
    //分享到好友到路径
    public String mini_path;
    //跳转渠道类型
    public int channel;
    //跳转渠道类型为第三方的小程序信息
    public String mpid;
    //小程序页面路径入参
    public String mp_page_path;
    //小程序图标
    public String mp_logo_url;
    //页面类型
    public String page_type;

    public String id;
    public String kind;
    public String place;
    public String type;
    public String picture_url;

    /**
     * Kept apart from the route Map; nothing in this class keeps the two in sync, so a caller that
     * sets one must set the other if both are read.
     */
    public JSONObject routeJSONObject;

    @Override
    public String toString() {
        // Although channel is an int, it is printed in quotes like the string fields, for example
        // channel='3'.
        return "ShareObject{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", url='" + url + '\'' +
                ", logo_url='" + logo_url + '\'' +
                ", share_type='" + share_type + '\'' +
                ", show_dialog=" + show_dialog +
                ", dialog_title='" + dialog_title + '\'' +
                ", dialog_left_text='" + dialog_left_text + '\'' +
                ", dialog_right_text='" + dialog_right_text + '\'' +
                ", route=" + route +
                ", error_msg='" + error_msg + '\'' +
                ", need_bind_phone=" + need_bind_phone +
                ", mini_path='" + mini_path + '\'' +
                ", channel='" + channel + '\'' +
                ", mpid='" + mpid + '\'' +
                ", mp_page_path='" + mp_page_path + '\'' +
                ", mp_logo_url='" + mp_logo_url + '\'' +
                ", page_type='" + page_type + '\'' +
                ", id='" + id + '\'' +
                ", kind='" + kind + '\'' +
                ", place='" + place + '\'' +
                ", type='" + type + '\'' +
                ", picture_url='" + picture_url + '\'' +
                '}';
    }
}
