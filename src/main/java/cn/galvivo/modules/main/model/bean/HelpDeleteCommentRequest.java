package cn.galvivo.modules.main.model.bean;

/**
 * Deletes a reply of a help post (POST /postbar/replie/{post_id}/delete): the reply, or its
 * second-level reply replied_second_comment_id. No file holds this bean: written from HelpDetailActivity.
 */
public class HelpDeleteCommentRequest {
    public String replied_comment_id;
    public String replied_second_comment_id;
}
