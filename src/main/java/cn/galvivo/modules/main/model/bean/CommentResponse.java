package cn.galvivo.modules.main.model.bean;

/**
 * The server's answer to a posted comment: the new comment's ids and time, or an error text.
 */
public class CommentResponse extends cn.galvivo.network.bean.EmptyResponse {
    public String id;
    public String union_id;
    public String created_at;
}
