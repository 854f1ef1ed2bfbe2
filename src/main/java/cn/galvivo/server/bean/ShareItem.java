package cn.galvivo.server.bean;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * One share target of a share sheet: its label, icon, the app's platform code ("1" WeChat
 * friends, "2" WeChat Moments, "4" Weibo, "6" QQ, "7" Qzone) and, for the platforms the Umeng
 * share SDK served, its SHARE_MEDIA.
 */
public class ShareItem {
    public final String name;
    public final int icon;
    public final String code;
    public final SHARE_MEDIA media;

    public ShareItem(String name, int icon, String code) {
        this(name, icon, code, null);
    }

    public ShareItem(String name, int icon, String code, SHARE_MEDIA media) {
        this.name = name;
        this.icon = icon;
        this.code = code;
        this.media = media;
    }
}
