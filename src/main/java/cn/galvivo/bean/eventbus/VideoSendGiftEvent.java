package cn.galvivo.bean.eventbus;

import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;

/** Posted when a gift was sent to a work: which gift and how many, for the page to show it. */
public class VideoSendGiftEvent {
    public String msg;
    public VideoSendGiftDialog.VideoGiftItem videoGiftItem;
    public int num;
    public int itemId;

    public VideoSendGiftEvent(String msg) {
        this.msg = msg;
    }
}
