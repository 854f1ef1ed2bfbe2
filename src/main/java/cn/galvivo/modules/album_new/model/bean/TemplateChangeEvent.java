/*
 * A NewMessageEvent that adds no data of its own. Receivers act on the event type and the
 * businessPresenter string passed to the superclass.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class TemplateChangeEvent extends NewMessageEvent {
    public TemplateChangeEvent(String businessPresenter) {
        super(businessPresenter);
    }
}
