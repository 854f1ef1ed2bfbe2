/*
 * Request body holding one share action string for a comment.
 */
package cn.galvivo.modules.topic.bean;

public class CommentShareActionRequest {
    public String action;
}
