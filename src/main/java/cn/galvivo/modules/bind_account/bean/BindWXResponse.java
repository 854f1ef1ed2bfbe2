package cn.galvivo.modules.bind_account.bean;

import cn.galvivo.modules.main.model.bean.CheckPhoneUsable;

/**
 * Answer to the WeChat bind request. style 1: leave (msg says why), 2: the WeChat account belongs
 * to another user, and dialog holds both users for the merge dialogs, 3: bound (msg).
 */
public class BindWXResponse {
    public int style;
    public String msg;
    public CheckPhoneUsable dialog;
}
