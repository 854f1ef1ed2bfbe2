/*
 * Share event whose constructor stores the share type as msg, together with the pause count and
 * the channel.
 */
package cn.galvivo.module_share;

public class ShareEvent {
    //页面在onPause生命周期调用到的计数
    public int onPauseCount;
    //分享事件的渠道，例如微信，qq等 英文标识
    public String channel;
    public String msg;

    public ShareEvent(String shareType, int onPauseCount, String channel) {
        this.msg = shareType;
        this.onPauseCount = onPauseCount;
        this.channel = channel;
    }
}
