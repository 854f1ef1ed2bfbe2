package cn.galvivo.modules.im.model.bean;

/**
 * The answer to agreeing to or refusing a group application or invitation: the words to show, or on
 * failure the reason.
 */
public class GroupNotifyDealResponse {
    public String msg;
    public String error_msg;
}
