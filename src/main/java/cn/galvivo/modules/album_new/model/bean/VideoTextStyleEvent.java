/*
 * Event-bus message for a video text style change, carrying only its message string.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class VideoTextStyleEvent extends NewMessageEvent {

    public VideoTextStyleEvent(String msg) {
        super(msg);
    }
}
