package cn.galvivo.modules.im.model.bean;

/**
 * The answer to agreeing to or refusing a group application or invitation: the words to show, or on
 * failure the reason. No file holds this bean: written from GroupNotifyActivity.
 */
public class GroupNotifyDealResponse {
    public String msg;
    public String error_msg;
}
