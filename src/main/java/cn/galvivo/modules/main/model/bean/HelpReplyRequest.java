package cn.galvivo.modules.main.model.bean;

/**
 * A reply to a help post (POST /postbar/replie/{post_id}/create): to the post, or under the reply
 * replied_comment_id (answering its second-level reply replied_second_comment_id). No file holds
 * this bean: written from HelpDetailActivity.
 */
public class HelpReplyRequest {
    public String replied_comment_id;
    public String replied_second_comment_id;
    public String desc;
}
