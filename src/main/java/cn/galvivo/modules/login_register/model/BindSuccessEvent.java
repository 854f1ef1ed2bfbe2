/*
 * Event object whose only data is the message text handed to NewMessageEvent.
 */
package cn.galvivo.modules.login_register.model;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class BindSuccessEvent extends NewMessageEvent {
    public BindSuccessEvent(String msg) {
        super(msg);
    }
}
