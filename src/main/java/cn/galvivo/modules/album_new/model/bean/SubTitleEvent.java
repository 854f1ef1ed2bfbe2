/*
 * A NewMessageEvent that can carry a subTitle string. The one-argument constructor leaves it null,
 * and the two-argument constructor sets it.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class SubTitleEvent extends NewMessageEvent {
    public String subTitle;
    public SubTitleEvent(String businessPresenter) {
        super(businessPresenter);
    }

    public SubTitleEvent(String businessPresenter, String subTitle) {
        super(businessPresenter);
        this.subTitle = subTitle;
    }
}
