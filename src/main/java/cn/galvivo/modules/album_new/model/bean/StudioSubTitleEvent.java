/*
 * An event subclass of NewMessageEvent that adds an optional subTitle string. Both constructors
 * pass businessPresenter to the superclass, and the second one also stores the subtitle.
 */
package cn.galvivo.modules.album_new.model.bean;

import cn.galvivo.bean.eventbus.NewMessageEvent;

public class StudioSubTitleEvent extends NewMessageEvent {
    public String subTitle;
    /**
     * Leaves subTitle null, so receivers must handle a missing subtitle.
     */
    public StudioSubTitleEvent(String businessPresenter) {
        super(businessPresenter);
    }

    public StudioSubTitleEvent(String businessPresenter, String subTitle) {
        super(businessPresenter);
        this.subTitle = subTitle;
    }
}
