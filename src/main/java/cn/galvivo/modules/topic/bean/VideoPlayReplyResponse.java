package cn.galvivo.modules.topic.bean;

/**
 * Reply page response with top and all reply sections, a folded count and an action flag that
 * defaults to 0.
 */
public class VideoPlayReplyResponse {
    public VideoPlayReplyDetail top_replies;
    public VideoPlayReplyDetail all_replies;
    public int folder_count;
    public int comment_action_flag = 0;
}
