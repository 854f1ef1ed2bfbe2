/*
 * Event bus message type that carries only a string; its getter and setter pass straight through
 * to the base message class.
 */
package cn.galvivo.modules.topic.event;

import cn.galvivo.utils.event.EventBusMessage;

/**
 * 话题内容删除时发送的事件
 */
public class TopicContentDeleteEvent extends EventBusMessage {
    public TopicContentDeleteEvent(String msg) {
        super(msg);
    }

    @Override
    public String getMsg() {
        return super.getMsg();
    }

    @Override
    public void setMsg(String msg) {
        super.setMsg(msg);
    }
}
