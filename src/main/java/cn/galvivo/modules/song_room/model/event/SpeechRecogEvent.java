/*
 * Event whose isBegin flag tells listeners whether speech recognition is starting (true) or not
 * (false).
 */
package cn.galvivo.modules.song_room.model.event;

import cn.galvivo.utils.event.EventBusMessage;

/**
 * 语音识别事件
 */
public class SpeechRecogEvent extends EventBusMessage {

    public boolean isBegin;

    public SpeechRecogEvent(String message, boolean isBegin) {
        super(message);
        this.isBegin = isBegin;
    }
}
