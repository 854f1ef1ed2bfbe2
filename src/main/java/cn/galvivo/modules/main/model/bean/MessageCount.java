package cn.galvivo.modules.main.model.bean;

/**
 * The signed-in user's unread counts (GET /user/messages/new): new comments, likes and fans on the
 * user's works, and new notifications. Field names are the server's JSON keys.
 */
public class MessageCount {
    public int comment_count;
    public int like_count;
    public int new_fans_count;
    public int notification_count;
}
