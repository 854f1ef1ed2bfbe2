package cn.galvivo.modules.im.model.bean;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.ui.activity.RedBagDetailActivity;

/**
 * A keyword (password) red packet already answered: showPush opens its page by the packet's code,
 * in the packet's group.
 */
public class RedBagPushListener {
    private final String code;
    private final String groupId;
    private final String h5url;
    private final String msgId;

    public RedBagPushListener(String code, String groupId, String h5url, String msgId) {
        this.code = code;
        this.groupId = groupId;
        this.h5url = h5url;
        this.msgId = msgId;
    }

    public void showPush() {
        RedBagResponse detail = new RedBagResponse();
        detail.code = code;
        RedBagDetailActivity.showActivity(MyApplication.getAppContext(), detail, groupId, code, true, true);
    }
}
